/*
 * With DEVELOPER_MODE stored in the preferences, checks that the native app list holds the
 * terminal and widget entries with their classes' static icons, and that the widget window opens
 * from its entry and is gone after close.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;

import org.junit.Test;

public class WidgetPageTest extends LauncherTestBase {

    /**
     * Linear search by name; returns null when no native entry has the title, and callers then
     * fail with a NullPointerException.
     */
    private static FileEntry nativeEntry(String title) {
        for (FileEntry entry : AppManager.listAppsByType(AppManager.AppType.TYPE_NATIVE))
            if (entry.name.equals(title))
                return entry;
        return null;
    }

    @Test
    public void developerModeListsTerminalAndWidgetWithTheirIcons() {
        // commit writes synchronously, so the app list built next already sees the flag.
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();

        // assertSame checks the entry holds the very icon object of the class.
        assertSame(TerminalPanel.icon, nativeEntry(TerminalPanel.title).icon);
        assertSame(WidgetPage.icon, nativeEntry(WidgetPage.title).icon);
        // The non-null check matters because assertSame also passes when both sides are null.
        assertTrue(TerminalPanel.icon != null && WidgetPage.icon != null);
    }

    @Test
    public void widgetWindowOpensFromItsEntryAndCloses() {
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        AppManager.launchItem(nativeEntry(WidgetPage.title));
        FloatingWindow window = AppManager.getTopApp();
        assertTrue(window instanceof WidgetPage);

        window.close();
        // idle lets the removal finish before the checks.
        idle();

        assertFalse(AppManager.getRunningApps().contains(window));
        assertFalse(window.getParent() != null);
    }
}
