/*
 * Shows one confirm dialog over a window and one over the whole screen, and checks the overlay
 * each sits in. Then answers them one at a time and checks that each answer arrives and that its
 * overlay and registry entry go away.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.calrimex.leena.browser.FileManager;
import de.calrimex.leena.dialog.ConfirmDialog2;

import org.junit.Test;

public class DialogOverlayTest extends LauncherTestBase {
    /**
     * One slot per dialog, filled by its onClose.
     */
    private final String[] answers = new String[2];

    private ConfirmDialog2 question(final int slot) {
        return new ConfirmDialog2("Title", "Question?") {
            @Override
            public void onClose() {
                answers[slot] = getValue();
            }
        };
    }

    /**
     * The dialog's fourth child holds the buttons, and the first of them answers yes.
     */
    private static void clickYes(ConfirmDialog2 dialog) {
        ((ViewGroup) dialog.getChildAt(3)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void overlayCoversItsWindowOrTheScreenAndHidingDeliversTheAnswer() {
        FloatingWindow window = AppManager.openApp(FileManager.class);
        idle();
        ConfirmDialog2 onWindow = question(0);
        ConfirmDialog2 onScreen = question(1);
        AppManager.showDialog(window, onWindow);
        AppManager.showDialog(null, onScreen);
        idle();

        // The dialog sits in an overlay view, and the overlay, not the dialog, is a child of the
        // root window.
        View overlay = (View) onWindow.getParent();
        assertSame(MainActivity.rootWindow, overlay.getParent());
        // Compared as one string so a mismatch shows all four bounds at once.
        assertEquals(window.getLeft() + "," + window.getTop() + "," + window.getWidth() + "," + window.getHeight(),
                overlay.getLeft() + "," + overlay.getTop() + "," + overlay.getWidth() + "," + overlay.getHeight());
        // A higher child index draws later, so the overlay is above its window.
        assertTrue(MainActivity.rootWindow.indexOfChild(overlay) > MainActivity.rootWindow.indexOfChild(window));
        View screenOverlay = (View) onScreen.getParent();
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, screenOverlay.getLayoutParams().width);
        assertSame(onWindow, AppManager.getDialog(window));
        assertSame(onScreen, AppManager.getDialog(null));

        clickYes(onWindow);
        assertEquals("true", answers[0]);
        assertNull(overlay.getParent());
        assertNull(AppManager.getDialog(window));
        // The screen dialog is still open after the window's one closed.
        assertTrue(AppManager.hasOpenDialogs());
        clickYes(onScreen);
        assertEquals("true", answers[1]);
        assertNull(screenOverlay.getParent());
        assertFalse(AppManager.hasOpenDialogs());
    }
}
