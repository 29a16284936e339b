/*
 * Opens the cog menu popup, reads the labels of its rows, clicks the feedback and about rows and
 * checks what window each opens, then checks that developer mode adds the shop row. The helpers
 * walk the popup's view tree, which must stay a ScrollView over a GridLayout of HomeButtonRow
 * children.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import de.calrimex.leena.browser.AboutWindow;
import de.calrimex.leena.browser.WebViewer;
import de.calrimex.leena.widget.HomeButtonRow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigMenuTest extends LauncherTestBase {

    /**
     * Kept by openMenu so a test can check that a row click dismissed the popup.
     */
    private PopupWindow popup;

    private GridLayout openMenu() {
        MainActivity.configButton.performClick();
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (GridLayout) ((ScrollView) popup.getContentView()).getChildAt(0);
    }

    /**
     * The label is a row's second child; any other kind of child gives null, so rows skips it.
     */
    private static String label(View row) {
        return row instanceof HomeButtonRow ? text((TextView) ((ViewGroup) row).getChildAt(1)) : null;
    }

    private static List<String> rows(GridLayout menu) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++)
            if (label(menu.getChildAt(i)) != null)
                labels.add(label(menu.getChildAt(i)));
        return labels;
    }

    /**
     * Null when no row carries that label.
     */
    private static View row(GridLayout menu, int labelId) {
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(labelId).equals(label(menu.getChildAt(i))))
                return menu.getChildAt(i);
        return null;
    }

    /**
     * Depth-first search for the first WebView inside a window.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void cogMenuOffersItsRowsAndOpensFeedbackAndAbout() {
        GridLayout menu = openMenu();
        assertEquals(Arrays.asList(text(R.string.config_android_settings), text(R.string.config_feedback), text(R.string.config_about),
                text(R.string.config_power_off)), rows(menu));
        // The third child is a nested grid, not a row, so it has no label.
        assertTrue(menu.getChildAt(2) instanceof GridLayout);

        row(menu, R.string.config_feedback).performClick();
        idle();
        assertFalse(popup.isShowing());
        FloatingWindow feedback = AppManager.getTopApp();
        assertTrue(feedback instanceof WebViewer);
        assertEquals("Online Feedback", text(feedback.titleView));
        // The page loaded is the url stored under the feedback web app's preferences.
        assertEquals(activity.getSharedPreferences("LEENA_APP_FEEDBACK", 0).getString("url", null),
                shadowOf(webView(feedback)).getLastLoadedUrl());

        // Opened again because the feedback click closed the popup.
        menu = openMenu();
        row(menu, R.string.config_about).performClick();
        idle();
        assertTrue(AppManager.getTopApp() instanceof AboutWindow);

        // The shop row appears once developer mode is set, so the menu reads the flag each time it
        // opens.
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        assertTrue(rows(openMenu()).contains(text(R.string.shop_title)));
    }
}
