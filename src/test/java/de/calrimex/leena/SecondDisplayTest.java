/*
 * Adds an external presentation display, turns developer mode on and switches screen mirroring
 * off. It then checks that in this edition the launcher stays on the main screen: the root window
 * remains in the activity's own decor view, no trackpad view exists, no dialog is shown and
 * STATUSBAR_MIRROR_SCREEN is stored as false.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

public class SecondDisplayTest extends LauncherTestBase {

    @Test
    public void launcherStaysOnTheMainScreenWithAPresentationDisplayInThisEdition() {
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        DisplayManager displays = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        // The display gets the presentation flag so that it is listed under
        // DISPLAY_CATEGORY_PRESENTATION, which the next assertion checks.
        shadowOf(displays.getDisplay(ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL))).setFlags(Display.FLAG_PRESENTATION);
        idle();
        assertEquals(1, displays.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length);

        activity.setMirrorScreen(false);
        idle();

        assertSame(activity.getWindow().getDecorView(), MainActivity.rootWindow.getRootView());
        assertNull(activity.findViewById(R.id.trackPad));
        assertNull(ShadowDialog.getLatestDialog());
        // The default of true makes this fail if the preference was never written.
        assertFalse(MainActivity.prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
    }
}
