/*
 * Checks how the launcher fills its wallpaper view. With a low memory class it shows a fixed
 * background colour and a RAM toast; otherwise it shows a bitmap scaled to cover the screen. The
 * built-in square image is scaled to the screen height, and a device wallpaper is scaled to the
 * screen width with its aspect ratio kept. A live wallpaper falls back to the built-in image with
 * a toast. Each case reads the bitmap back from MainActivity.wallpaperView.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

public class WallpaperTest extends LauncherTestBase {

    private static Bitmap wallpaper() {
        return ((BitmapDrawable) MainActivity.wallpaperView.getDrawable()).getBitmap();
    }

    @Test
    public void wallpaperCoversTheScreenOrFallsBackToAColour() throws Exception {
        // the base start reports memory class 0
        assertEquals(Color.rgb(93, 138, 168), ((ColorDrawable) MainActivity.wallpaperView.getBackground()).getColor());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.info_ram_limitation)));
        idle();
        // After layout the wallpaper view takes the full size of the root window.
        assertEquals(MainActivity.rootWindow.getHeight(), MainActivity.wallpaperView.getHeight());
        assertEquals(MainActivity.rootWindow.getWidth(), MainActivity.wallpaperView.getWidth());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The memory class is set before setup because the activity picks its wallpaper while it
        // starts.
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        MainActivity big = controller.setup().get();
        DisplayMetrics screen = new DisplayMetrics();
        big.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // built-in square image, scaled to the screen height
        assertEquals(screen.heightPixels, wallpaper().getHeight());
        assertEquals(screen.heightPixels, wallpaper().getWidth());

        // the device wallpaper, a tall image, scaled to the screen width
        deviceWallpaper(50, 200);
        big.setSystemWallpaper(true);
        assertEquals(screen.widthPixels, wallpaper().getWidth());
        // A 50 by 200 image scaled to the width keeps its 1:4 ratio, so a screen 480 px wide gives
        // a height of 1920.
        assertEquals(4 * screen.widthPixels, wallpaper().getHeight());

        // a live wallpaper cannot be shown: the built-in image and a toast
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance creates a WallpaperInfo without running its constructor. Setting it as
        // the shadow's static wallpaperInfo makes the wallpaper manager report a live wallpaper.
        Object liveInfo = unsafe.get(null).getClass().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), WallpaperInfo.class);
        ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo", liveInfo);
        // The wallpaper-changed broadcast makes the activity read the wallpaper again.
        big.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        // A width equal to the screen height shows that the built-in square image is back in
        // place.
        assertEquals(screen.heightPixels, wallpaper().getWidth());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(text(R.string.info_live_wallpaper)));
    }
}
