/*
 * Reacts to content change notifications by checking whether the system wallpaper differs from the
 * last one seen and whether the music stream volume differs from the last reading. Each detected
 * change is reported to the listener as a status code, 2 for the wallpaper and 1 for the volume,
 * and the new value becomes the one to compare against.
 */
package de.calrimex.leena;

import android.app.WallpaperManager;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

public class WallpaperVolumeObserver extends ContentObserver {

    StatusListener listener = null;
    Context context;
    int lastVolume;
    /**
     * Starts at 0, so the first onChange reports a wallpaper change unless the current id or hash
     * is also 0.
     */
    int lastWallpaperHash;

    public WallpaperVolumeObserver( Context context, Handler handler, final StatusListener listener ) {
        super( handler );
        this.context = context;
        this.listener = listener;
        AudioManager audioManager = (AudioManager) this.context.getSystemService( Context.AUDIO_SERVICE );
        // The starting volume is read here, so only changes after construction are reported.
        this.lastVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange( boolean selfChange ) {
        super.onChange( selfChange );

        // Wallpaper changed if content changed
        WallpaperManager wm = WallpaperManager.getInstance( context );
        // Dropping the cached wallpaper makes getDrawable load the current one.
        wm.forgetLoadedWallpaper();
        // The wallpaper id stays the same until the wallpaper changes; a fresh drawable's hash does
        // not. Releases before API 24 have no id.
        int currentWallpaperHash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? wm.getWallpaperId( WallpaperManager.FLAG_SYSTEM )
                : wm.getDrawable().hashCode();
        System.out.println( "WALLPAPER " + currentWallpaperHash + " <--> " + lastWallpaperHash );
        if( currentWallpaperHash != lastWallpaperHash ) {
            lastWallpaperHash = currentWallpaperHash;
            listener.onStatus( 2 );
        }

        // Volume changed if volume changed
        AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
        int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        // Any nonzero difference, up or down, is reported the same way; going from 7 to 5 or from
        // 7 to 9 both send 1.
        int delta = lastVolume - currentVolume;
        if( delta > 0 ) {
            lastVolume = currentVolume;
            listener.onStatus( 1 );
        } else if( delta < 0 ) {
            lastVolume = currentVolume;
            listener.onStatus( 1 );
        }
    }
}
