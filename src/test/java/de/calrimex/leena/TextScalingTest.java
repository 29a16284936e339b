/*
 * Checks how text scaling follows rotation. With CHANGE_UI_ONROTATE off, a rotation keeps the
 * current factor. With it on, landscape switches to scaleFactors[0] and portrait brings the stored
 * factor back. A factor shows up in the stored TEXTSIZE_SCALING preference, the status-bar button
 * sizes, the width of the first dock item and the top window's title text size.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.content.res.Resources;

import de.calrimex.leena.browser.AboutWindow;
import de.calrimex.leena.widget.DockView;
import de.calrimex.leena.widget.ScalingSegmentedSelector;

import org.junit.Test;

public class TextScalingTest extends LauncherTestBase {

    /**
     * Copies the current configuration, changes only the orientation and passes it to
     * onConfigurationChanged, the path the activity takes on a real rotation.
     */
    private void rotate(int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        activity.onConfigurationChanged(config);
    }

    /**
     * Pixel sizes are truncated to int, so a 48 px button at factor 1.25 must be 60 px wide. The
     * title text size is compared as a float with a tolerance of 0.01.
     */
    private static void assertScaled(float scale) {
        Resources res = MainActivity.instance.getResources();
        int size = res.getDimensionPixelSize(R.dimen.leena_button_size);
        assertEquals(scale, MainActivity.prefs.getFloat("TEXTSIZE_SCALING", -1), 0f);
        assertEquals((int) (size * scale), MainActivity.batteryButton.getLayoutParams().width);
        assertEquals((int) (size * scale), MainActivity.clock.getLayoutParams().height);
        assertEquals((int) (res.getDimensionPixelSize(R.dimen.leena_dock_button_size) * scale), DockView.items.get(0).getLayoutParams().width);
        assertEquals(res.getDimension(R.dimen.leena_text_font_size) * scale, AppManager.getTopApp().titleView.getTextSize(), 0.01f);
    }

    @Test
    public void landscapeUsesSmallestScalingAndPortraitRestoresIt() {
        float stored = ScalingSegmentedSelector.scaleFactors[1];
        activity.applyTextScaling(stored);
        // An open window is needed because the title text size is read from the top app.
        AppManager.openApp(AboutWindow.class);

        // auto size on rotate off: a rotation keeps the scaling
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertScaled(stored);
        rotate(Configuration.ORIENTATION_PORTRAIT);

        MainActivity.prefs.edit().putBoolean("CHANGE_UI_ONROTATE", true).commit();
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertScaled(ScalingSegmentedSelector.scaleFactors[0]);
        // The factor in use before landscape is kept in AUTOSCALE_ON_ROTATE so that portrait can
        // restore it.
        assertEquals(stored, MainActivity.prefs.getFloat("AUTOSCALE_ON_ROTATE", -1), 0f);

        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertScaled(stored);
    }
}
