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
	
	public static boolean ctrlPressed = false;
	public static boolean shiftPressed = false;
	public static boolean altPressed = false;

 	@Override
	public void onPrimaryClipChanged() {
 		// MainActivity.instance must be set before the first clipboard change arrives.
 		ClipboardManager clipboard = (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);

 		// if no item in clipboard or it is not a text item return:
 		if (!clipboard.hasPrimaryClip() || !clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) { return; }
 		ClipData clip = clipboard.getPrimaryClip();

		// Every running window receives the same ClipData through onDrop.
		List<FloatingWindow> frames = AppManager.getRunningApps();
		for (int i=0; i < frames.size(); i++) {
			frames.get(i).onDrop(clip);
		}              
	}
}
