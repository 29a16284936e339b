/*
 * Drives a file manager window's chrome with synthetic touches and checks the window's bounds
 * after each gesture. The @Before step opens the window, records its starting bounds and reads the
 * display size that the snap and maximize cases compare against. touch builds one MotionEvent and
 * dispatches it straight to a chrome view. bounds turns the window's RelativeLayout margins and
 * size into "left,top,width,height", so each assertion compares layout parameters rather than
 * drawn positions.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import de.calrimex.leena.browser.FileManager;

import org.junit.Before;
import org.junit.Test;

public class WindowChromeTest extends LauncherTestBase {
    private FloatingWindow window;
    /**
     * Captured right after opening; restoring from maximized must bring the window back to exactly
     * these bounds.
     */
    private String start;
    private int w;
    private int h;

    @Before
    public void openWindow() {
        window = AppManager.openApp(FileManager.class);
        idle();
        start = bounds(window);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        w = dm.widthPixels;
        h = dm.heightPixels;
    }

    private static String bounds(View view) {
        // The window's position is kept in its margins, so the cast assumes its parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        return p.leftMargin + "," + p.topMargin + "," + p.width + "," + p.height;
    }

    private void assertBounds(int x, int y, int width, int height) {
        assertEquals(x + "," + y + "," + width + "," + height, bounds(window));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime and metaState is 0; the event is
        // recycled once dispatch returns.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** DoubleTapListener times taps with the wall clock, so a new gesture waits out the last one. */
    private void doubleTapTitle() throws InterruptedException {
        Thread.sleep(350);
        touch(window.titleView, MotionEvent.ACTION_DOWN, 40, 10);
        // A second down right after the first is what counts as the double tap; no up is sent
        // between them.
        touch(window.titleView, MotionEvent.ACTION_DOWN, 40, 10);
        idle();
    }

    @Test
    public void dragMovesByTheFingerOffsetAndSnapsAtEachEdge() {
        // A down at (40,10) followed by a move to (50,15) shifts the window by (10,5); a freshly
        // opened window is half the screen wide and half as high.
        int x = window.getLeft();
        int y = window.getTop();
        touch(window.titleView, MotionEvent.ACTION_DOWN, 40, 10);
        touch(window.titleView, MotionEvent.ACTION_MOVE, 50, 15);
        assertBounds(x + 10, y + 5, w / 2, h / 2);

        // A finger one pixel from the right edge (w-1) snaps to the right half: x = w/2, top 0,
        // full height.
        touch(window.titleView, MotionEvent.ACTION_MOVE, w - 1, 15);
        assertBounds(w / 2, 0, w / 2, h);
        touch(window.titleView, MotionEvent.ACTION_MOVE, 0, 15);
        assertBounds(0, 0, w / 2, h);
        // Dragging by the status label also snaps: y = 0 gives the top half at full width, and y =
        // h-1 gives the bottom half.
        touch(window.statusLabel, MotionEvent.ACTION_DOWN, 40, 10);
        touch(window.statusLabel, MotionEvent.ACTION_MOVE, 50, 0);
        assertBounds(0, 0, w, h / 2);
        touch(window.statusLabel, MotionEvent.ACTION_MOVE, 50, h - 1);
        assertBounds(0, h / 2, w, h / 2);
    }

    @Test
    public void maximizeButtonAndDoubleTapMaximizeAndRestore() throws InterruptedException {
        window.maximizeButton.performClick();
        idle();
        assertBounds(0, 0, w, h);
        window.maximizeButton.performClick();
        idle();
        assertEquals(start, bounds(window));

        doubleTapTitle();
        assertBounds(0, 0, w, h);
        doubleTapTitle();
        assertEquals(start, bounds(window));
    }

    @Test
    public void resizeButtonGrowsTheWindowAndStopsAtTheMinimumSize() {
        int width = window.getWidth();
        int height = window.getHeight();
        // The first drag goes from (300,300) to (400,380), so the window grows by 100 by 80.
        touch(window.resizeButton, MotionEvent.ACTION_DOWN, 300, 300);
        touch(window.resizeButton, MotionEvent.ACTION_MOVE, 400, 380);
        idle();
        assertBounds(window.getLeft(), window.getTop(), width + 100, height + 80);
        touch(window.resizeButton, MotionEvent.ACTION_DOWN, 300, 300);
        // This move asks for a width of (width+100) + (minAppWidth-1-width-100) = minAppWidth-1,
        // one pixel under the minimum; the bounds stay the same, so the whole move is refused,
        // height included.
        touch(window.resizeButton, MotionEvent.ACTION_MOVE, 300 + AppManager.minAppWidth - 1 - width - 100, 300);
        assertBounds(window.getLeft(), window.getTop(), width + 100, height + 80);
    }
}
