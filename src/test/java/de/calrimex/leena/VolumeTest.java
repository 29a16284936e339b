/*
 * Opens the volume popup from the status button and checks that its vertical slider, its mute
 * button and volume changes made elsewhere keep STREAM_MUSIC and the volume icon in step. A second
 * test checks that WallpaperVolumeObserver reports status 2 only when the wallpaper bitmap
 * actually changes. The popup's content is a LinearLayout with the mute button at index 0 and a
 * VerticalSeekBar at index 1, whose maximum equals the stream's maximum volume.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import de.calrimex.leena.widget.VerticalSeekBar;

import org.junit.Test;

public class VolumeTest extends LauncherTestBase {

    /**
     * Sends a move event at the slider's horizontal middle and the given y. Because the slider is
     * vertical, y 0 at the top means full volume.
     */
    private static void drag(SeekBar slider, int y) {
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
    }

    @Test
    public void volumePopupSliderAndMuteSetTheMusicStreamAndIcon() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        MainActivity.volumeButton.performClick();
        LinearLayout box = (LinearLayout) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        SeekBar slider = (SeekBar) box.getChildAt(1);
        assertTrue(slider instanceof VerticalSeekBar);
        assertEquals(max, slider.getMax());

        // idle lets the popup lay out so the slider has a real height before it is dragged.
        idle();
        drag(slider, 0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(text(R.string.icon_volume_up), text(MainActivity.volumeButton));
        drag(slider, slider.getHeight() * 3 / 4);
        // Three quarters of the way down leaves a quarter. With a maximum of 15, for example,
        // integer arithmetic gives 15 - 15*3/4 = 15 - 11 = 4.
        assertEquals(max - max * 3 / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(text(R.string.icon_volume_down), text(MainActivity.volumeButton));

        // Mute sets both the stream and the slider to 0 and disables the mute button itself.
        box.getChildAt(0).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, slider.getProgress());
        assertFalse(box.getChildAt(0).isEnabled());
        assertEquals(text(R.string.icon_volume_off), text(MainActivity.volumeButton));

        // a volume change made elsewhere reaches the icon through the settings observer (which also
        // reads the wallpaper)
        deviceWallpaper(10, 10);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Notifying the volume_music settings URI triggers the observer as a real volume change
        // would.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music"), null);
        idle();
        assertEquals(text(R.string.icon_volume_up), text(MainActivity.volumeButton));
    }

    @Test
    public void theObserverReportsAWallpaperChangeOnlyWhenTheWallpaperChanges() throws Exception {
        final int[] wallpaperReports = { 0 };
        // The listener counts only reports with status 2.
        WallpaperVolumeObserver observer = new WallpaperVolumeObserver(activity, new Handler(), new StatusListener() {
            @Override
            public void onStatus(int status) {
                if (status == 2)
                    wallpaperReports[0]++;
            }
        });
        deviceWallpaper(10, 10);
        observer.onChange(false);
        // The first onChange may count the newly set wallpaper, so the count is taken after it; a
        // repeat with the same wallpaper must add nothing.
        int reports = wallpaperReports[0];
        observer.onChange(false);
        assertEquals(reports, wallpaperReports[0]);
        WallpaperManager.getInstance(activity).setBitmap(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
        observer.onChange(false);
        assertEquals(reports + 1, wallpaperReports[0]);
    }
}
