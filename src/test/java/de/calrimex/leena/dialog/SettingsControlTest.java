/*
 * Opens the config popup with DEVELOPER_MODE stored, so the developer rows exist, then taps each
 * row's control and checks both the stored preference and its visible effect. All checks share one
 * popup and one preference state, so their order matters: the dark theme check expects the bar
 * backgrounds switched on before it. Rows are found by label text through control, and tap clicks
 * a control's first child.
 */
package de.calrimex.leena.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.widget.ScalingSegmentedSelector;

import org.junit.Test;

public class SettingsControlTest extends LauncherTestBase {

    /**
     * Set at the start of the test before control is first called.
     */
    private GridLayout settings;

    /** The control beside a label: a switch, or the text size selector. */
    private ViewGroup control(int labelId) {
        // Grid children alternate label row and control: the label row at even index i holds its
        // TextView as child 1, and the control sits at i + 1; a missing label fails with an
        // AssertionError naming it.
        for (int i = 0; i < settings.getChildCount(); i += 2)
            if (text(labelId).equals(text((TextView) ((ViewGroup) settings.getChildAt(i)).getChildAt(1))))
                return (ViewGroup) settings.getChildAt(i + 1);
        throw new AssertionError("no row " + text(labelId));
    }

    private void tap(int labelId) {
        // Child 0 is the switch, or the first (smallest) option of the text size selector.
        control(labelId).getChildAt(0).performClick();
    }

    private static boolean pref(String key) {
        // An unset key reads as false.
        return MainActivity.prefs.getBoolean(key, false);
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void eachSettingIsStoredAndApplied() {
        // commit before opening the menu so the developer rows are built.
        MainActivity.prefs.edit().putBoolean("DEVELOPER_MODE", true).commit();
        MainActivity.configButton.performClick();
        // Popup content, then its first child, then child 2 is the settings grid; this follows the
        // popup's layout order.
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        settings = (GridLayout) menu.getChildAt(2);
        View statusBar = activity.findViewById(R.id.appStatusBar);
        // Translucent white and translucent near-black, both with alpha 80.
        int light = Color.argb(80, 255, 255, 255), dark = Color.argb(80, 5, 5, 5);

        // screen: auto lock off lets the screen turn off; rotation follows the sensor
        assertTrue(keepsScreenOn());
        // Auto lock starts on with the screen kept on; one tap clears both the preference and the
        // window flag.
        tap(R.string.config_screen_lock);
        assertFalse(pref("STATUSBAR_AUTO_LOCK") || keepsScreenOn());
        tap(R.string.config_screen_rotation);
        assertTrue(pref("SCREEN_ROTATION"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // look: bar backgrounds, dark font, logo
        tap(R.string.config_show_statusbar);
        // Showing the status bar gives it the light background, and the quick launcher gets the
        // same color.
        assertEquals(light, ((ColorDrawable) statusBar.getBackground()).getColor());
        tap(R.string.config_show_quicklauncher);
        assertEquals(light, ((GradientDrawable) MainActivity.launcherBar.getBackground()).getColor().getDefaultColor());
        // The dark theme stores STATUSBAR_DARK_FONT, recolors the battery text and turns both bar
        // backgrounds dark.
        tap(R.string.config_dark_theme);
        assertTrue(pref("STATUSBAR_DARK_FONT"));
        assertEquals(ContextCompat.getColor(activity, R.color.leena_statusbar_foreground_dark), MainActivity.batteryButton.getCurrentTextColor());
        assertEquals(dark, ((ColorDrawable) statusBar.getBackground()).getColor());
        assertEquals(dark, ((GradientDrawable) MainActivity.launcherBar.getBackground()).getColor().getDefaultColor());
        tap(R.string.config_show_logo);
        assertFalse(pref("STATUSBAR_SHOW_LOGO"));
        // The logo starts shown; INVISIBLE hides it while keeping its space in the layout.
        assertEquals(View.INVISIBLE, MainActivity.logoText.getVisibility());

        // read later by windows, rotation and browsers
        tap(R.string.config_animate);
        tap(R.string.config_autosize_onrotate);
        tap(R.string.config_mobileweb);
        tap(R.string.config_use_systemwallpaper);
        // Animation started on and the other three started off, as the values after a single tap
        // show.
        assertFalse(pref("STATUSBAR_ANIMATE"));
        assertTrue(pref("CHANGE_UI_ONROTATE"));
        assertTrue(pref("STATUSBAR_MOBILEWEB"));
        assertTrue(pref("STATUSBAR_SYSTEM_WALLPAPER"));

        // developer mode rows
        tap(R.string.config_ext_monitor);
        assertFalse(pref("STATUSBAR_MIRROR_SCREEN"));
        assertSame(MainActivity.contentContainer, MainActivity.rootWindow.getParent());
        tap(R.string.config_mouse);
        assertTrue(pref("STATUSBAR_MIMIC_MOUSE"));
        assertEquals(View.VISIBLE, MainActivity.touchTracker.getVisibility());

        // text size: the smallest option rescales the launcher
        tap(R.string.config_text_size);
        // The first option is scaleFactors[0], stored under both keys; the battery button width
        // becomes the button dimension times that factor, truncated to int.
        float smallest = ScalingSegmentedSelector.scaleFactors[0];
        assertEquals(smallest, MainActivity.prefs.getFloat("TEXTSIZE_SCALING", -1), 0f);
        assertEquals(smallest, MainActivity.prefs.getFloat("AUTOSCALE_ON_ROTATE", -1), 0f);
        assertEquals((int) (activity.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * smallest),
                MainActivity.batteryButton.getLayoutParams().width);
        // a second settings control leaves the first one's selector its own buttons
        ViewGroup selector = control(R.string.config_text_size);
        // The selector is captured before reopening; child 2 is its third option, which must turn
        // accent colored when tapped.
        MainActivity.configButton.performClick();
        selector.getChildAt(2).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent),
                ((GradientDrawable) selector.getChildAt(2).getBackground()).getColor().getDefaultColor());

        // a tap on the label row flips the switch beside it
        for (int label : new int[] { R.string.config_show_logo, R.string.config_animate, R.string.config_autosize_onrotate })
            settings.getChildAt(settings.indexOfChild(control(label)) - 1).performClick();
        assertTrue(pref("STATUSBAR_SHOW_LOGO") && pref("STATUSBAR_ANIMATE"));
        assertFalse(pref("CHANGE_UI_ONROTATE"));
    }
}
