/*
 * Keeps the launcher's status views in step with the system by writing into static views held on
 * MainActivity: the wifi and bluetooth icons, the battery icon and its color, the wallpaper image
 * and the installed app list. onReceive matches each incoming action string and calls the matching
 * static updater, and refreshAll calls all of them in turn. The wifi, battery, bluetooth and
 * wallpaper updaters return without effect while MainActivity.instance is null, so they draw only
 * once the activity and its buttons exist. Battery data is read fresh from the sticky battery
 * intent rather than from the intent that was received. Settings in MainActivity.prefs choose the
 * status font color, the wallpaper source and the mirror mode.
 */
package de.calrimex.leena;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class LBroadcastReceiver
  extends BroadcastReceiver
{
  /**
   * Redraws every status view in one pass. Each step does its own activity check, so the order
   * does not matter and a skipped step does not stop the ones after it.
   */
  public static void refreshAll()
  {
    updateWifiStatus();
    updateBluetoothStatus();
    updateBatteryStatus();
    updateWallpaper();
    refreshInstalledApps();
  }
  
  /**
   * Hands the work to AppManager without the MainActivity.instance check that the other updaters
   * make.
   */
  public static void refreshInstalledApps()
  {
    AppManager.refreshInstalledApps();
  }
  
  /**
   * Only TYPE_WIFI shows the on icon; a mobile connection or no active network shows the off icon.
   */
  public static void updateWifiStatus()
  {
    if (MainActivity.instance != null)
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.instance.getSystemService("connectivity");
      // If the connectivity service is unavailable, the wifi button keeps whatever text it already
      // had.
      if (connectivityManager != null)
      {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the off icon is set directly, without the log line that the typed
        // branches write.
        if (networkInfo != null)
        {
          boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
          if (isWifi)
          {
            MainActivity.wifiButton.setText(R.string.icon_wifi_on);
            Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Wifi status changed to <ON>");
          }
          else
          {
            MainActivity.wifiButton.setText(R.string.icon_wifi_off);
            Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Wifi status changed to <OFF>");
          }
        }
        else
        {
          MainActivity.wifiButton.setText(R.string.icon_wifi_off);
        }
      }
    }
  }
  
  /**
   * Picks one of five level icons by the charged fraction, then lets charging replace the icon
   * text and a full battery replace the text color. The base color comes from the dark-font
   * preference, and red is used only in the lowest band.
   */
  public static void updateBatteryStatus()
  {
    if (MainActivity.instance != null)
    {
      // Registering a null receiver only returns the current sticky BATTERY_CHANGED intent and
      // subscribes nothing, so this reads the present state whichever broadcast led here.
      Intent batteryIntent = MainActivity.instance.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
      if (batteryIntent != null)
      {
        int status = batteryIntent.getIntExtra("status", -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean acPlugged = batteryIntent.getIntExtra("plugged", -1) == BatteryManager.BATTERY_PLUGGED_AC;
        boolean full = status == BatteryManager.BATTERY_STATUS_FULL;
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        // Example: level 42 and scale 100 give 0.42, which lands in the 0.35 to 0.65 band and
        // shows icon_battery_2. If both extras are absent, -1 / -1 gives 1.0, which shows
        // icon_battery_4.
        float batteryLevel = (float) level / scale;
        // The base color is set before the level checks so that the red of the lowest band can
        // override it.
        if (MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT", false)) {
          MainActivity.batteryButton.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark));
        } else {
          MainActivity.batteryButton.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground));
        }
        double threshold = 0.05;
        String tag;
        // Each band includes its upper edge: exactly 0.05 gives the empty red icon, and exactly
        // 0.35 gives icon_battery_1.
        if (batteryLevel <= threshold)
        {
          MainActivity.batteryButton.setText(R.string.icon_battery_0);
          MainActivity.batteryButton.setTextColor(Color.RED);
          tag = LBroadcastReceiver.class.getSimpleName();
          Log.v(tag, "onReceive(): Battery status changed to <BELOW 5> = " + batteryLevel);
        }
        else
        {
          threshold = 0.35;
          if (batteryLevel <= threshold)
          {
            MainActivity.batteryButton.setText(R.string.icon_battery_1);
            tag = LBroadcastReceiver.class.getSimpleName();
            Log.v(tag, "onReceive(): Battery status changed to <BELOW 35> = " + batteryLevel);
          }
          else
          {
            threshold = 0.65;
            if (batteryLevel <= threshold)
            {
              MainActivity.batteryButton.setText(R.string.icon_battery_2);
              tag = LBroadcastReceiver.class.getSimpleName();
              Log.v(tag, "onReceive(): Battery status changed to <BELOW 65> = " + batteryLevel);
            }
            else
            {
              threshold = 0.9;
              if (batteryLevel <= threshold)
              {
                MainActivity.batteryButton.setText(R.string.icon_battery_3);
                Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Battery status changed to <BELOW 90> = " + batteryLevel);
              }
              else
              {
                threshold = 0.9;
                // Only values above 0.9 reach here, for example 0.95, which shows the fullest
                // icon.
                if (batteryLevel > threshold)
                {
                  MainActivity.batteryButton.setText(R.string.icon_battery_4);
                  Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Battery status changed to <ABOVE 90> = " + batteryLevel);
                }
              }
            }
          }
        }
        // Charging overwrites the level icon chosen above, so while charging the level still shows
        // through the red color at or below 5%.
        if (charging)
        {
          MainActivity.batteryButton.setText(R.string.icon_battery_charge);
          Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Battery status changed to <CHARGING>");
        }
        if (full) {
          // Green is set last so it wins over the earlier color.
          MainActivity.batteryButton.setTextColor(Color.GREEN);
        }
      }
    }
  }
  
  /**
   * The button is made visible only in STATE_ON. It is hidden when there is no adapter and in the
   * OFF and TURNING_OFF states.
   */
  public static void updateBluetoothStatus()
  {
    if (MainActivity.instance != null)
    {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      // A device without Bluetooth has no default adapter, so the button is hidden and the state
      // switch is skipped.
      if (bluetoothAdapter == null)
      {
        MainActivity.bluetoothButton.setVisibility(View.GONE);
        return;
      }
      // STATE_TURNING_ON leaves the button as it is.
      switch (bluetoothAdapter.getState())
      {
      case BluetoothAdapter.STATE_ON: 
        Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Bluetooth status changed to <ON>");
        if (MainActivity.bluetoothButton != null) {
          MainActivity.bluetoothButton.setVisibility(View.VISIBLE);
        }
        return;
      case BluetoothAdapter.STATE_OFF: 
        MainActivity.bluetoothButton.setVisibility(View.GONE);
        Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Bluetooth status changed to <OFF>");
        return;
      case BluetoothAdapter.STATE_TURNING_OFF: 
        Log.v(LBroadcastReceiver.class.getSimpleName(), "onReceive(): Bluetooth status changed to <OFF>");
        if (MainActivity.bluetoothButton != null) {
          MainActivity.bluetoothButton.setVisibility(View.GONE);
        }
        return;
      }
    }
  }
  
  /**
   * Loads a wallpaper bitmap, scales it so it covers the screen in both dimensions, and shows it
   * in wallpaperView. Below a 32 MB memory class it shows a flat color instead of any bitmap.
   */
  public static void updateWallpaper()
  {
    if (MainActivity.instance != null)
    {
      ActivityManager am = (ActivityManager)MainActivity.instance.getSystemService(Context.ACTIVITY_SERVICE);
      int memClass = am.getMemoryClass();
      Log.i("onPropertyChange", "memClass:" + memClass);
      // getMemoryClass reports the per-app heap limit in megabytes, and smaller heaps skip the
      // bitmap work entirely.
      if (memClass >= 32)
      {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MainActivity.instance);
        Log.i(MainActivity.class.getSimpleName(), "Use system wallpaper = " + MainActivity.prefs.getBoolean("STATUSBAR_SYSTEM_WALLPAPER", false));
        Bitmap wallpaperBitmap;
        // The system wallpaper is used only when the preference asks for it and getWallpaperInfo
        // is null, meaning no live wallpaper is set. Every other case uses the built-in
        // background_pro drawable.
        if ((wallpaperManager.getWallpaperInfo() == null) && (MainActivity.prefs.getBoolean("STATUSBAR_SYSTEM_WALLPAPER", false)))
        {
          Log.i(MainActivity.class.getSimpleName(), "Using system wallpaper");
          wallpaperBitmap = ((BitmapDrawable)wallpaperManager.getDrawable()).getBitmap();
        }
        else
        {
          Log.i(MainActivity.class.getSimpleName(), "Using built-in leena wallpaper");
          wallpaperBitmap = ((BitmapDrawable)ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.background_pro, null)).getBitmap();
          
          // The toast appears only when the preference asked for the system wallpaper but a live
          // wallpaper is active, which is why the built-in image was chosen.
          if ((wallpaperManager.getWallpaperInfo() != null) && (MainActivity.prefs.getBoolean("STATUSBAR_SYSTEM_WALLPAPER", false))) {
            Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.info_live_wallpaper) + "\n(memClass = " + memClass + ")", Toast.LENGTH_SHORT).show();
          }
        }
        
            // Screen size comes from the default display metrics, so the scaling below follows the
            // current orientation.
            DisplayMetrics metrics = new DisplayMetrics();
            MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;
            double bmp_ratio = (double) wallpaperBitmap.getWidth() / wallpaperBitmap.getHeight();
            double scr_ratio  = (double) screenWidth / screenHeight;

            Log.v(LBroadcastReceiver.class.getSimpleName(), "Screen w=" + screenWidth + " h=" + screenHeight + " landscape=" + (MainActivity.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            Log.v(LBroadcastReceiver.class.getSimpleName(), "bmp_ratio=" + bmp_ratio + " scr_ratio=" + scr_ratio);

            // calculate scale ratio
            double scale = (double) screenWidth / (double) wallpaperBitmap.getWidth();
            // Width is fitted first, and if the height then falls short, height is fitted instead,
            // which leaves the width at least screen-wide. Example: a 1000x800 bitmap on a
            // 1080x1920 screen first gets scale 1.08, giving height 864 < 1920, so scale becomes
            // 2.4 and the result is 2400x1920.
            if (wallpaperBitmap.getHeight() * scale < screenHeight)
            {
                scale = (double) screenHeight / (double) wallpaperBitmap.getHeight();
            }
            
            // calculate cut offsets
            int x_off = (int) (wallpaperBitmap.getWidth() * scale - screenWidth) / 2;
            // A zero or negative overflow sets the offset to 0. In the example above, x_off =
            // (2400 - 1080) / 2 = 660 and y_off = 0.
            if ((wallpaperBitmap.getWidth() * scale - screenWidth) <= 0)
                x_off = 0;
            
            int y_off = (int) (wallpaperBitmap.getHeight() * scale - screenHeight) / 2;
            if ((wallpaperBitmap.getHeight() * scale - screenHeight) <= 0)
                y_off = 0;
            
            // Filtering is on, and a new bitmap is allocated at the scaled size, 2400x1920 in the
            // example.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(wallpaperBitmap, (int) (wallpaperBitmap.getWidth() * scale), (int) (wallpaperBitmap.getHeight() * scale), true);
            
        BitmapDrawable drawable = new BitmapDrawable(MainActivity.instance.getResources(), scaledBitmap);
        // CENTER_CROP with match-parent params centers the oversized bitmap and cuts off what
        // overflows the view.
        MainActivity.wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fresh match-parent params replace any params the view had before this call.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        MainActivity.wallpaperView.setLayoutParams(layoutParams);
        MainActivity.wallpaperView.setImageDrawable(drawable);
      }
      else
      {
        Log.i(MainActivity.class.getSimpleName(), "Using no wallpaper. Too little RAM");
        // This toast repeats on every call that takes the low-memory branch, including each
        // wallpaper broadcast.
        Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.info_ram_limitation) + "\n(memClass = " + memClass + ")", Toast.LENGTH_SHORT).show();
        MainActivity.wallpaperView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Only the background color is set here; no image drawable is assigned in this branch.
        MainActivity.wallpaperView.setBackgroundColor(Color.rgb(93, 138, 168));
      }
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Broadcasts that arrive while no activity instance exists are dropped rather than queued.
    if (MainActivity.instance != null)
    {
      String action = intent.getAction();
      Log.v(getClass().getSimpleName(), "onReceive(): Status changed " + action);
      // Each action is tested in its own if, and every listed string leads to exactly one updater.
      if ((action.equals("android.net.wifi.WIFI_STATE_CHANGED")) || (action.equals("android.net.conn.CONNECTIVITY_CHANGE")))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Wifi status changed");
        updateWifiStatus();
      }
      // All of these power and battery actions end in the same re-read of the sticky battery
      // intent, so none of the received intent's extras are used.
      if ((action.equals("android.intent.action.BATTERY_CHANGED")) || (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) || (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) || (action.equals("android.os.action.CHARGING")) || (action.equals("android.intent.action.BATTERY_OKAY")) || (action.equals("android.intent.action.BATTERY_LOW")) || (action.equals("android.os.action.DISCHARGING")))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Battery status changed");
        updateBatteryStatus();
      }
      if ((action.equals("android.intent.action.SET_WALLPAPER")) || (action.equals("android.intent.action.WALLPAPER_CHANGED")))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Wallpaper changed");
        updateWallpaper();
      }
      if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED"))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Bluetooth status changed");
        updateBluetoothStatus();
      }
      // Installing or removing a package rebuilds the app list through AppManager.
      if ((action.equals("android.intent.action.PACKAGE_ADDED")) || (action.equals("android.intent.action.PACKAGE_REMOVED")))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Apps have been installed or deinstalled");
        refreshInstalledApps();
      }
       if (action.equals("android.intent.action.DOCK_EVENT"))
      {
        Log.v(getClass().getSimpleName(), "onReceive(): Device have been docked");
        // On a dock event the mirror setting is applied again from preferences, with true used
        // when the setting is missing.
        MainActivity.instance.setMirrorScreen(MainActivity.prefs.getBoolean("STATUSBAR_MIRROR_SCREEN", true));
      }
    }
  }
}
