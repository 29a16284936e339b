/*
 * Drives the status-bar battery, Wi-Fi and Bluetooth buttons with system broadcasts and checks the
 * icon text and colour each one shows. Battery changes arrive as sticky ACTION_BATTERY_CHANGED
 * broadcasts. Network state comes from the shadowed ConnectivityManager after CONNECTIVITY_ACTION,
 * and Bluetooth visibility follows the state of the shadowed default adapter. A fresh activity
 * start must read the current states directly, without waiting for a broadcast.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StatusIndicatorsTest extends LauncherTestBase {

    /**
     * Sends a sticky battery broadcast with scale 100, so the level is a percentage, and idles so
     * the receiver runs. Because the broadcast is sticky, a later activity start can read it.
     */
    private void battery(int level, int status) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    /**
     * Compares the button's text with the icon string and checks its current text colour.
     */
    private static void assertBattery(int iconId, int color) {
        assertEquals(text(iconId), text(MainActivity.batteryButton));
        assertEquals(color, MainActivity.batteryButton.getCurrentTextColor());
    }

    @Test
    public void broadcastsAndStartRefreshTheStatusIcons() {
        int plain = ContextCompat.getColor(activity, R.color.leena_statusbar_foreground);
        // Level 3 of 100 while discharging shows the empty icon in red. Level 50 shows
        // icon_battery_2 in the plain foreground colour, charging at 50 shows the charge icon, and
        // full at 100 shows icon_battery_4 in green.
        battery(3, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertBattery(R.string.icon_battery_0, Color.RED);
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertBattery(R.string.icon_battery_2, plain);
        battery(50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertBattery(R.string.icon_battery_charge, plain);
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertBattery(R.string.icon_battery_4, Color.GREEN);

        // At start no Wi-Fi network is active, so the off icon shows.
        assertEquals(text(R.string.icon_wifi_off), text(MainActivity.wifiButton));
        // A connected TYPE_WIFI network is set before the broadcast, because the broadcast carries
        // no extras and the receiver has to read the active network itself.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(text(R.string.icon_wifi_on), text(MainActivity.wifiButton));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(View.VISIBLE, MainActivity.bluetoothButton.getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        // Switching the adapter off hides the Bluetooth button with GONE, not INVISIBLE.
        assertEquals(View.GONE, MainActivity.bluetoothButton.getVisibility());

        // a new start reads the current states without any broadcast
        battery(3, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The new activity has to pick up the sticky broadcast sent just above and the Wi-Fi
        // network that is still set.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertBattery(R.string.icon_battery_0, Color.RED);
        assertEquals(text(R.string.icon_wifi_on), text(MainActivity.wifiButton));

        // wifi switched off with no other network
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(text(R.string.icon_wifi_off), text(MainActivity.wifiButton));
    }
}
