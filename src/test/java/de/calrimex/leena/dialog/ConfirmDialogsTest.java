/*
 * Shows a one-button ConfirmDialog or a yes/no ConfirmDialog2, clicks one labelled button, and
 * records getValue in onClose. The collected list shows which value each answer delivers and which
 * answers deliver nothing.
 */
package de.calrimex.leena.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Button;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfirmDialogsTest extends LauncherTestBase {
    private final List<String> closed = new ArrayList<>();

    /**
     * yesNo picks the yes/no dialog, otherwise the OK dialog; button is the string id of the label
     * to click, and afterwards no dialog may remain for the null owner.
     */
    private void answer(boolean yesNo, int button) {
        DialogBase dialog = yesNo ? new ConfirmDialog2("Title", "Question?") {
            @Override
            public void onClose() {
                closed.add(getValue());
            }
        } : new ConfirmDialog("Heading", "Text") {
            @Override
            public void onClose() {
                closed.add(getValue());
            }
        };
        AppManager.showDialog(null, dialog);
        idle();
        find(dialog, Button.class, text(button)).performClick();
        idle();
        assertNull(AppManager.getDialog(null));
    }

    @Test
    public void answersReachOnClose() {
        answer(false, R.string.icon_ok);
        answer(false, R.string.icon_window_close);
        answer(true, R.string.dialog_yes);
        answer(true, R.string.dialog_no);
        answer(true, R.string.icon_window_close);
        // Five answers give four values: OK "true", close on the OK dialog null, Yes "true", No
        // "false"; close on the yes/no dialog adds nothing, so its onClose is not reached.
        assertEquals(Arrays.asList("true", null, "true", "false"), closed);
    }
}
