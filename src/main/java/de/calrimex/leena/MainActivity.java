/*
 * Builds and runs a launcher desktop made entirely in code: a wallpaper, a status bar, a dock, a
 * desktop grid, a trash drop target and a cursor view, all kept in static fields so other classes
 * can reach them through the static instance. onCreate loads the preferences, builds the views,
 * attaches them through setMirrorScreen and then replays the stored settings through the setters.
 * The public boolean setters other than setTrashVisible store their value under a preference key,
 * and all but setAnimate also change views or system state. Lifecycle callbacks register and
 * unregister the settings, display and clipboard listeners, and pause, resume, save and restore
 * the apps held by AppManager. Keys go first to the dialog, the top app and the desktop, and only
 * then to the Alt window switching and Alt+F4 handled here.
 */
package de.calrimex.leena;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import de.calrimex.leena.browser.AboutWindow;
import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.browser.WebViewer;
import de.calrimex.leena.actions.AppDrawer;
import de.calrimex.leena.dialog.ConfirmDialog2;
import de.calrimex.leena.dialog.SettingsPanel;
import de.calrimex.leena.dialog.ShopDialog;
import de.calrimex.leena.dialog.WindowSwitcher;
import de.calrimex.leena.widget.AppGridView;
import de.calrimex.leena.widget.DockView;
import de.calrimex.leena.widget.HomeButtonRow;
import de.calrimex.leena.widget.ScalingSegmentedSelector;
import de.calrimex.leena.widget.ThemedButton;
import de.calrimex.leena.widget.VerticalSeekBar;

import java.io.Serializable;

/**
 * Main activity of launcher and application framework
 * 
 */
public class MainActivity extends Activity implements StatusListener, Serializable {

	static private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Fallback scale for every read of TEXTSIZE_SCALING, taken from the third entry of the
	 * selector's scale table.
	 */
	public static final float defaultTextScaling = ScalingSegmentedSelector.scaleFactors[2];

	// UI element colors used to switch font colors between light and dark mode
	final static int lightBackgroundColor = Color.argb(80, 255, 255, 255);
	/**
	 * Both tints have alpha 80 of 255, about 31 percent opacity, so the wallpaper still shows
	 * through the status bar and dock. setStatusBarBackground, setQuickLauncherBackground and
	 * setDarkFont choose between them.
	 */
	final static int darkBackgroundColor = Color.argb(80, 5, 5, 5);

	/**
	 * Loaded in onCreate before buildUi runs. It is null until then, so every method here that
	 * reads or writes a setting needs onCreate to have run first.
	 */
	public static SharedPreferences prefs = null;

	/**
	 * Registered on Settings.System in onCreate and onRestart and unregistered in onStop, so it
	 * only receives changes between start and stop.
	 */
	static WallpaperVolumeObserver settingsObserver = null;
	/**
	 * Assigned once in onCreate. onRestart and onStop attach it again and detach it, both guarded
	 * by a null check.
	 */
	static DisplayManager.DisplayListener displayListener = null;

	/**
	 * Non-null only while left Alt is held and a switcher dialog is open. onKeyDown creates it and
	 * onKeyUp hides it and resets it to null.
	 */
	public static WindowSwitcher tabSwitcher = null;

	// Listeners
	static ClipboardChangeListener clipboardListener = new ClipboardChangeListener();

	// Whether app exit is pending after first back key press
	static boolean exitPending = false;

	// Whether app exit has been requested (if confirmation dialog has been
	// shown)
	static boolean exitRequested = false;

	/**
	 * Held while the auto-lock setting is on and the activity is started. setAutoLock(false) and
	 * onStop release it and set it back to null.
	 */
	public static PowerManager.WakeLock wakeLock = null;

	/**
	 * Main UI elements
	 */

	// Status bar elements
	public static ThemedButton batteryButton = null;
	public static ThemedButton wifiButton = null;
	public static ThemedButton bluetoothButton = null;
	public static ThemedButton volumeButton = null;
	public static ThemedButton configButton = null;
	public static TextClock clock = null;
	public static TextView appsLabel = null;
	/**
	 * Shares one click listener with appsLabel. buildUi adds only one of the two to the status
	 * bar, depending on the display rotation.
	 */
	public static ThemedButton menuButton = null;

	/**
	 * Centered greeter text. setLogoVisible switches it between VISIBLE and INVISIBLE.
	 */
	public static TextView logoText = null;
	/**
	 * Moved to the latest pointer position by dispatchTouchEvent and by the hover intercept of
	 * contentContainer.
	 */
	public static MouseCursorView touchTracker = null;
	/**
	 * Drop target at the top center. setTrashVisible swaps it with the clock, which sits in the
	 * same spot.
	 */
	public static ThemedButton trashButton = null;

	/**
	 * Holds the whole desktop. setMirrorScreen detaches it and adds it back to contentContainer
	 * each time it runs.
	 */
	public static RelativeLayout rootWindow = null;
	/**
	 * The activity's content view. Its hover intercept feeds touchTracker before any child sees
	 * the event.
	 */
	public static LinearLayout contentContainer = null;

	/**
	 * Three-column grid with the left group in column 0 and the right group in column 2. The clock
	 * is not a grid child; it is centered on rootWindow over the empty middle column.
	 */
	static GridLayout statusBar = null;
	static LinearLayout leftStatusGroup = null;
	static LinearLayout rightStatusGroup = null;
	/**
	 * Dock at the bottom. Its id is the anchor for the desktop grid's ABOVE rule.
	 */
	public static DockView launcherBar = null;
	/**
	 * Laid out between the status bar and the dock through the id rules. It stays invisible unless
	 * setDesktopIconsVisible shows it.
	 */
	public static AppGridView desktopView = null;
	public static ImageView wallpaperView = null;
	static Bitmap wallpaperBitmap = null;

	// Font
	public static Typeface iconTypeface = null;
	/**
	 * Both typefaces are loaded from assets in onCreate before buildUi, which gives textTypeface
	 * to the logo.
	 */
	public static Typeface textTypeface = null;

	// Singleton instance
	public static MainActivity instance = null;

	// Flags hiding the system bars in sticky immersive mode
	final int systemUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public MainActivity() {
		super();
	}

	/**
	 * Creates a new rounded shape for each call and sets it as the dock background. The corner
	 * radius of 5 dp becomes pixels for the device density; for example, density 2.0 gives a 10 px
	 * radius. The 1 px transparent stroke draws no visible border.
	 */
	private final void setLauncherBarColor(int color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		shape.setStroke(1, Color.TRANSPARENT);
		launcherBar.setBackground(shape);
	}

	/**
	 *
	 * Builds the graphical user interface of the launcher. This creates all
	 * elements of the main window.
	 *
	 **/
	private void buildUi() {

		// Create the basic container for all UI elements
		rootWindow = new RelativeLayout(instance);
		// Children are added in z-order, because RelativeLayout draws later children on top:
		// wallpaper first, then cursor, trash, logo, dock, status bar, clock, and the desktop grid
		// last.
		rootWindow.setId(R.id.appRootWindow);
		rootWindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootWindow.setClipChildren(true);

		// Create wallpaper
		wallpaperView = new ImageView(instance);
		// CENTER_CROP fills the view and crops whatever does not fit. The black background shows
		// while no image is set, for example after onStop clears it.
		wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		wallpaperView.setAdjustViewBounds(true);
		wallpaperView.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams paramsWall = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsWall.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootWindow.addView(wallpaperView, paramsWall);

		// Create mouse tracking image and add it to root window
		touchTracker = new MouseCursorView(instance);
		// The cursor is a square whose side is the button size times the stored scale, truncated
		// to int. For example, 48 px at 1.25 gives 60 px. applyTextScaling later rescales it
		// through setScaleFactor.
		RelativeLayout.LayoutParams mousePointerImgParams = new RelativeLayout.LayoutParams(
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling)),
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling)));
		rootWindow.addView(touchTracker, mousePointerImgParams);

		// Create trash can button and add it to root window
		trashButton = new ThemedButton(MainActivity.instance);
		// The trash is scaled at 1.25 times the text scaling; for example, 1.0 gives 1.25.
		// applyTextScaling keeps the same ratio.
		trashButton.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling) * 1.25f);
		trashButton.setText(R.string.icon_trash);
		trashButton.setTextColor(Color.RED);
		// Returning true for every action, ACTION_DRAG_STARTED included, keeps this view
		// registered for the rest of the drag, so ACTION_DROP reaches it.
		trashButton.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent ev) {
				switch (ev.getAction()) {
				case DragEvent.ACTION_DROP:
					MainActivity.setTrashVisible(false);
					// The dragged item travels as text in clip item 0 and is parsed back into a
					// FileEntry. Only kind 3 starts the system uninstall, with entry.path used as the
					// package name in a "package:" URI. Every other kind just shows a toast with
					// "#1#" replaced by the entry name. The trash is hidden first on every drop.
					FileEntry entry = FileEntry.fromString(ev.getClipData().getItemAt(0).getText().toString());
					if (entry.kind == 3) {
						Intent intent = new Intent(Intent.ACTION_DELETE);
						intent.setData(Uri.parse("package:" + entry.path));
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.this,
								instance.getString(R.string.launcher_remove_notification).replace("#1#", entry.name), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});

		// Same square size as the cursor. Without a vertical rule it sits at the top, centered
		// horizontally.
		RelativeLayout.LayoutParams trashButtonParams = new RelativeLayout.LayoutParams(
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling)),
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling)));
		trashButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// INVISIBLE keeps the view in the layout but undrawn, so setTrashVisible can show it
		// without a relayout of its neighbours.
		trashButton.setVisibility(View.INVISIBLE);
		rootWindow.addView(trashButton, trashButtonParams);

		// Create application title (when launcher starts)
		logoText = new TextView(instance);
		logoText.setTypeface(textTypeface);
		logoText.setText(R.string.app_name_short);
		logoText.setTextColor(ContextCompat.getColor(this, R.color.leena_greeter_foreground));
		logoText.setTextSize(instance.getResources().getDimension(R.dimen.leena_greeter_font_size));
		RelativeLayout.LayoutParams logoTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootWindow.addView(logoText, logoTextParams);

		// Create task launcher bar
		launcherBar = new DockView(instance);
		launcherBar.setId(R.id.appLauncherBar);
		RelativeLayout.LayoutParams launcherBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		launcherBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		launcherBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Sides get ten default spacings, the top five and the bottom 20 raw pixels. onCreate
		// always calls applyTextScaling later, which replaces these params with one-spacing
		// margins, no bottom margin and WRAP_CONTENT width.
		launcherBarParams.setMargins(
				getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 10,
				getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 5,
				getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 10, 20);
		rootWindow.addView(launcherBar, launcherBarParams);

		// Create status bar
		statusBar = new GridLayout(instance);
		statusBar.setId(R.id.appStatusBar);
		// Start color only. During onCreate, setDarkFont and then setStatusBarBackground overwrite
		// it from the stored settings.
		statusBar.setBackgroundColor(lightBackgroundColor);
		statusBar.setColumnCount(3);
		statusBar.setRowCount(1);
		RelativeLayout.LayoutParams statusBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		statusBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		statusBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootWindow.addView(statusBar, statusBarLayoutParams);

		leftStatusGroup = new LinearLayout(instance);
		leftStatusGroup.setGravity(Gravity.FILL_HORIZONTAL);
		leftStatusGroup.setOrientation(LinearLayout.HORIZONTAL);
		GridLayout.LayoutParams leftStatusGroupParams = new GridLayout.LayoutParams();
		leftStatusGroupParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
		leftStatusGroupParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
		leftStatusGroupParams.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		// Column 0, one column wide, filled so the group takes the left cell.
		leftStatusGroupParams.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL);
		leftStatusGroupParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
		statusBar.addView(leftStatusGroup, leftStatusGroupParams);

		final GradientDrawable shapeOut = new GradientDrawable();
		shapeOut.setColor(Color.TRANSPARENT);
		shapeOut.setCornerRadius(5);
		shapeOut.setStroke(1, Color.TRANSPARENT);
		// Hover highlight for appsLabel: a light gray 1 px border on enter and the transparent
		// shape on exit. The radius here is 5 raw pixels, not dp as on the dock.
		final GradientDrawable shapeOver = new GradientDrawable();
		shapeOver.setColor(Color.TRANSPARENT);
		shapeOver.setCornerRadius(5);
		shapeOver.setStroke(1, Color.LTGRAY);

		appsLabel = new TextView(instance);
		appsLabel.setText(R.string.applications);
		appsLabel.setSingleLine(true);
		appsLabel.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		appsLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		appsLabel.setGravity(Gravity.CENTER);
		appsLabel.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		LinearLayout.LayoutParams appsLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The label height equals the button size so it lines up with the icon buttons.
		// applyTextScaling multiplies it by the scale.
		appsLabelParams.height = instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size);
		// Returns true for every hover event, so the label consumes them after swapping the
		// border.
		appsLabel.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					appsLabel.setBackground(shapeOver);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
					appsLabel.setBackground(shapeOut);
					break;
				default:
					break;
				}
				return true;
			}
		});

		menuButton = new ThemedButton(instance);
		menuButton.setText(R.string.icon_menu);
		View.OnClickListener menuButtonOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the text label and the icon button open the app list through AppManager.
				AppManager.openApp(AppListViewer.class);
			}
		};
		appsLabel.setOnClickListener(menuButtonOnClickListener);
		appsLabel.setLayoutParams(appsLabelParams);
		menuButton.setOnClickListener(menuButtonOnClickListener);

		// The rotation is read once, while building. ROTATION_90 and ROTATION_270 are a quarter
		// turn from the display's natural orientation and get the text label and a long clock; the
		// other rotations get the icon button and a short clock. A later rotation does not rebuild
		// this choice, because onConfigurationChanged only rescales.
		int rotation = ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			leftStatusGroup.addView(appsLabel, 0, appsLabelParams);
		} else {
			leftStatusGroup.addView(menuButton, 0);
		}

		clock = new TextClock(instance);
		clock.setSingleLine(true);
		clock.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		clock.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		clock.setGravity(Gravity.CENTER_VERTICAL);
		clock.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			// Both formats get the same pattern, so the 24-hour system setting does not change the
			// output: day, short month name and two-digit year, then 12-hour time with an AM/PM
			// marker.
			clock.setFormat12Hour("d MMM yy - h:mm a");
			clock.setFormat24Hour("d MMM yy - h:mm a");
		} else {
			clock.setFormat12Hour("h:mm a");
			clock.setFormat24Hour("h:mm a");
		}
		// Height is one button size. Centered on rootWindow, the clock overlays the status bar's
		// middle column instead of living inside the grid.
		RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));
		clockParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootWindow.addView(clock, clockParams);

		rightStatusGroup = new LinearLayout(instance);
		rightStatusGroup.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		rightStatusGroup.setOrientation(LinearLayout.HORIZONTAL);
		GridLayout.LayoutParams rightStatusGroupParams = new GridLayout.LayoutParams();
		rightStatusGroupParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
		rightStatusGroupParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
		// Column 2, the right cell. Each button below is inserted at index 0, so the group ends up
		// in reverse creation order, left to right: bluetooth, volume, wifi, battery, config.
		rightStatusGroupParams.columnSpec = GridLayout.spec(2, 1, GridLayout.FILL);
		rightStatusGroupParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
		statusBar.addView(rightStatusGroup, rightStatusGroupParams);

		configButton = new ThemedButton(instance);
		configButton.setText(R.string.icon_config);
		configButton.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		configButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		rightStatusGroup.addView(configButton, 0);
		configButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfigMenu();
			}
		});

		batteryButton = new ThemedButton(instance);
		batteryButton.setText(R.string.icon_battery_4);
		batteryButton.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		batteryButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		batteryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
				if (intent != null)
					startActivity(intent);
			}
		});
		ViewGroup.LayoutParams batteryLayoutParams = batteryButton.getLayoutParams();
		// Copies the button's current params into LinearLayout params so that margins can be set:
		// one menu spacing left and right, none above or below.
		LinearLayout.LayoutParams batteryParams = new LinearLayout.LayoutParams(batteryLayoutParams);
		batteryParams.setMargins(instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0,
				instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0);
		rightStatusGroup.addView(batteryButton, 0, batteryParams);

		wifiButton = new ThemedButton(instance);
		wifiButton.setText(R.string.icon_wifi_off);
		wifiButton.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		wifiButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		wifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				if (intent != null)
					startActivity(intent);
			}
		});
		LinearLayout.LayoutParams wifiParamsNew = new LinearLayout.LayoutParams(wifiButton.getLayoutParams());
		wifiParamsNew.setMargins(instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0,
				instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0);
		rightStatusGroup.addView(wifiButton, 0, wifiParamsNew);

		volumeButton = new ThemedButton(instance);
		volumeButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		volumeButton.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		// Held final so the popup listeners created on each click can reach the same AudioManager.
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Sets the volume icon from the current music volume. It must run after volumeButton is
		// assigned, because onStatus writes to that field.
		onStatus(1);
		ViewGroup.LayoutParams volumeParams = volumeButton.getLayoutParams();
		LinearLayout.LayoutParams volumeParamsNew = new LinearLayout.LayoutParams(volumeParams);
		volumeParamsNew.setMargins(instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0,
				instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0);
		rightStatusGroup.addView(volumeButton, 0, volumeParamsNew);
		volumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built fresh on each click: a mute button above a vertical seek bar
				// whose range is 0 to the music stream maximum, starting at the current level.
				LinearLayout volumeBox = new LinearLayout(instance);
				volumeBox.setOrientation(LinearLayout.VERTICAL);
				volumeBox.setBackgroundColor(Color.WHITE);
				final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				final int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				final ThemedButton muteButton = new ThemedButton(instance);
				muteButton.setText(R.string.icon_mute);
				volumeBox.addView(muteButton, 0);
				final VerticalSeekBar volumeSeekBar = new VerticalSeekBar(instance);
				volumeSeekBar.setMax(maxVolume);
				volumeSeekBar.setProgress(curVolume);
				volumeSeekBar.setPadding(instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0,
						instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0);
				ShapeDrawable shape = new ShapeDrawable(new OvalShape());
				// The seek bar thumb is an oval of half the button size in both dimensions.
				shape.setIntrinsicHeight(instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) / 2);
				shape.setIntrinsicWidth(instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) / 2);
				volumeSeekBar.setThumb(shape);
				volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Runs for user moves and for setProgress calls from code. It sets the
						// music volume with a feedback sound, enables mute only above zero and
						// refreshes the status icon through onStatus(1).
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
						muteButton.setEnabled(progress > 0);
						onStatus(1);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				muteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets the stream to 0 directly. setProgress(0) then fires
						// onProgressChanged if the bar was not already at 0, which writes 0 again
						// and refreshes the icon.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
						volumeSeekBar.setProgress(0);
						v.setEnabled(false);
						volumeButton.setText(R.string.icon_volume_off);
					}
				});
				// The bar is one button wide and 150 raw pixels tall, placed below the mute button
				// at index 1.
				volumeBox.addView(volumeSeekBar, 1,
						new LinearLayout.MarginLayoutParams(instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size), 150));
				// The popup wraps its content and is anchored just below the volume button. The
				// outside-touchable flag together with a background lets a touch outside dismiss
				// it.
				PopupWindow volPopup = new PopupWindow(volumeBox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				volPopup.setOutsideTouchable(true);
				volPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				volPopup.showAsDropDown(volumeButton, 0, 0);
			}
		});

		bluetoothButton = new ThemedButton(instance);
		bluetoothButton.setText(R.string.icon_bluetooth);
		bluetoothButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
		bluetoothButton.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size));
		bluetoothButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				if (intent != null)
					startActivity(intent);
			}
		});
		ViewGroup.LayoutParams bluetoothParams = bluetoothButton.getLayoutParams();
		LinearLayout.LayoutParams bluetoothParamsNew = new LinearLayout.LayoutParams(bluetoothParams);
		bluetoothParamsNew.setMargins(instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0,
				instance.getResources().getDimensionPixelSize(R.dimen.leena_menu_spacing), 0);
		rightStatusGroup.addView(bluetoothButton, 0, bluetoothParamsNew);

		// Hide bluetooth button if the device has no bluetooth or it is disabled
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth. Visibility is decided once
		// here, so turning Bluetooth on later does not bring the button back through this code.
		if (bluetoothAdapter == null) {
			bluetoothButton.setVisibility(View.GONE);
		} else if (!bluetoothAdapter.isEnabled()) {
			bluetoothButton.setVisibility(View.GONE);
		}

		desktopView = new AppGridView(this);
		RelativeLayout.LayoutParams desktopViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// BELOW and ABOVE resolve through the ids set on the status bar and dock above, so the
		// grid fills the space between them.
		desktopViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		desktopViewParams.addRule(RelativeLayout.BELOW, R.id.appStatusBar);
		desktopViewParams.addRule(RelativeLayout.ABOVE, R.id.appLauncherBar);
		desktopView.setFocusable(false);
		// Starts hidden and unfocusable. setDesktopIconsVisible decides its visibility during
		// onCreate.
		desktopView.setVisibility(View.INVISIBLE);
		rootWindow.addView(desktopView, desktopViewParams);
	}

	/**
	 * Clock and trash share the top-center position, so exactly one of them is visible after each
	 * call. Because the method is static, it can be called from other classes, but only after
	 * buildUi has created both views.
	 */
	public static void setTrashVisible(boolean visible) {
		if (visible) {
			clock.setVisibility(View.INVISIBLE);
			trashButton.setVisibility(View.VISIBLE);
		} else {
			trashButton.setVisibility(View.INVISIBLE);
			clock.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new popup menu on each call. Padding on all four sides is the default spacing times
	 * the stored scale, truncated; for example, 8 px at 1.25 gives 10 px. The rows are wrapped in
	 * a ScrollView so a long list can scroll.
	 */
	public final void showConfigMenu() {
		GridLayout configMenu = new GridLayout(this);
		configMenu.setColumnCount(1);
		configMenu.setBackgroundColor(Color.WHITE);
		configMenu.setPadding(
				(int) (getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * (double) prefs.getFloat("TEXTSIZE_SCALING",
						defaultTextScaling)),
				(int) (getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * (double) prefs.getFloat("TEXTSIZE_SCALING",
						defaultTextScaling)),
				(int) (getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * (double) prefs.getFloat("TEXTSIZE_SCALING",
						defaultTextScaling)),
				(int) (getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * (double) prefs.getFloat("TEXTSIZE_SCALING",
						defaultTextScaling)));
		ScrollView scroll = new ScrollView(instance);
		scroll.addView(configMenu);
		// Final so that each row's listener can dismiss the popup before it acts.
		final PopupWindow popup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		HomeButtonRow androidSettingsRow = new HomeButtonRow(instance);
		androidSettingsRow.setText(instance.getResources().getString(R.string.config_android_settings));
		androidSettingsRow.setIcon(R.string.icon_settings);
		androidSettingsRow.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
		androidSettingsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent;
				intent = new Intent(Settings.ACTION_SETTINGS);
				// The system settings screen starts in a new task, with request code 0.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 0);
			}
		});
		configMenu.addView(androidSettingsRow);

		ImageView separator = new ImageView(this);
		configMenu.addView(separator);

		configMenu.addView(SettingsPanel.getSettingsControl());

		final HomeButtonRow shopRow = new HomeButtonRow(instance);
		shopRow.setText(instance.getResources().getString(R.string.shop_title));
		shopRow.setIcon(R.string.icon_shopping_cart);
		shopRow.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
		shopRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				ShopDialog shopDialog = new ShopDialog("Test");
				AppManager.showDialogSized(null, shopDialog, true);
			}
		});
		// The shop row is added only when DEVELOPER_MODE is true.
		if (prefs.getBoolean("DEVELOPER_MODE", false))
			configMenu.addView(shopRow);

		HomeButtonRow feedbackRow = new HomeButtonRow(instance);
		feedbackRow.setText(instance.getResources().getString(R.string.config_feedback));
		feedbackRow.setIcon(R.string.icon_feedback);
		feedbackRow.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
		feedbackRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Opens the web viewer with the feedback resource key passed through AppManager.
				AppManager.openAppWithResource(WebViewer.class, "LEENA_APP_FEEDBACK");
			}
		});
		configMenu.addView(feedbackRow);

		HomeButtonRow aboutRow = new HomeButtonRow(instance);
		aboutRow.setText(instance.getResources().getString(R.string.config_about));
		aboutRow.setIcon(R.string.icon_info);
		aboutRow.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
		aboutRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				AppManager.openApp(AboutWindow.class);
			}
		});
		configMenu.addView(aboutRow);

		HomeButtonRow powerOffRow = new HomeButtonRow(instance);
		powerOffRow.setText(instance.getResources().getString(R.string.config_power_off));
		powerOffRow.setIcon(R.string.icon_power_off);
		powerOffRow.setScaleFactor(prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
		powerOffRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Power off does not end the process directly; confirmExit asks first.
				confirmExit();
			}
		});
		configMenu.addView(powerOffRow);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Anchored below the config button, shifted 5 px right.
		popup.showAsDropDown(configButton, 5, 0);
	}

	/**
	 * Scales fonts on launcher GUI
	 *
	 * @param scale
	 */
	public final void applyTextScaling(float scale) {
		// Every size is recomputed from the base resource dimensions times scale, never from the
		// current size, so repeated calls do not compound. For example, a base of 20 px at 1.5
		// gives 30 px however many times it runs. AppManager rescales the open apps first, then
		// the status widgets, cursor, desktop, trash, label, clock and dock follow, and the scale
		// is stored last.
		Log.v(getClass().getSimpleName(), "setTextScaling(): Set scale factor to " + scale);

		AppManager.setScaleFactorForAll(scale);

		batteryButton.setScaleFactor(scale);
		// Setting the view's own params again requests a layout pass after the size change.
		batteryButton.setLayoutParams(batteryButton.getLayoutParams());

		wifiButton.setScaleFactor(scale);
		bluetoothButton.setScaleFactor(scale);
		volumeButton.setScaleFactor(scale);
		configButton.setScaleFactor(scale);

		touchTracker.setScaleFactor(scale);

		desktopView.setScaleFactor(scale);

		trashButton.setScaleFactor(scale * 1.25f);

		menuButton.setScaleFactor(scale);
		// Label text and height follow the scale. Horizontal padding is one default spacing times
		// scale, truncated.
		appsLabel.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size) * scale);
		LinearLayout.LayoutParams appsLabelParams = (LinearLayout.LayoutParams) appsLabel.getLayoutParams();
		appsLabelParams.height = (int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * scale);
		appsLabel.setLayoutParams(appsLabelParams);
		appsLabel.setPadding((int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * scale), 0,
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * scale), 0);

		clock.setTextSize(instance.getResources().getDimension(R.dimen.leena_text_font_size) * scale);
		clock.setPadding((int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * scale), 0,
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * scale), 0);
		// New clock params replace the ones from buildUi: one button size times scale tall, still
		// centered at the top.
		RelativeLayout.LayoutParams clockParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				(int) (instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * scale));
		clockParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		clock.setLayoutParams(clockParams);

		launcherBar.setScaleFactor(scale);
		// These params replace the dock layout from buildUi: WRAP_CONTENT width, one spacing unit
		// on the left, top and right, no bottom margin, still bottom-centered.
		RelativeLayout.LayoutParams launcherBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		launcherBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		launcherBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		launcherBarParams.setMargins(getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 1,
				getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 1, getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) * 1,
				0);
		launcherBar.setLayoutParams(launcherBarParams);

		// Setting the same params again forces the status bar to measure again with the resized
		// children.
		statusBar.setLayoutParams(statusBar.getLayoutParams());
		GridLayout.LayoutParams leftStatusGroupParams = new GridLayout.LayoutParams();
		leftStatusGroupParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
		leftStatusGroupParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
		leftStatusGroupParams.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		leftStatusGroupParams.columnSpec = GridLayout.spec(0, 1, GridLayout.FILL);
		leftStatusGroupParams.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
		leftStatusGroup.setLayoutParams(leftStatusGroupParams);
		// Divider padding grows with the scale; for example, 1.0 gives 200 px and 0.75 gives 150
		// px.
		leftStatusGroup.setDividerPadding((int) (200 * scale));
		rightStatusGroup.setLayoutParams(rightStatusGroup.getLayoutParams());

		statusBar.setLayoutParams(statusBar.getLayoutParams());

		desktopView.setScaleFactor(scale);
		// Extra width is shared evenly as spacing between the columns. The params below repeat the
		// rules from buildUi so the grid stays between the status bar and the dock.
		desktopView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		RelativeLayout.LayoutParams desktopViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		desktopViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		desktopViewParams.addRule(RelativeLayout.BELOW, R.id.appStatusBar);
		desktopViewParams.addRule(RelativeLayout.ABOVE, R.id.appLauncherBar);
		desktopView.setLayoutParams(desktopViewParams);

		// commit writes synchronously, so the next read of TEXTSIZE_SCALING, such as the one in
		// onConfigurationChanged, sees the new scale.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("TEXTSIZE_SCALING", scale);
		editor.commit();
	}

	/**
	 * Updates the status bar according to current status. Called when status
	 * has changed
	 * 
	 * @param refreshReason
	 */
	@Override
	public void onStatus(int refreshReason) {
		// 1 - volume
		switch (refreshReason) {
		// Reason 1 is the only one handled; any other value does nothing. The thresholds use
		// integer halving. For a maximum of 15, half is 7: a level of 8 to 15 shows volume up, 1
		// to 7 volume down, and 0 volume off.
		case 1:
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (curVolume > maxVolume / 2) {
				volumeButton.setText(R.string.icon_volume_up);
			} else if (curVolume <= maxVolume / 2 && curVolume > 0) {
				volumeButton.setText(R.string.icon_volume_down);
			} else {
				volumeButton.setText(R.string.icon_volume_off);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Displays or hides desktop icons
	 *
	 * @param visible
	 */
	public final void setDesktopIconsVisible(boolean visible) {
		// Only for professional launcher
		if (visible && "de.calrimex.leena".equals("de.calrimex.leena.prof"))
			desktopView.setVisibility(View.VISIBLE);
		else
			desktopView.setVisibility(View.INVISIBLE);

		// Stores the requested value, not the resulting visibility of the grid.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_DESKTOP_ICONS_VISIBLE", visible);
		editor.commit();
	}

	/**
	 * Called to show confirmation before a user closes Leena app launcher
	 * application.
	 */
	public void confirmExit() {

		// If Leena is configured as default launcher, reset the home launcher
		// before closing Leena
		if (AppManager.isDefaultLauncher()) {
			// When this app is the default home screen, a "true" answer also clears that role
			// through AppManager before the process ends with System.exit(0). Because the process
			// ends at once, Activity callbacks such as onDestroy do not run.
			AppManager.showDialog(null, new ConfirmDialog2(instance.getString(R.string.dialog_app_exit_launcher_title),
					instance.getString(R.string.dialog_app_exit_Launcher_desc)) {
				@Override
				public void onClose() {
					// An empty value changes nothing. Any non-empty answer clears exitRequested,
					// and only "true", in any letter case and after trimming, ends the process.
					String val = getValue().trim();
					if (val.length() > 0) {
						exitRequested = false;
						if (val.equalsIgnoreCase("true")) {
							Log.v(getClass().getSimpleName(), "Will reset home laucher");
							AppManager.clearDefaultLauncher();
							Log.v(getClass().getSimpleName(), "Will exit app");
							System.exit(0);
						}
					}
				}
			});

		} else {
			// Otherwise output a simple question to close Leena
			AppManager.showDialog(null, new ConfirmDialog2(instance.getString(R.string.dialog_app_exit_title), instance.getString(R.string.dialog_app_exit_desc)) {
				@Override
				public void onClose() {
					// Same value rules as the branch above, without clearing the default launcher.
					String val = getValue().trim();
					if (val.length() > 0) {
						exitRequested = false;
						if (val.equalsIgnoreCase("true")) {
							Log.v(getClass().getSimpleName(), "Will exit app");
							System.exit(0);
						}
					}
				}
			});
		}
	}

	/**
	 * Displays or hides the logo
	 *
	 * @param visible
	 */
	public final void setLogoVisible(boolean visible) {
		// INVISIBLE keeps the logo's space in the layout; the choice is stored under
		// STATUSBAR_SHOW_LOGO.
		if (visible)
			logoText.setVisibility(View.VISIBLE);
		else
			logoText.setVisibility(View.INVISIBLE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_SHOW_LOGO", visible);
		editor.commit();
	}

	/**
	 * Updates screen rotation. Activates auto rotation to landscape and
	 * portrait or fixes landscape orientation
	 * 
	 * @param autoRotate
	 *            defines whether to set auto rotation or not
	 */
	public final void setScreenRotation(boolean autoRotate) {
		// false locks the screen to landscape; true lets the orientation sensor choose. onStart
		// calls this on each start with the stored value.
		if (!autoRotate) {
			instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SCREEN_ROTATION", autoRotate);
		editor.commit();
	}

	/**
	 * Sets background of status bar according to the user settings
	 *
	 * @param backgroundVisible
	 */
	public final void setStatusBarBackground(boolean backgroundVisible) {
		// A visible background takes the dark tint when STATUSBAR_DARK_FONT is set and the light
		// tint otherwise; a hidden one is transparent. onCreate calls this after setDarkFont, so
		// its result decides the final status bar color.
		if (backgroundVisible)
			if (prefs.getBoolean("STATUSBAR_DARK_FONT", false)) {
				statusBar.setBackgroundColor(darkBackgroundColor);
			} else
				statusBar.setBackgroundColor(lightBackgroundColor);
		else
			statusBar.setBackgroundColor(Color.TRANSPARENT);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_BG_VISIBLE", backgroundVisible);
		editor.commit();
	}

	/**
	 * Captures an key event
	 *
	 * @return true if event was processed, false if event wasn't or shouldn't
	 *         be processed at this place
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_DOWN sets the shared modifier flag and any other action clears it. Left and right
		// keys share one flag, so releasing either one clears it even if the other is still held.
		if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				ClipboardChangeListener.ctrlPressed = true;
			else
				ClipboardChangeListener.ctrlPressed = false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				ClipboardChangeListener.shiftPressed = true;
			else
				ClipboardChangeListener.shiftPressed = false;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_ALT_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				ClipboardChangeListener.altPressed = true;
			else
				ClipboardChangeListener.altPressed = false;
		}
		// Only observes the modifiers; every key event still goes through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch event is logged and moves the cursor view to the event position in window
		// coordinates before normal dispatch, so the cursor follows all touches, consumed or not.
		Log.d(MainActivity.class.getSimpleName(), "onTouchEvent(): x=" + (int) ev.getX() + " y=" + (int) ev.getY());
		touchTracker.setPosition((int) ev.getX(), (int) ev.getY());
		return super.dispatchTouchEvent(ev);
	}

	public final void setMirrorScreen(boolean mirror) {
		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

		// A view can have only one parent, and addView on a view that already has one throws.
		// Removing rootWindow and any trackpad first lets this method run many times, as it does
		// on display add or remove and in onRestart.
		ViewGroup parentView = (ViewGroup) rootWindow.getParent();
		if (parentView != null)
			parentView.removeView(rootWindow);

		// The trackpad is found by id and removed from whatever parent holds it.
		ViewGroup trackPad = (ViewGroup) findViewById(R.id.trackPad);
		if (trackPad != null) {
			ViewGroup parent = (ViewGroup) trackPad.getParent();
			if (parent != null)
				parent.removeView(findViewById(R.id.trackPad));
		}

		// In the professional launcher with developer mode enabled and mirroring
		// disabled, show the content on a presentation display
		if ("de.calrimex.leena".equals("de.calrimex.leena.prof") && !mirror && presentationDisplays.length > 0 && MainActivity.prefs.getBoolean("DEVELOPER_MODE", false)) {

			// Show a secondary screen
			final Display display = presentationDisplays[0];
			SecondaryDisplayPresentation presentation = new SecondaryDisplayPresentation(this, display, rootWindow);
			presentation.show();

			// And install a trackpad on laptop screen
			View view = getLayoutInflater().inflate(R.layout.trackpad, null);
			contentContainer.addView(view);

			Button trackpadButtonMain = (Button) findViewById(R.id.trackpadButtonMain);
			trackpadButtonMain.setTypeface(textTypeface);

			logoText.setTextSize(instance.getResources().getDimension(R.dimen.leena_greeter_font_size));

			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					return false;
				}
			});
		} else {
			// ... otherwise put the wallpaper and whole content on single
			// screen
			contentContainer.addView(rootWindow);
		}

		// Stores the requested mirror flag, which onCreate, onRestart and the display listener
		// read back.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_MIRROR_SCREEN", mirror);
		editor.commit();
	}

	/**
	 * Sets background of quick launcher bar according to the user settings
	 *
	 * @param backgroundVisible
	 */
	public final void setQuickLauncherBackground(boolean backgroundVisible) {
		// Same tint rules as setStatusBarBackground, applied to the dock through
		// setLauncherBarColor.
		if (backgroundVisible)
			if (prefs.getBoolean("STATUSBAR_DARK_FONT", false))
				setLauncherBarColor(MainActivity.darkBackgroundColor);
			else
				setLauncherBarColor(MainActivity.lightBackgroundColor);
		else
			setLauncherBarColor(Color.TRANSPARENT);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("QUICKLAUNCHER_BG_VISIBLE", backgroundVisible);
		editor.commit();
	}

	public final void setSystemWallpaper(boolean systemWallpaper) {
		Log.v(MainActivity.class.getSimpleName(), "onChange(): STATUSBAR_SYSTEM_WALLPAPER=" + systemWallpaper);
		// The value is committed before updateWallpaper runs, so the new setting is already stored
		// when the refresh starts.
		SharedPreferences.Editor editor = MainActivity.prefs.edit();
		editor.putBoolean("STATUSBAR_SYSTEM_WALLPAPER", systemWallpaper);
		editor.commit();
		LBroadcastReceiver.updateWallpaper();
	}

	public final void setAutoLock(boolean autoOff) {
		// true adds FLAG_KEEP_SCREEN_ON and acquires a partial wake lock, which keeps the CPU
		// running; false clears the flag and releases any held lock. onStart applies the stored
		// value with a default of true, and onStop releases the lock regardless of the setting.
		if (autoOff) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "stay awake lock");
			wakeLock.acquire();
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_AUTO_LOCK", autoOff);
		editor.apply();
		editor.commit();
	}

	public final void setAnimate(boolean animate) {
		// Only stores the flag; nothing here changes the UI.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_ANIMATE", animate);
		editor.apply();
		editor.commit();
	}

	/**
	 * Changes dark/light color pallete of status bar to make fonts readable
	 * 
	 * @param darkFontColor
	 *            defines whether font color is dark or light
	 */
	public final void setDarkFont(boolean darkFontColor) {
		// Recolors all eight status widgets. The background tints are repainted only where the
		// stored flags, with a default of true, say the background is shown. The method then asks
		// LBroadcastReceiver to refresh the battery status and reloads the desktop grid items.
		if (darkFontColor) {
			batteryButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			wifiButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			bluetoothButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			volumeButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			configButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			clock.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			appsLabel.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			menuButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground_dark));
			if (prefs.getBoolean("QUICKLAUNCHER_BG_VISIBLE", true))
				setLauncherBarColor(MainActivity.darkBackgroundColor);
			if (prefs.getBoolean("STATUSBAR_BG_VISIBLE", true))
				statusBar.setBackgroundColor(darkBackgroundColor);

		} else {
			batteryButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			wifiButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			bluetoothButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			volumeButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			configButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			clock.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			appsLabel.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			menuButton.setTextColor(ContextCompat.getColor(instance, R.color.leena_statusbar_foreground));
			if (prefs.getBoolean("QUICKLAUNCHER_BG_VISIBLE", true))
				setLauncherBarColor(MainActivity.lightBackgroundColor);
			if (prefs.getBoolean("STATUSBAR_BG_VISIBLE", true))
				statusBar.setBackgroundColor(lightBackgroundColor);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("STATUSBAR_DARK_FONT", darkFontColor);
		editor.apply();
		editor.commit();

		LBroadcastReceiver.updateBatteryStatus();
		desktopView.loadItems();
	}

	/**
	 * Is called when user presses back button
	 */
	@Override
	public void onBackPressed() {
		// A back press is handled in this order. An open app drawer is closed first. Otherwise
		// open dialogs block with a toast. Otherwise the first press closes the top app and arms
		// exitPending for 2000 ms, and a second press within that window sets exitRequested and
		// calls confirmExit. The drawer and dialog branches never arm the exit.
		Log.d(TAG, "onBackPressed(): Currently dialogs are visible (" + AppManager.hasOpenDialogs() + ")");
		// If a dialog is shown, inform user that he has to close it before he
		// can proceed
		if (AppDrawer.appDrawerShown) {
			AppDrawer.setAppDrawerShown(false);
		} else if (AppManager.hasOpenDialogs()) {
			Toast.makeText(this, "There are still dialogs open", Toast.LENGTH_SHORT).show();
		}
		// Otherwise give the user either a chance to cancel, or individually
		// proceed
		else {
			if (exitPending) {
				exitRequested = true;
				confirmExit();
			} else {
				Log.v(getClass().getSimpleName(), "Will close top app");

				if (!AppManager.hasOpenDialogs() && AppManager.getRunningApps().size() > 0) {
					FloatingWindow topWindow = AppManager.getTopApp();
					// Returning here also skips arming exitPending, so that press does not count
					// toward the exit.
					if (topWindow == null)
						return;
					// Ensure that top window is not currently being loaded
					if (!topWindow.isLoading())
						AppManager.closeTopApp();
				}
			}

			// Set a delayed task to remove back button pressed state after 2
			// seconds
			exitPending = true;
			// The Handler is created on the UI thread and posts to its looper, so the reset of
			// exitPending runs on the main thread after 2 seconds.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// With CHANGE_UI_ONROTATE set, landscape saves the current scale to AUTOSCALE_ON_ROTATE
		// and applies the smallest factor, and portrait applies the saved value again. For
		// example, with the user at 1.5, landscape stores 1.5 and applies scaleFactors[0], and
		// portrait reads 1.5 back.
		super.onConfigurationChanged(newConfig);

		// With auto size on rotate off, a rotation keeps the scaling
		if (!prefs.getBoolean("CHANGE_UI_ONROTATE", false))
			return;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(getClass().getSimpleName(), "onConfigurationChanged(): Landscape orientation");

			// ...store current text scaling and use the smallest scaling in landscape orientation
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("AUTOSCALE_ON_ROTATE", prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
			editor.commit();

			applyTextScaling(ScalingSegmentedSelector.scaleFactors[0]);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(getClass().getSimpleName(), "onConfigurationChanged(): Portrait orientation");

			// ...switch orientation back to portrait orientation to normal GUI scaling
			float normalScaling = prefs.getFloat("AUTOSCALE_ON_ROTATE", prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
			applyTextScaling(normalScaling);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. instance, prefs and the typefaces must exist before buildUi, which
		// uses all three. setContentView must run before setMirrorScreen, which looks up views by
		// id and adds rootWindow to contentContainer.
		super.onCreate(savedInstanceState);

		// Singleton instance
		instance = this;

		// prefs must be loaded before buildUi(), which reads TEXTSIZE_SCALING.
		prefs = getApplicationContext().getSharedPreferences("LEENA_OPTIONS", MODE_PRIVATE);

		// Initialize font
		textTypeface = Typeface.createFromAsset(getAssets(), "cookies&milk-regular.ttf");
		iconTypeface = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		// In developer mode, set up custom crash handler
		if (prefs.getBoolean("DEVELOPER_MODE", false)) {
			// In developer mode, uncaught exceptions on all threads go to CrashReportHandler.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
		}

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		Log.i(TAG, "memClass:" + activityManager.getMemoryClass());
		Log.i(TAG, "savedInstanceState: isNull=" + (savedInstanceState == null));

		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Sticky immersive flags hide the status and navigation bars. The listener below sets them
		// again whenever the fullscreen bit is cleared, for example after the user swipes the bars
		// into view.
		getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
		final View decorView = getWindow().getDecorView();
		// Hide system bars again once they become visible
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					decorView.setSystemUiVisibility(systemUiFlags);
				}
			}
		});

		// Initialize text scaling
		ScalingSegmentedSelector.initScalingFactors();

		// Compute default app size
		AppManager.setDefaultAppSizeFromDisplay();

		// Initialize default preferences
		AppManager.initDefaultAppPreferences(this);

		buildUi();

		// Hover events are intercepted only to move the cursor view. Returning false lets them
		// continue to the children.
		contentContainer = new LinearLayout(instance) {
			@Override
			public boolean onInterceptHoverEvent(MotionEvent event) {
				touchTracker.setPosition((int) event.getX(), (int) event.getY());
				return false;
			}
		};
		contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		instance.setContentView(contentContainer);

		// Attach the UI to this screen or to a presentation display
		setMirrorScreen(prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));

		// On application startup listen on changes of volume and for instance
		// update the volume button respectively
		settingsObserver = new WallpaperVolumeObserver(this, new Handler(), this);
		// Observes all of Settings.System, descendants included, so any system setting change
		// reaches the observer.
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The same static listener is removed in onDestroy.
		clipboard.addPrimaryClipChangedListener(clipboardListener);

		// A display being added or removed attaches the UI again according to the stored mirror
		// flag; changes to a display are only logged. With a null handler, callbacks run on the
		// calling thread's looper, here the main thread.
		displayListener = new DisplayManager.DisplayListener() {
			@Override
			public void onDisplayAdded(int displayId) {
				Log.d(DisplayManager.DisplayListener.class.getSimpleName(), "onDisplayAdded(): Added display id=" + displayId);
				setMirrorScreen(MainActivity.prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
			}

			@Override
			public void onDisplayChanged(int displayId) {
				Log.d(DisplayManager.DisplayListener.class.getSimpleName(), "onDisplayChanged(): Changed display id=" + displayId);
			}

			@Override
			public void onDisplayRemoved(int displayId) {
				Log.d(DisplayManager.DisplayListener.class.getSimpleName(), "onDisplayRemoved(): Removed display id=" + displayId);
				setMirrorScreen(MainActivity.prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
			}
		};
		((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(displayListener, null);

		if ("de.calrimex.leena".equals("de.calrimex.leena.prof")) {
			setDarkFont(prefs.getBoolean("STATUSBAR_DARK_FONT", true));
			setLogoVisible(prefs.getBoolean("STATUSBAR_SHOW_LOGO", false));
			setScreenRotation(prefs.getBoolean("SCREEN_ROTATION", true));
			setQuickLauncherBackground(prefs.getBoolean("QUICKLAUNCHER_BG_VISIBLE", true));
			setDesktopIconsVisible(prefs.getBoolean("STATUSBAR_DESKTOP_ICONS_VISIBLE", true));
		} else {
			setDarkFont(prefs.getBoolean("STATUSBAR_DARK_FONT", false));
			setLogoVisible(prefs.getBoolean("STATUSBAR_SHOW_LOGO", true));
			setScreenRotation(prefs.getBoolean("SCREEN_ROTATION", false));
			setQuickLauncherBackground(prefs.getBoolean("QUICKLAUNCHER_BG_VISIBLE", false));
			setDesktopIconsVisible(prefs.getBoolean("STATUSBAR_DESKTOP_ICONS_VISIBLE", false));
		}

		// Runs after setDarkFont, so it decides the final status bar background color.
		setStatusBarBackground(prefs.getBoolean("STATUSBAR_BG_VISIBLE", false));

		// If app starts in landscape orientation with UI change on rotation enabled ...
		int rotation = ((WindowManager) instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Starting in a quarter-turn rotation with CHANGE_UI_ONROTATE set repeats the landscape
		// step of onConfigurationChanged. Otherwise AUTOSCALE_ON_ROTATE is applied, with
		// TEXTSIZE_SCALING and then the default as fallbacks, so a stored AUTOSCALE_ON_ROTATE
		// takes precedence at startup.
		if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && prefs.getBoolean("CHANGE_UI_ONROTATE", false)) {

			// ...store current text scaling to apply when app switches back to portrait view
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("AUTOSCALE_ON_ROTATE", prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling));
			editor.commit();

			// ...and enable scaling in landscape orientation
			applyTextScaling(ScalingSegmentedSelector.scaleFactors[0]);
		} else {
			// Otherwise restore the user defined scaling factor
			applyTextScaling(prefs.getFloat("AUTOSCALE_ON_ROTATE", prefs.getFloat("TEXTSIZE_SCALING", defaultTextScaling)));
		}

		// Register CrashReportHandler
		CrashReportHandler.install();

		// Restore saved state of application to bundle
		if (savedInstanceState != null) {
			// Closes all open apps and dialogs, then reopens each app from the string arrays APP0
			// to APPn-1 that onSaveInstanceState wrote, in the same order.
			Log.i(TAG, "onRestoreInstanceState() Restoring previous state");
			int numOfApps = savedInstanceState.getInt("NUMOFAPPS", 0);
			AppManager.closeAllApps();
			AppManager.clearDialogs();

			Log.d(TAG, "onRestoreInstanceState() Restoring " + numOfApps + "apps");
			for (int i = 0; i < numOfApps; i++)
				AppManager.openAppFromBundle(savedInstanceState.getStringArray("APP" + i));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Apps are closed and the clipboard listener is removed. The settings observer and display
		// listener were already detached in onStop.
		AppManager.closeAllApps();
		((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
	}

	/**
	 * Captures an key event
	 *
	 * @param keyCode
	 * @param event
	 * @return true if event was processed, false if event wasn't or shouldn't
	 *         be processed at this place
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The || chain short-circuits, so the first handler that returns true stops it, and the
		// desktop grid gets the key last.
		FloatingWindow topApp = AppManager.getTopApp();
		// On some dialogs or applications key might already be processed: the dialog shown over
		// the top app (or over the screen when no app runs) gets the key first
		if (AppManager.getDialog(topApp) != null && AppManager.getDialog(topApp).onKeyDown(keyCode, event)
				|| topApp != null && topApp.onKeyDown(keyCode, event) || desktopView.onKeyDown(keyCode, event))
			return true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_ALT_LEFT:
			// Left Alt opens a switcher only if none is open and at least one app is running. The
			// key is consumed either way.
			if (tabSwitcher == null && AppManager.getRunningApps().size() >= 1) {
				tabSwitcher = new WindowSwitcher();
				AppManager.showDialog(null, tabSwitcher);
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// With Alt held, the arrow keys move the switcher selection and are consumed even when
			// no switcher exists. Without Alt they fall through to the default handling.
			if (event.isAltPressed()) {
				System.out.println("-> TABBED");
				if (tabSwitcher != null)
					tabSwitcher.selectNext();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (event.isAltPressed()) {
				System.out.println("-> TABBED");
				if (tabSwitcher != null)
					tabSwitcher.selectPrevious();
				return true;
			}
			break;

		// Close current opened application
		case KeyEvent.KEYCODE_F4:
			// Alt+F4 closes the top app. A plain F4 returns false without reaching the default
			// handling.
			if (event.isAltPressed()) {
				AppManager.closeApp(AppManager.getTopApp());
				return true;
			} else
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Captures an key up event
	 * 
	 * @param keyCode
	 * @param event
	 * @return true if event was processed, false if event wasn't or shouldn't
	 *         be processed at this place
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Releasing left Alt hides the switcher and brings its selected app to the front.
		// tabSwitcher is reset and the key consumed even when no switcher was open. Right Alt is
		// not handled here.
		case KeyEvent.KEYCODE_ALT_LEFT:
			System.out.println("ALT UP .... YES ....");
			if (tabSwitcher != null) {
				AppManager.hideDialog(tabSwitcher);
				AppManager.bringAppToFront(tabSwitcher.getSelected());
			}
			tabSwitcher = null;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pause all applications on application pause
		AppManager.pauseAllApps();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// permissions and grantResults are parallel arrays. Because System.exit does not return,
		// only the first granted storage write entry takes effect.
		for (int i = 0; i < permissions.length; i++) {
			if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				// Restart the application after write access has been granted
				Log.i(TAG, "Restarting application");
				Intent restartIntent = getIntent();
				// Restarts after storage access is granted. The launch intent is scheduled 1000 ms
				// ahead through AlarmManager and the process then exits. FLAG_CANCEL_CURRENT
				// replaces any earlier pending restart; FLAG_IMMUTABLE is required from API 31 on.
				PendingIntent pendingRestart = PendingIntent.getActivity(this, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingRestart);
				System.exit(0);
			}
		}
	}

	/*
	 * Handles restart of application
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Register intents and listeners in case that they were unregistered
		getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
		setMirrorScreen(prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
		if (displayListener != null)
			((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(displayListener, null);
	}

	/*
	 * Handles resume of application
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The system bars may have been shown while paused, so the immersive flags are set again
		// before the apps resume.
		getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
		AppManager.resumeAllApps();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Writes NUMOFAPPS and one string array per running app under APP0, APP1 and so on, in
		// running-app order. onCreate reads them back with the same keys.
		int numOfApps = AppManager.getRunningApps().size();
		Log.i(TAG, "onSaveInstanceState() Saving state of " + numOfApps + " apps");

		savedInstanceState.putInt("NUMOFAPPS", numOfApps);

		for (int i = 0; i < numOfApps; i++) {
			String[] bundle = AppManager.serializeApp(AppManager.getRunningApps().get(i));
			savedInstanceState.putStringArray("APP" + i, bundle);
		}
	}

	/**
	 * Perform initialization of application on startup
	 */
	@Override
	protected void onStart() {
		super.onStart();
		int permissionCheck = ContextCompat.checkSelfPermission(instance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Both storage permissions are requested on each start until write access is granted.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// One request with code 112 asks for both. The result handler does not check the code and
			// reacts only to a granted WRITE_EXTERNAL_STORAGE.
			ActivityCompat.requestPermissions(instance, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 112);
		}

		// The wake lock and screen-on flag are restored here because onStop releases them. The
		// stored rotation is applied again, and LBroadcastReceiver refreshes its status displays.
		setAutoLock(prefs.getBoolean("STATUSBAR_AUTO_LOCK", true));

		setScreenRotation(prefs.getBoolean("SCREEN_ROTATION", false));
		LBroadcastReceiver.refreshAll();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Remove wallpaper image
		wallpaperView.setImageDrawable(null);

		// Remove possible wake locks
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

		// Clear all listener registrations which might exist
		getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
		if (displayListener != null)
			((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags are set again each time the window regains focus, for example after
		// a popup or a dialog from another app closes.
		if (hasFocus)
			getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
	}
}
