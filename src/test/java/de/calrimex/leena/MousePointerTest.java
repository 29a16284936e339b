/*
 * Checks that the touch-tracker cursor view follows touches and mouse hover only while the
 * STATUSBAR_MIMIC_MOUSE preference is on. The activity receives touch and generic motion events,
 * and the test reads the cursor position back from the RelativeLayout margins of
 * MainActivity.touchTracker. A touch handed straight to a row of the settings popup must still
 * land at its screen point, so the cursor has to be placed from raw screen coordinates, not
 * view-local ones.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;

/** STATUSBAR_MIMIC_MOUSE: the cursor view follows touches, hover and touches on the settings panel. */
public class MousePointerTest extends LauncherTestBase {

    /**
     * The cursor counts as placed at x,y only when it is visible and its left and top margins
     * equal those coordinates, so a stale position on a hidden cursor fails.
     */
    private static void assertCursorAt(int x, int y) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) MainActivity.touchTracker.getLayoutParams();
        assertEquals(View.VISIBLE, MainActivity.touchTracker.getVisibility());
        assertEquals(x, p.leftMargin);
        assertEquals(y, p.topMargin);
    }

    @Test
    public void cursorFollowsTouchHoverAndTheSettingsPanel() {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
        // With the preference unset the touch is ignored and the cursor stays invisible.
        assertEquals(View.INVISIBLE, MainActivity.touchTracker.getVisibility());

        MainActivity.prefs.edit().putBoolean("STATUSBAR_MIMIC_MOUSE", true).commit();
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0));
        assertCursorAt(120, 200);

        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 60, 90, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(hover);
        assertCursorAt(60, 90);

        MainActivity.configButton.performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        // a touch at screen point 284,161 that the panel sees at its own 15,25
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 284, 161, 0);
        // offsetLocation shifts only the local coordinates and leaves the raw values at 284,161,
        // so the assertion below passes only if the panel's handler uses the raw position.
        touch.offsetLocation(15 - 284, 25 - 161);
        menu.getChildAt(2).dispatchTouchEvent(touch);
        assertCursorAt(284, 161);
    }
}
