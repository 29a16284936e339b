/*
 * Builds the settings screen as a two-column grid in which each row pairs a label row with the
 * control that changes one setting. Every touch on that grid is forwarded to a shared touch
 * tracker. Each control starts from the value stored in MainActivity.prefs, and on change it
 * either calls a setter on MainActivity.instance or writes the new value back to prefs itself.
 * Tapping a label flips the matching switch through setState, so label and switch share one path
 * for changes. Some rows are added only when developer mode or another preference flag is set, and
 * the static factory creates a SettingsPanel so the touch forwarding covers the whole grid.
 */
package de.calrimex.leena.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.listener.ViewCallbacks;
import de.calrimex.leena.widget.HomeButtonRow;
import de.calrimex.leena.widget.ScalingSegmentedSelector;
import de.calrimex.leena.widget.ToggleSwitch;

/**
 * Declares no fields. Beyond its base class it only adds touch forwarding, and its content comes
 * from getSettingsControl rather than from the constructor.
 */
public class SettingsPanel extends DialogBase {

	/**
	 * This constructor sets no columns, padding or children itself; getSettingsControl fills them
	 * in.
	 */
	public SettingsPanel() {
		super();
	}

	/**
	 * Builds a new two-column grid on every call, reading the current preferences. Each setting
	 * adds exactly two views, its label row and then its control, so each pair fills one grid row.
	 * Adding a single view on its own would shift every later label into the control column.
	 * MainActivity.instance has to be set before this is called.
	 */
	public static GridLayout getSettingsControl() {
		Activity activity = MainActivity.instance;
		// Created as a SettingsPanel rather than a plain GridLayout, so the dispatchTouchEvent
		// override below sees every touch on the finished grid.
		GridLayout settings = new SettingsPanel();
		// Column one holds the label rows and column two holds the controls. GridLayout fills
		// cells left to right, so the pairs must be added in label-then-control order.
		settings.setColumnCount(2);
		settings.setBackgroundColor(Color.WHITE);

		// The 1.0 factor leaves the value unchanged. For example, 10 px spacing at scaling 1.25
		// gives 12.5, which is truncated to 12.
		int padSize = (int)(1.0 * activity.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		settings.setPadding(padSize, padSize, padSize, padSize);

		// Text size
		HomeButtonRow item_fontSize = new HomeButtonRow(MainActivity.instance);
		item_fontSize.setText(MainActivity.instance.getResources().getString(R.string.config_text_size));
		item_fontSize.setIcon(R.string.icon_text_size);
		// Each label row and control gets the same scale factor from the preference, so they all
		// size to the current text scaling.
		item_fontSize.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		// The text size row has no switch to flip, so its click listener does nothing and changes
		// go through the selector alone.
		item_fontSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to do
			}

		});
		// The selector opens on the current text scaling, falling back to
		// MainActivity.defaultTextScaling when no value is stored.
		final ScalingSegmentedSelector textScaleSelector = new ScalingSegmentedSelector(MainActivity.instance, MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		textScaleSelector.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		textScaleSelector.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewIndexChanged(View view, int index) {
				// The index argument is not used. The new factor is read from the selector with
				// getValue and applied at once through applyTextScaling before it is stored.
				MainActivity.instance.applyTextScaling(textScaleSelector.getValue());
				SharedPreferences.Editor prefsEdit = MainActivity.prefs.edit();
				prefsEdit.putFloat("AUTOSCALE_ON_ROTATE", textScaleSelector.getValue());
				// commit writes synchronously, so the stored value is on disk before the callback
				// returns.
				prefsEdit.commit();
			}

		});

		// Controls get the full column width and are centered; label rows are added without
		// LayoutParams and take the grid's defaults.
		LayoutParams textScaleSelectorLp = new LayoutParams();
		textScaleSelectorLp.width = LayoutParams.MATCH_PARENT;
		textScaleSelectorLp.height = LayoutParams.WRAP_CONTENT;
		textScaleSelectorLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_fontSize);
		settings.addView(textScaleSelector, textScaleSelectorLp);

		// Auto lock switch
		HomeButtonRow item_autoLock = new HomeButtonRow(MainActivity.instance);
		item_autoLock.setText(MainActivity.instance.getResources().getString(R.string.config_screen_lock));
		item_autoLock.setIcon(R.string.icon_lock);
		item_autoLock.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		// A missing STATUSBAR_AUTO_LOCK key counts as on.
		final ToggleSwitch autoLock = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_AUTO_LOCK", true));
		autoLock.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		autoLock.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				// Only forwards the new state to MainActivity.setAutoLock and writes nothing to
				// prefs here.
				MainActivity.instance.setAutoLock(newState);
			}

		});
		// Each build pushes the stored auto-lock value to MainActivity, so its state matches the
		// switch before the user touches it. The logo and animate settings do the same, but the
		// wallpaper, status bar, quick launcher, dark font, rotation and external display settings
		// do not.
		MainActivity.instance.setAutoLock(MainActivity.prefs.getBoolean("STATUSBAR_AUTO_LOCK", true));

		item_autoLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the switch from its current state rather than from the stored preference,
				// so repeated taps alternate.
				autoLock.setState(!autoLock.getState());
			}

		});

		LayoutParams autoLockLp = new LayoutParams();
		autoLockLp.width = LayoutParams.MATCH_PARENT;
		autoLockLp.height = LayoutParams.WRAP_CONTENT;
		autoLockLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_autoLock);
		settings.addView(autoLock, autoLockLp);


		// Use System Wallpaper switch
		HomeButtonRow item_wallpaper = new HomeButtonRow(MainActivity.instance);
		item_wallpaper.setText(MainActivity.instance.getResources().getString(R.string.config_use_systemwallpaper));
		item_wallpaper.setIcon(R.string.icon_customize);
		item_wallpaper.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		// A missing STATUSBAR_SYSTEM_WALLPAPER key counts as off.
		final ToggleSwitch systemWallpaper = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_SYSTEM_WALLPAPER", false));
		systemWallpaper.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		systemWallpaper.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				MainActivity.instance.setSystemWallpaper(newState);
			}

		});

		item_wallpaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				systemWallpaper.setState(!systemWallpaper.getState());
			}

		});

		LayoutParams wallpaperLp = new LayoutParams();
		wallpaperLp.width = LayoutParams.MATCH_PARENT;
		wallpaperLp.height = LayoutParams.WRAP_CONTENT;
		wallpaperLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_wallpaper);
		settings.addView(systemWallpaper, wallpaperLp);


		// Show Statusbar switch
		HomeButtonRow item_statusbar = new HomeButtonRow(MainActivity.instance);
		item_statusbar.setText(MainActivity.instance.getResources().getString(R.string.config_show_statusbar));
		item_statusbar.setIcon(R.string.icon_customize);
		item_statusbar.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		final ToggleSwitch statusbar = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_BG_VISIBLE", true));
		statusbar.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		statusbar.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				// Status bar background visibility goes straight to MainActivity on each change;
				// nothing is persisted here.
				MainActivity.instance.setStatusBarBackground(newState);
			}

		});

		item_statusbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				statusbar.setState(!statusbar.getState());
			}

		});

		LayoutParams statusbarLp = new LayoutParams();
		statusbarLp.width = LayoutParams.MATCH_PARENT;
		statusbarLp.height = LayoutParams.WRAP_CONTENT;
		statusbarLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_statusbar);
		settings.addView(statusbar, statusbarLp);

		// Show Quicklauncher switch
		HomeButtonRow item_quickLauncher = new HomeButtonRow(MainActivity.instance);
		item_quickLauncher.setText(MainActivity.instance.getResources().getString(R.string.config_show_quicklauncher));
		item_quickLauncher.setIcon(R.string.icon_customize);
		item_quickLauncher.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		// The quick launcher background defaults to off when unset, while the status bar
		// background above defaults to on.
		final ToggleSwitch quickLauncher = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("QUICKLAUNCHER_BG_VISIBLE", false));
		quickLauncher.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		quickLauncher.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				MainActivity.instance.setQuickLauncherBackground(newState);
			}

		});

		item_quickLauncher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				quickLauncher.setState(!quickLauncher.getState());
			}

		});

		LayoutParams quickLauncherLp = new LayoutParams();
		quickLauncherLp.width = LayoutParams.MATCH_PARENT;
		quickLauncherLp.height = LayoutParams.WRAP_CONTENT;
		quickLauncherLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_quickLauncher);
		settings.addView(quickLauncher, quickLauncherLp);

		// Show Logo switch
		if (MainActivity.instance.prefs.getBoolean("STATUSBAR_LOGO_TOGGLE_VISIBLE", false) ||
				MainActivity.instance.prefs.getBoolean("DEVELOPER_MODE", false) ||
				"de.calrimex.leena".equals("de.calrimex.leena.prof")) {
			// This pair is created only when the condition above holds. It is added as a whole
			// pair so later labels stay in the first column.
			HomeButtonRow item_logo = new HomeButtonRow(MainActivity.instance);
			item_logo.setText(MainActivity.instance.getResources().getString(R.string.config_show_logo));
			item_logo.setIcon(R.string.icon_customize);
			item_logo.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			final ToggleSwitch statusbar_logo = new ToggleSwitch(MainActivity.instance,
					MainActivity.prefs.getBoolean("STATUSBAR_SHOW_LOGO", true));
			statusbar_logo.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			statusbar_logo.setChangeListener(new ViewCallbacks() {

				@Override
				public void onViewSelectedChanged(View view, boolean newState) {
					MainActivity.instance.setLogoVisible(newState);
				}

			});
			// Runs only when the logo row is built, so otherwise setLogoVisible is not called from
			// here.
			MainActivity.instance.setLogoVisible(MainActivity.prefs.getBoolean("STATUSBAR_SHOW_LOGO", true));

			item_logo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statusbar_logo.setState(!statusbar_logo.getState());
				}

			});

			LayoutParams statusbar_logoLp = new LayoutParams();
			statusbar_logoLp.width = LayoutParams.MATCH_PARENT;
			statusbar_logoLp.height = LayoutParams.WRAP_CONTENT;
			statusbar_logoLp.setGravity(Gravity.CENTER_HORIZONTAL);

			settings.addView(item_logo);
			settings.addView(statusbar_logo, statusbar_logoLp);
		}


		// Animate
		HomeButtonRow item_animate = new HomeButtonRow(MainActivity.instance);
		item_animate.setText(MainActivity.instance.getResources().getString(R.string.config_animate));
		item_animate.setIcon(R.string.icon_customize);
		item_animate.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		// A missing STATUSBAR_ANIMATE key counts as on, both for the switch and for the setAnimate
		// call below.
		final ToggleSwitch statusbar_animateSwitch = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_ANIMATE", true));
		statusbar_animateSwitch.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		statusbar_animateSwitch.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				MainActivity.instance.setAnimate(newState);
			}

		});
		MainActivity.instance.setAnimate(MainActivity.prefs.getBoolean("STATUSBAR_ANIMATE", true));

		item_animate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				statusbar_animateSwitch.setState(!statusbar_animateSwitch.getState());
			}

		});

		LayoutParams statusbar_animateSwitchLp = new LayoutParams();
		statusbar_animateSwitchLp.width = LayoutParams.MATCH_PARENT;
		statusbar_animateSwitchLp.height = LayoutParams.WRAP_CONTENT;
		statusbar_animateSwitchLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_animate);
		settings.addView(statusbar_animateSwitch, statusbar_animateSwitchLp);


		// Dark Font
		HomeButtonRow item_darkFont = new HomeButtonRow(MainActivity.instance);
		item_darkFont.setText(MainActivity.instance.getResources().getString(R.string.config_dark_theme));
		item_darkFont.setIcon(R.string.icon_customize);
		item_darkFont.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		// A missing STATUSBAR_DARK_FONT key counts as off, and changes go only to
		// MainActivity.setDarkFont.
		final ToggleSwitch darkFontSwitch = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT", false));
		darkFontSwitch.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		darkFontSwitch.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				MainActivity.instance.setDarkFont(newState);
			}

		});

		item_darkFont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				darkFontSwitch.setState(!darkFontSwitch.getState());
			}

		});

		LayoutParams darkFontSwitchLp = new LayoutParams();
		darkFontSwitchLp.width = LayoutParams.MATCH_PARENT;
		darkFontSwitchLp.height = LayoutParams.WRAP_CONTENT;
		darkFontSwitchLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_darkFont);
		settings.addView(darkFontSwitch, darkFontSwitchLp);


		// Screen Rotation
		HomeButtonRow item_screenRotation = new HomeButtonRow(MainActivity.instance);
		item_screenRotation.setText(MainActivity.instance.getResources().getString(R.string.config_screen_rotation));
		item_screenRotation.setIcon(R.string.icon_rotate);
		item_screenRotation.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		final ToggleSwitch screenRotationSwitch = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("SCREEN_ROTATION", false));
		screenRotationSwitch.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		screenRotationSwitch.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				// Rotation changes go straight to MainActivity.setScreenRotation; in this method
				// the SCREEN_ROTATION key is only read, to set the switch's starting state.
				MainActivity.instance.setScreenRotation(newState);
			}

		});

		item_screenRotation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				screenRotationSwitch.setState(!screenRotationSwitch.getState());
			}

		});

		LayoutParams screenRotationSwitchLp = new LayoutParams();
		screenRotationSwitchLp.width = LayoutParams.MATCH_PARENT;
		screenRotationSwitchLp.height = LayoutParams.WRAP_CONTENT;
		screenRotationSwitchLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_screenRotation);
		settings.addView(screenRotationSwitch, screenRotationSwitchLp);


		// Automatically change UI size
		HomeButtonRow item_autoUiScaling = new HomeButtonRow(MainActivity.instance);
		item_autoUiScaling.setText(MainActivity.instance.getResources().getString(R.string.config_autosize_onrotate));
		item_autoUiScaling.setIcon(R.string.icon_automatic);
		item_autoUiScaling.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		final ToggleSwitch autoUiScaling = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("CHANGE_UI_ONROTATE", false));
		autoUiScaling.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		autoUiScaling.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				// This switch calls no MainActivity setter and only stores CHANGE_UI_ONROTATE, so
				// the setting takes effect wherever that key is next read.
				SharedPreferences.Editor prefsEdit = MainActivity.prefs.edit();
				prefsEdit.putBoolean("CHANGE_UI_ONROTATE", newState);
				prefsEdit.commit();
			}

		});

		item_autoUiScaling.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoUiScaling.setState(!autoUiScaling.getState());
			}

		});

		LayoutParams autoUiScalingLp = new LayoutParams();
		autoUiScalingLp.width = LayoutParams.MATCH_PARENT;
		autoUiScalingLp.height = LayoutParams.WRAP_CONTENT;
		autoUiScalingLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_autoUiScaling);
		settings.addView(autoUiScaling, autoUiScalingLp);


		// Mirror external display switch
		if (MainActivity.prefs.getBoolean("DEVELOPER_MODE", false)) {
			// The external display pair appears only in developer mode, and its switch defaults to
			// on when STATUSBAR_MIRROR_SCREEN is unset.
			HomeButtonRow item_ext_monitor = new HomeButtonRow(MainActivity.instance);
			item_ext_monitor.setText(MainActivity.instance.getResources().getString(R.string.config_ext_monitor));
			item_ext_monitor.setIcon(R.string.icon_external_monitor);
			item_ext_monitor.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			final ToggleSwitch statusbar_ext_monitor = new ToggleSwitch(MainActivity.instance,
					MainActivity.prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
			statusbar_ext_monitor.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			statusbar_ext_monitor.setChangeListener(new ViewCallbacks() {

				@Override
				public void onViewSelectedChanged(View view, boolean newState) {
					MainActivity.instance.setMirrorScreen(newState);
				}

			});

			item_ext_monitor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statusbar_ext_monitor.setState(!statusbar_ext_monitor.getState());
				}

			});

			LayoutParams statusbar_ext_monitorLp = new LayoutParams();
			statusbar_ext_monitorLp.width = LayoutParams.MATCH_PARENT;
			statusbar_ext_monitorLp.height = LayoutParams.WRAP_CONTENT;
			statusbar_ext_monitorLp.setGravity(Gravity.CENTER_HORIZONTAL);

			settings.addView(item_ext_monitor);
			settings.addView(statusbar_ext_monitor, statusbar_ext_monitorLp);
		}

		// Mouse switch
		if (MainActivity.prefs.getBoolean("DEVELOPER_MODE", false) ||
				"de.calrimex.leena".equals("de.calrimex.leena.prof")) {
			// Developer mode alone is enough to show this pair, and with developer mode on the
			// logo, external display and mouse pairs are all added.
			HomeButtonRow item_mouse = new HomeButtonRow(MainActivity.instance);
			item_mouse.setText(MainActivity.instance.getResources().getString(R.string.config_mouse));
			item_mouse.setIcon(R.string.icon_mouse_pointer);
			item_mouse.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			final ToggleSwitch statusbar_mirror_mouse = new ToggleSwitch(MainActivity.instance,
					MainActivity.prefs.getBoolean("STATUSBAR_MIMIC_MOUSE", false));
			statusbar_mirror_mouse.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

			statusbar_mirror_mouse.setChangeListener(new ViewCallbacks() {

				@Override
				public void onViewSelectedChanged(View view, boolean newState) {
					// commit() finishes writing before updatePosition() runs, so the tracker can read
					// the new value.
					SharedPreferences.Editor prefsEdit = MainActivity.prefs.edit();
					prefsEdit.putBoolean("STATUSBAR_MIMIC_MOUSE", newState);
					prefsEdit.commit();

					// updatePosition runs on every change of this switch, whether the mouse is
					// turned on or off.
					MainActivity.touchTracker.updatePosition();
				}

			});

			item_mouse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					statusbar_mirror_mouse.setState(!statusbar_mirror_mouse.getState());
				}

			});

			LayoutParams statusbar_mirror_mouseLp = new LayoutParams();
			statusbar_mirror_mouseLp.width = LayoutParams.MATCH_PARENT;
			statusbar_mirror_mouseLp.height = LayoutParams.WRAP_CONTENT;
			statusbar_mirror_mouseLp.setGravity(Gravity.CENTER_HORIZONTAL);

			settings.addView(item_mouse);
			// This is the last optional pair; the mobile web pair that follows is always present
			// and closes the grid.
			settings.addView(statusbar_mirror_mouse, statusbar_mirror_mouseLp);
		}


		// Mobile Web
		HomeButtonRow item_mobileWeb = new HomeButtonRow(MainActivity.instance);
		item_mobileWeb.setText(MainActivity.instance.getResources().getString(R.string.config_mobileweb));
		item_mobileWeb.setIcon(R.string.icon_mobile);
		item_mobileWeb.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		final ToggleSwitch mobileWeb = new ToggleSwitch(MainActivity.instance,
				MainActivity.prefs.getBoolean("STATUSBAR_MOBILEWEB", false));
		mobileWeb.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		mobileWeb.setChangeListener(new ViewCallbacks() {

			@Override
			public void onViewSelectedChanged(View view, boolean newState) {
				// Like the auto UI scaling switch, this only stores the value with a synchronous
				// commit and calls nothing on MainActivity.
				SharedPreferences.Editor prefsEdit = MainActivity.prefs.edit();
				prefsEdit.putBoolean("STATUSBAR_MOBILEWEB", newState);
				prefsEdit.commit();
			}

		});

		item_mobileWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobileWeb.setState(!mobileWeb.getState());
			}

		});

		LayoutParams mobilewebLp = new LayoutParams();
		mobilewebLp.width = LayoutParams.MATCH_PARENT;
		mobilewebLp.height = LayoutParams.WRAP_CONTENT;
		mobilewebLp.setGravity(Gravity.CENTER_HORIZONTAL);

		settings.addView(item_mobileWeb);
		settings.addView(mobileWeb, mobilewebLp);

		// The grid holds at least 10 and at most 13 label-control pairs. For example, with
		// DEVELOPER_MODE on, the logo, external display and mouse pairs are all present, giving 13
		// rows and 26 children.
		return settings;
	}

	/**
	 * Runs for every touch aimed at the panel or any of its children, before they see it. The
	 * event is logged and its screen coordinates, where the root view holding the cursor starts,
	 * truncated to int, go to the touch tracker. It is then dispatched normally, so children still receive it and the return
	 * value is left to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The log shows coordinates relative to this panel, while the tracker gets raw screen
		// coordinates. For a panel whose left edge is at screen x 100, a touch at raw x 150 logs
		// x=50 but sends 150.
		Log.d(MainActivity.class.getSimpleName(), "onTouchEvent(): x="+(int)event.getX()+" y="+(int)event.getY());

		MainActivity.touchTracker.setPosition((int)event.getRawX(), (int)event.getRawY());

		// Calling the superclass keeps normal dispatch, so switches and label rows still get their
		// clicks after the position is recorded.
		return super.dispatchTouchEvent(event);
	}

}
