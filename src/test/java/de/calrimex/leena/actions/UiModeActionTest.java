/*
 * Launches the dock's UI mode action and reads back the text scaling it stores in the preferences.
 */
package de.calrimex.leena.actions;

import static org.junit.Assert.assertEquals;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;

import org.junit.Test;

public class UiModeActionTest extends LauncherTestBase {

    private static float switchUiMode() {
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals(UiModeAction.class.getCanonicalName()))
                AppManager.launchItem(item);
        return MainActivity.prefs.getFloat("TEXTSIZE_SCALING", 0);
    }

    @Test
    public void uiModeSwitchesToTheSmallestAndBackToTheLargestScaling() {
        // 1.5 lies between the two extremes, so the first switch must go to the smallest value and
        // the second to the largest; a result of 0, the getFloat default, would mean nothing was
        // stored.
        activity.applyTextScaling(1.5f);

        // smallest: 1, largest: dock button 64dp over 32dp
        assertEquals(1f, switchUiMode(), 0f);
        assertEquals(2f, switchUiMode(), 0f);
    }
}
