/*
 * Drives the exit confirmation three ways. The first is the cog menu's last row. The second is two
 * back presses within two seconds while the launcher is the preferred home app. The third is back
 * presses that first close the app drawer, then warn while a dialog is open, then close the top
 * window. Dialogs are read through AppManager.getDialog(null), the screen-wide slot, and answered
 * by row and button index.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.calrimex.leena.actions.AppDrawer;
import de.calrimex.leena.browser.AboutWindow;
import de.calrimex.leena.dialog.ConfirmDialog2;
import de.calrimex.leena.dialog.DialogBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Exit confirmation (power off row, back twice) and the back key. Never answers "yes". */
public class ExitTest extends LauncherTestBase {

    /**
     * Down and up are both sent, as a real key press would.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String title(DialogBase dialog) {
        return text((TextView) dialog.getChildAt(1));
    }

    /**
     * row is the dialog's child index and button the index inside it; row 3 button 1 is no, row 0
     * button 0 the close button.
     */
    private static void click(DialogBase dialog, int row, int button) {
        ((ViewGroup) dialog.getChildAt(row)).getChildAt(button).performClick();
        idle();
    }

    @Test
    public void powerOffAsksToConfirmAndNoKeepsRunning() {
        MainActivity.configButton.performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        // The last child of the menu grid is the power off row.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        idle();

        DialogBase dialog = AppManager.getDialog(null);
        assertTrue(dialog instanceof ConfirmDialog2);
        assertEquals(text(R.string.dialog_app_exit_title), title(dialog));
        assertFalse(menu.isShowing());

        click(dialog, 3, 1); // no
        assertFalse(AppManager.hasOpenDialogs());
        // Answering no leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsAsksToExitAsDefaultLauncherAndCloseKeepsIt() {
        IntentFilter home = new IntentFilter("android.intent.action.MAIN");
        home.addCategory("android.intent.category.HOME");
        ComponentName me = new ComponentName(activity, MainActivity.class);
        // Making this activity the preferred home handler makes isDefaultLauncher true, which
        // selects the launcher variant of the dialog.
        activity.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, me);

        back();
        assertFalse(AppManager.hasOpenDialogs());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS); // too late: the first press has expired
        back();
        assertFalse(AppManager.hasOpenDialogs());
        // These two presses fall within two seconds of each other, so the second one asks.
        back();

        DialogBase dialog = AppManager.getDialog(null);
        assertEquals(text(R.string.dialog_app_exit_launcher_title), title(dialog));
        click(dialog, 0, 0); // close button
        assertFalse(AppManager.hasOpenDialogs());
        // Closing the dialog leaves the preferred home setting as it was.
        assertTrue(AppManager.isDefaultLauncher());
    }

    @Test
    public void backClosesTheDrawerThenWarnsOverDialogsThenClosesTheTopWindow() {
        AppManager.openApp(AboutWindow.class);
        idle();
        new AppDrawer().refresh();
        assertTrue(AppDrawer.appDrawerShown);

        // With the drawer open, back only hides it and leaves the window running.
        back();
        assertFalse(AppDrawer.appDrawerShown);
        assertEquals(1, AppManager.getRunningApps().size());

        // Moves the clock past the two-second window so no earlier back press pairs with the next
        // one.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // Opens the exit dialog directly, so the next back meets an open dialog.
        activity.confirmExit();
        back();
        assertEquals("There are still dialogs open", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppManager.getRunningApps().size());
        click(AppManager.getDialog(null), 3, 1);

        // With no dialog left, back closes the only window.
        back();
        assertNull(AppManager.getTopApp());
        assertFalse(AppManager.hasOpenDialogs());
    }
}
