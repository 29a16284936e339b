/*
 * Clicks the battery, Wi-Fi and Bluetooth status buttons and the first row of the settings popup,
 * and checks that each one starts the matching system settings screen. The popup's content is a
 * ScrollView wrapping a ViewGroup whose first child is the settings row.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;

public class SystemShortcutsTest extends LauncherTestBase {

    /**
     * Takes the next intent the activity started and returns its action, or null when nothing was
     * started, so a click that starts nothing fails the assertion instead of throwing.
     */
    private String startedAction() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getAction();
    }

    @Test
    public void statusButtonsAndSettingsRowStartSystemSettings() {
        MainActivity.batteryButton.performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, startedAction());
        MainActivity.wifiButton.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, startedAction());
        MainActivity.bluetoothButton.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, startedAction());

        MainActivity.configButton.performClick();
        ScrollView menu = (ScrollView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Settings.ACTION_SETTINGS, startedAction());
    }
}
