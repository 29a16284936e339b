/*
 * Opens two probe windows, puts text on the system clipboard and checks that both received it
 * through onDrop. Then checks that modifier key presses set and clear ClipboardChangeListener's
 * static flags.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;

/** Copied text reaches every running window; Ctrl, Shift and Alt set the selection modifiers. */
public class ClipboardTest extends LauncherTestBase {

    /** A window that keeps what is dropped on it. */
    public static class DropProbe extends FloatingWindow {
        /**
         * Null until a drop arrives.
         */
        String dropped;

        @Override
        public void onDrop(ClipData data) {
            // Only the first clip item is read, as plain text.
            dropped = data.getItemAt(0).getText().toString();
        }
    }

    @Test
    public void copiedTextReachesEveryWindow() {
        DropProbe first = (DropProbe) AppManager.openApp(DropProbe.class);
        idle();
        // Opened twice so two running windows receive the clip.
        DropProbe second = (DropProbe) AppManager.openApp(DropProbe.class);
        idle();

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("label", "copied text"));
        // Lets the clipboard listener's callback run before the fields are read.
        idle();

        assertEquals("copied text", first.dropped);
        assertEquals("copied text", second.dropped);
    }

    /**
     * Sends the same key action for a left Ctrl, a right Shift and a left Alt, then returns the
     * flags in that order.
     */
    private boolean[] after(int action) {
        for (int code : new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT, KeyEvent.KEYCODE_ALT_LEFT })
            activity.dispatchKeyEvent(new KeyEvent(action, code));
        return new boolean[] { ClipboardChangeListener.ctrlPressed, ClipboardChangeListener.shiftPressed,
                ClipboardChangeListener.altPressed };
    }

    @Test
    public void modifierKeysSetTheSelectionFlagsWhileHeld() {
        for (boolean held : after(KeyEvent.ACTION_DOWN))
            assertTrue(held);
        for (boolean held : after(KeyEvent.ACTION_UP))
            assertFalse(held);
    }
}
