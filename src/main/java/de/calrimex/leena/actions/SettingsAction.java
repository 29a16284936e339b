/*
 * Shows the settings panel in a white popup window centred over the launcher's root window. Each
 * refresh() builds a new one-column GridLayout that holds the control from
 * SettingsPanel.getSettingsControl(), wraps it in a PopupWindow and shows it. When the popup is
 * dismissed, the status bar is shown again.
 */
package de.calrimex.leena.actions;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import de.calrimex.leena.AbstractRefresher;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.SettingsPanel;
import de.calrimex.leena.widget.ThemedButton;

public class SettingsAction extends AbstractRefresher {
	public static Drawable icon=AppManager.settingsIcon;
	public static String title=MainActivity.instance.getString(R.string.dialog_settings_title);

	public static LinearLayout layout=new LinearLayout(MainActivity.instance);
	private static ThemedButton settingsButton=null;
	private static ThemedButton toolButton=null;	
	
	private String tag = this.getClass().getSimpleName();
	
	@Override
	public void refresh() {
		// A fresh layout and popup are made on every call, so nothing is kept between openings.
		final GridLayout mainLayout=new GridLayout(MainActivity.instance);
		mainLayout.setColumnCount(1);
		mainLayout.setBackgroundColor(Color.WHITE);
		// The four paddings are equal: the default spacing times the text scaling, cut to an int;
		// for example 16 px × 1.5 gives 24 px on each side.
		mainLayout.setPadding((int)((double)MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), (int)((double)MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), (int)((double)MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), (int)((double)MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
	
		final PopupWindow window = new PopupWindow(mainLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mainLayout.addView(SettingsPanel.getSettingsControl());
	    window.setOutsideTouchable(true);
	    // The popup is given a background drawable, and that is what lets outside touches close it
	    // on older Android versions.
	    window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	    window.showAtLocation(MainActivity.rootWindow, Gravity.CENTER, 0, 0);
	    // Dismissing the popup, by an outside touch or otherwise, shows the status bar again.
	    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
	        @Override
	        public void onDismiss() {
	        	AppManager.setStatusBarHidden(false);
	        }
	    });
	}
}
