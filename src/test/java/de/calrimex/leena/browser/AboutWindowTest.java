/*
 * Opens the about window from the config menu, checks the name, device facts and summary it shows,
 * then taps its icon to toggle developer mode. key sends a down and an up through the activity,
 * the route typed text takes to the focused dialog. developerMode reads the flag, with false when
 * it is unset.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.InputDialog;

import org.junit.Test;

public class AboutWindowTest extends LauncherTestBase {

    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static boolean developerMode() {
        return MainActivity.prefs.getBoolean("DEVELOPER_MODE", false);
    }

    @Test
    public void aboutShowsFactsAndTenIconTapsToggleDeveloperMode() {
        // With developer mode already on, the first ten taps turn it off without asking.
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        configMenuRow(R.string.config_about).performClick();
        idle();
        AboutWindow about = (AboutWindow) AppManager.getTopApp();

        assertEquals(text(R.string.app_name), text(about.appNameView));
        String facts = "";
        for (int i = 0; i < about.infoGrid.getChildCount(); i++)
            facts += text((TextView) about.infoGrid.getChildAt(i)) + "|";
        assertTrue(facts, facts.contains("model:|" + Build.MODEL + "|") && facts.contains(Build.MANUFACTURER));
        assertEquals("\n" + text(R.string.about_text), text(about.summaryView));
        // the scroll pane holding name, facts and text lies inside the window
        int[] window = new int[2], pane = new int[2];
        about.getLocationOnScreen(window);
        ((View) about.summaryView.getParent().getParent()).getLocationOnScreen(pane);
        // Only the pane's top-left corner is checked to fall inside the window's on-screen
        // rectangle.
        assertTrue(pane[0] >= window[0] && pane[0] < window[0] + about.getWidth());
        assertTrue(pane[1] >= window[1] && pane[1] < window[1] + about.getHeight());

        // The icon is the first child of the view three levels above the name.
        View icon = ((ViewGroup) about.appNameView.getParent().getParent().getParent()).getChildAt(0);
        for (int i = 0; i < 10; i++)
            icon.performClick();
        assertFalse(developerMode());
        assertNull(AppManager.getDialog(about));

        // With the mode off, ten more taps open an input dialog instead of switching.
        for (int i = 0; i < 10; i++)
            icon.performClick();
        assertTrue(AppManager.getDialog(about) instanceof InputDialog);
        idle();
        // The typed keys form a wrong entry; after Enter the mode stays off and the dialog closes.
        for (int keyCode : new int[] { KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_G })
            key(keyCode);
        key(KeyEvent.KEYCODE_ENTER);
        idle();

        assertFalse(developerMode());
        assertNull(AppManager.getDialog(about));
    }
}
