/*
 * Builds the About panel of a floating window: an app icon next to a scrolling pane with the app
 * name, a two-column table of build and device facts, and the about text. buildSpacer() creates
 * all the views and inserts the bar at the given position. setScaleFactor() later resizes the name
 * and summary through the fields kept for that purpose. Clicking the icon counts toward toggling
 * the DEVELOPER_MODE preference, and a yellow bar background signals that the mode is on.
 */
package de.calrimex.leena.browser;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.InputDialog;

public class AboutWindow extends FloatingWindow {
	public static Drawable appIcon=AppManager.launcherIcon;
	public static String title="About";
	
	/**
	 * These views are kept as fields so setScaleFactor() can reach the views made in
	 * buildSpacer().
	 */
	GridLayout infoGrid;
	TextView appNameView;
	TextView summaryView;
	
	@Override
	public void buildSpacer(int posX) { 
		setWindowTitle(title);

		final LinearLayout aboutBar=new LinearLayout(MainActivity.instance);
		aboutBar.setOrientation(LinearLayout.HORIZONTAL);
		aboutBar.setGravity(Gravity.LEFT | Gravity.FILL_VERTICAL);
		aboutBar.setPadding(10, 10, 10, 10);

		
		// The yellow background shows at build time that developer mode is already on.
		if(MainActivity.prefs.getBoolean("DEVELOPER_MODE", false)) {
			aboutBar.setBackgroundColor(Color.YELLOW);
		} 
		
		ImageView icon=new ImageView(MainActivity.instance);
		// The icon is square, with each side being the dock button size times the text scaling
		// times 1.2; for example 40 px × 1.0 × 1.2 gives 48 px.
		icon.setLayoutParams(new LinearLayout.LayoutParams((int)(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)*1.2), (int)(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_dock_button_size)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)*1.2)));
		icon.setImageDrawable(appIcon);
		
		final FloatingWindow aboutWindow = this;
		
		// ten clicks on the icon toggle developer mode
		icon.setOnClickListener(new View.OnClickListener() {
			// The counter belongs to this listener instance, so clicks add up for as long as this
			// panel lives and start again at zero after every tenth click.
			int clicks=0;
			@Override
			public void onClick(View v) {
				clicks++;
				if(clicks==10) {
					clicks=0;

					// Turning the mode off needs no input. Turning it on opens a token dialog and
					// only switches when the entry matches.
					if(MainActivity.prefs.getBoolean("DEVELOPER_MODE", false)) {
						SharedPreferences.Editor prefsEditor = MainActivity.prefs.edit();
						prefsEditor.putBoolean("DEVELOPER_MODE", false);
						// commit() writes the preference synchronously, so the new mode is stored
						// before the bar colour changes.
						prefsEditor.commit();
						
						aboutBar.setBackgroundColor(Color.TRANSPARENT);
					} else {
						InputDialog inputDialog = new InputDialog("Token") {
						
							@Override 
							public void onClose() { 
								// The entry is trimmed and compared with a fixed token. A wrong
								// entry leaves the mode off, and nothing is shown.
								if(getValue().trim().equals("77"+5677+"56")) {
									SharedPreferences.Editor prefsEditor = MainActivity.prefs.edit();
									prefsEditor.putBoolean("DEVELOPER_MODE", true);
									prefsEditor.commit();
								
									aboutBar.setBackgroundColor(Color.YELLOW);
								}
							} 
						};
						// The dialog is attached to this window through the captured aboutWindow
						// reference, because "this" inside the anonymous listener refers to the
						// listener.
						AppManager.showDialog(aboutWindow, inputDialog);
					}
				}
			}
		});
	
		aboutBar.addView(icon);

		LinearLayout aboutPane=new LinearLayout(MainActivity.instance);
		aboutPane.setOrientation(LinearLayout.VERTICAL);
		aboutPane.setPadding(50, 5, 15, 5);
		aboutPane.setGravity(Gravity.TOP | Gravity.LEFT);
				
		appNameView=new TextView(MainActivity.instance);
		appNameView.setMinimumWidth(AppManager.minAppWidth);		
		appNameView.setText(MainActivity.instance.getResources().getString(R.string.app_name));
		appNameView.setTypeface(null, Typeface.BOLD);
		appNameView.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		aboutPane.addView(appNameView);

		// The empty TextView acts as a blank line between the name and the info table.
		TextView newLine = new TextView(MainActivity.instance);
		aboutPane.addView(newLine);
		
		infoGrid=new GridLayout(MainActivity.instance);
		// With two columns, the GridLayout places the views in the order they are added, so each
		// label must be added just before its value to stay on the same row.
		infoGrid.setColumnCount(2);

		TextView infoVersionLabel=new TextView(MainActivity.instance);
		infoVersionLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoVersionLabel.setText("version:");
		infoGrid.addView(infoVersionLabel);
		TextView infoVersion=new TextView(MainActivity.instance);
		infoVersion.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoVersion.setText("0.4.2");
		infoGrid.addView(infoVersion);
		
		TextView infoCodeLabel=new TextView(MainActivity.instance);
		infoCodeLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoCodeLabel.setText("code:");
		infoGrid.addView(infoCodeLabel);
		TextView infoCode=new TextView(MainActivity.instance);
		infoCode.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoCode.setText("39");
		infoGrid.addView(infoCode);
		
		TextView infoManufacturerLabel=new TextView(MainActivity.instance);
		infoManufacturerLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		// The trailing spaces widen the label column, which pushes every value to the right.
		infoManufacturerLabel.setText("manufacturer:      ");
		infoGrid.addView(infoManufacturerLabel);
		TextView infoManufacturer=new TextView(MainActivity.instance);
		infoManufacturer.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoManufacturer.setText(Build.MANUFACTURER);
		infoGrid.addView(infoManufacturer);
		
		TextView infoModelLabel=new TextView(MainActivity.instance);
		infoModelLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoModelLabel.setText("model:");
		infoGrid.addView(infoModelLabel);
		TextView infoModel=new TextView(MainActivity.instance);
		infoModel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoModel.setText(Build.MODEL);
		infoGrid.addView(infoModel);
		
		TextView infoSerialLabel=new TextView(MainActivity.instance);
		infoSerialLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoSerialLabel.setText("serial:");
		infoGrid.addView(infoSerialLabel);
		TextView infoSerial=new TextView(MainActivity.instance);
		infoSerial.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoSerial.setText(Build.SERIAL);
		infoGrid.addView(infoSerial);
		
		TextView infoCopyrightLabel=new TextView(MainActivity.instance);
		infoCopyrightLabel.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoCopyrightLabel.setText("copyright:");
		infoGrid.addView(infoCopyrightLabel);
		TextView infoCopyright=new TextView(MainActivity.instance);
		infoCopyright.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		infoCopyright.setText("2016");
		infoGrid.addView(infoCopyright);
	
		aboutPane.addView(infoGrid);

		// The leading newline separates the about text from the table above it.
		String info = "\n"+MainActivity.instance.getResources().getString(R.string.about_text);

		summaryView=new TextView(MainActivity.instance);
		summaryView.setTextSize(((MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size))*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		summaryView.setText(info);
		aboutPane.addView(summaryView); 
	
		ScrollView scrollView = new ScrollView(MainActivity.instance) {
        };
		scrollView.setFillViewport(true);
		
		// Only the text pane scrolls; the icon stays fixed at the left of the bar.
		scrollView.addView(aboutPane);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollParams.gravity = Gravity.FILL;
		aboutBar.addView(scrollView, scrollParams);
		
		GridLayout.LayoutParams params=new GridLayout.LayoutParams();
		params.setMargins(0,0,1,0);
		params.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
		// The bar is inserted at position posX with a one-pixel right margin.
		addView(aboutBar, posX, params);
	}
	
	@Override
    public void setScaleFactor(float scaleFactor) { 
		super.setScaleFactor(scaleFactor);
		
		appNameView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)*scaleFactor);
		summaryView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)*scaleFactor);
	}
}
