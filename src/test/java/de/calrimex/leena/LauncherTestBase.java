/*
 * Base for the launcher tests: before each test it tears down the static state the previous one
 * left, then builds and sets up a new MainActivity. Subclasses drive the UI through idle, find
 * views by type and text, and read string resources. They can also give WallpaperManager a default
 * image and build drag events carrying the framework's current drag data.
 */
package de.calrimex.leena;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.calrimex.leena.actions.AppDrawer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity under Robolectric for each test. The launcher keeps its state in static
 * fields that outlive one test in the sandbox, so those are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {
    /**
     * The activity built for the current test; MainActivity.instance is expected to be the same
     * object.
     */
    protected MainActivity activity;

    @Before
    public void startLauncher() {
        // rootWindow is null before the first start in a sandbox, so this cleanup is skipped until
        // a launcher has run.
        if (MainActivity.rootWindow != null) {
            AppManager.closeAllApps();
            AppManager.clearDialogs();
            AppManager.getQuickLauncherItems().clear();
            AppDrawer.appDrawerShown = false;
        }
        // These are reset on every run, first start included.
        MainActivity.tabSwitcher = null;
        MainActivity.exitPending = false;
        ClipboardChangeListener.ctrlPressed = false;
        ClipboardChangeListener.shiftPressed = false;
        ClipboardChangeListener.altPressed = false;
        // setup runs create, start and resume, so the launcher screen exists when the test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs what the UI thread has posted. The root view is drawn before and after the clock moves
     * on, so window animations start, end and run their end listeners (window removal).
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
        // The bitmap size does not matter; only the draw pass is needed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        MainActivity.rootWindow.draw(canvas);
        // 500 ms of clock lets animations reach their end.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        MainActivity.rootWindow.draw(canvas);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Robolectric's wallpaper service reports no wallpaper, so WallpaperManager.getDrawable() gives
     * null. Without the service the manager falls back to its default image, set here.
     */
    protected static void deviceWallpaper(int width, int height) {
        // Called first so that the static sGlobals, read below, exists.
        WallpaperManager.getInstance(MainActivity.instance);
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        ReflectionHelpers.setField(globals, "mService", null);
        ReflectionHelpers.setField(globals, "mDefaultWallpaper", Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    protected static String text(int stringId) {
        return MainActivity.instance.getString(stringId);
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    /** Opens the config menu with the cog button and returns its row with the given label. */
    protected View configMenuRow(int labelId) {
        MainActivity.configButton.performClick();
        // The matched label's parent view is the row that handles clicks.
        return (View) viewWithText(Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), text(labelId)).getParent();
    }

    /** The first view under root (depth first) showing exactly this text, or null. */
    protected static View viewWithText(View root, String label) {
        return find(root, TextView.class, label);
    }

    /** The first view of {@code type} under {@code root} (depth first), showing {@code text} unless it is null. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // A non-null text casts root to TextView, so it is only meant for TextView or its
        // subclasses as type.
        if (type.isInstance(root) && (text == null || text.equals(text((TextView) root))))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A drag event at (x, y) carrying what the last startDragAndDrop handed to the window. */
    protected DragEvent dragEvent(int action, float x, float y) {
        View decor = activity.getWindow().getDecorView();
        // mLocalDragState and mDragData are private framework fields set by the last
        // startDragAndDrop; reading them by reflection gives the event the same local state and
        // clip data.
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setLocalState(ReflectionHelpers.getField(decor.getViewRootImpl(), "mLocalDragState"))
                .setClipData(ReflectionHelpers.getField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDragData"))
                .build();
    }
}
