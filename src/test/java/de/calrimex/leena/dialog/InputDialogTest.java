/*
 * Shows an input dialog with a given text and records getValue in onClose. OK, the Enter key and
 * the IME done action each deliver the text and close the dialog; the close button and Escape
 * close it without calling onClose.
 */
package de.calrimex.leena.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputDialogTest extends LauncherTestBase {
    private final List<String> closed = new ArrayList<>();

    private InputDialog show(String typed) {
        InputDialog dialog = new InputDialog("Name") {
            @Override
            public void onClose() {
                closed.add(getValue());
            }
        };
        AppManager.showDialog(null, dialog);
        idle();
        // The text is set after showing, so it replaces whatever the dialog put in the field.
        dialog.input.setText(typed);
        return dialog;
    }


    @Test
    public void okEnterAndImeDoneDeliverTheTextAndCloseOrEscGiveNull() {
        find(show("ok"), Button.class, text(R.string.icon_ok)).performClick();
        // Empty field; the keys below type "beta" into it.
        show("");
        // typed into the focused field, then one Enter key
        for (int keyCode : new int[] { KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER }) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        // The done action delivers "done" without a key event.
        show("done").input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList("ok", "beta", "done"), closed);
        assertNull(AppManager.getDialog(null));

        InputDialog closedByButton = show("x");
        find(closedByButton, Button.class, text(R.string.icon_window_close)).performClick();
        InputDialog closedByEsc = show("y");
        // on API 35 the first Escape only takes the focus from the field
        for (int i = 0; i < 2; i++)
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        idle();
        assertNull(closedByButton.getValue());
        assertNull(closedByEsc.getValue());
        // Still three values, so the close button and Escape both ended the dialog without
        // reaching onClose.
        assertEquals(3, closed.size());
        assertNull(AppManager.getDialog(null));
    }
}
