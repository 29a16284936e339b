/*
 * Opens two windows and drives the window switcher with key events sent to the activity. Setup
 * opens the about window and then the image viewer, so the viewer is on top when Alt is first
 * pressed. The switcher is reached through MainActivity.tabSwitcher, which is set while it is open
 * and null afterwards. It is also the dialog that AppManager reports when asked with no owning
 * window.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import de.calrimex.leena.browser.AboutWindow;
import de.calrimex.leena.browser.ImageViewer;
import de.calrimex.leena.dialog.WindowSwitcher;

import org.junit.Before;
import org.junit.Test;

/** Alt opens the window switcher, Alt+arrows cycle, releasing Alt or a click picks; Alt+F4 closes. */
public class WindowSwitcherTest extends LauncherTestBase {
    private FloatingWindow about;
    private FloatingWindow viewer;

    @Before
    public void openTwoWindows() {
        about = AppManager.openApp(AboutWindow.class);
        idle();
        viewer = AppManager.openApp(ImageViewer.class);
        idle();
    }

    private void key(int action, int code, int meta) {
        // Down time and event time are 0 and repeat is 0; only the action, key code and meta state
        // vary.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, meta));
    }

    private void altArrow(int code) {
        // Arrows carry both the general and the left Alt flags, so they reach the activity as
        // Alt-held keys.
        key(KeyEvent.ACTION_DOWN, code, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        key(KeyEvent.ACTION_UP, code, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
    }

    @Test
    public void altShowsTheWindowsArrowsCycleAndReleasePicks() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT, 0);
        WindowSwitcher switcher = MainActivity.tabSwitcher;
        assertSame(switcher, AppManager.getDialog(null));
        // Child 0 holds one icon per running window, two here, and the top window, the viewer,
        // starts out selected.
        assertEquals(2, ((ViewGroup) switcher.getChildAt(0)).getChildCount());
        assertSame(viewer, switcher.getSelected());

        altArrow(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(about, switcher.getSelected());
        assertEquals(about.getWindowTitle(), text((TextView) switcher.getChildAt(1)));
        // With two windows, two steps left from about land on about again, so cycling wraps around
        // at both ends.
        altArrow(KeyEvent.KEYCODE_DPAD_LEFT);
        altArrow(KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(about, switcher.getSelected());

        // Releasing Alt picks the selected window, clears tabSwitcher and leaves no dialog open.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT, 0);
        assertNull(MainActivity.tabSwitcher);
        assertFalse(AppManager.hasOpenDialogs());
        assertSame(about, AppManager.getTopApp());
    }

    @Test
    public void aClickedIconStaysPickedWhenAltIsReleasedAndAltF4ClosesTheTopWindow() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT, 0);
        WindowSwitcher switcher = MainActivity.tabSwitcher;
        altArrow(KeyEvent.KEYCODE_DPAD_RIGHT); // highlights the about window
        ((ViewGroup) switcher.getChildAt(0)).getChildAt(1).performClick(); // picks the viewer
        // The click closes the switcher at once, so the later Alt release has nothing left to pick
        // and the viewer stays on top.
        assertFalse(AppManager.hasOpenDialogs());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT, 0);
        assertSame(viewer, AppManager.getTopApp());

        // Only the F4 down with Alt held is sent; it closes the top window, the viewer, which is
        // detached while about becomes the top app.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
        idle();
        assertEquals(1, AppManager.getRunningApps().size());
        assertSame(about, AppManager.getTopApp());
        assertNull(viewer.getParent());
    }
}
