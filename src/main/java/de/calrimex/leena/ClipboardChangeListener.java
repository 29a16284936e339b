package de.calrimex.leena;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.List;

/**
 * Passes text copied to the clipboard on to all running apps.
 */
public class ClipboardChangeListener implements ClipboardManager.OnPrimaryClipChangedListener {
	
	public static boolean primaryClipEnabled = false;
	public static boolean clipPending = false;
	public static boolean clipChanged = false;

 	@Override
	public void onPrimaryClipChanged() {
 		// MainActivity.instance must be set before the first clipboard change arrives.
 		ClipboardManager mClipboard = (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);

 		// if no item in clipboard or it is not a text item return:
 		if (!mClipboard.hasPrimaryClip() || !mClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) { return; }
 		ClipData clip = mClipboard.getPrimaryClip();

		// Every running window receives the same ClipData through onDrop.
		List<FloatingWindow> frames = AppManager.getRunningApps();
		for (int i=0; i < frames.size(); i++) {
			frames.get(i).onDrop(clip);
		}              
	}
}
