/*
 * Checks the screen a fresh start builds: root window, status bar buttons, and visibility of the
 * logo, desktop and trash. Also checks the default dock written to preferences, and that a second
 * start clears stale web app preferences before writing them again.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.browser.BrowserPage;
import de.calrimex.leena.browser.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherStartTest extends LauncherTestBase {

    @Test
    public void startBuildsTheLauncherScreen() {
        assertSame(activity, MainActivity.instance);
        assertSame(MainActivity.rootWindow, activity.findViewById(R.id.appRootWindow));
        assertNotNull(activity.findViewById(R.id.appStatusBar));
        // Each status button must be attached to a parent view.
        for (View button : new View[] { MainActivity.batteryButton, MainActivity.wifiButton, MainActivity.volumeButton,
                MainActivity.configButton, MainActivity.clock })
            assertNotNull(button.getParent());
        assertEquals(View.VISIBLE, MainActivity.logoText.getVisibility());
        assertEquals(View.INVISIBLE, MainActivity.desktopView.getVisibility());
        assertEquals(View.INVISIBLE, MainActivity.trashButton.getVisibility());

        // first run: default dock items, stored, and the web apps written
        assertEquals(AppListViewer.title, AppManager.getQuickLauncherItems().get(0).name);
        assertEquals(BrowserPage.title, AppManager.getQuickLauncherItems().get(1).name);
        assertEquals(FileManager.title, AppManager.getQuickLauncherItems().get(2).name);
        SharedPreferences dock = activity.getSharedPreferences("LEENA_LAUNCHER_APPS", 0);
        // The count is stored as a string, and the dock view holds the same number of items.
        assertEquals("" + AppManager.getQuickLauncherItems().size(), dock.getString("COUNT", null));
        assertEquals(AppManager.getQuickLauncherItems().size(), de.calrimex.leena.widget.DockView.items.size());
        assertEquals("Online Feedback", activity.getSharedPreferences("LEENA_APP_FEEDBACK", 0).getString("name", null));

        // every start clears the old web apps before writing them anew
        activity.getSharedPreferences("LEENA_APP_OLD", 0).edit().putString("name", "Old").putString("type", "leena.webapp").commit();
        // A second activity start in the same sandbox must remove the planted entry, which has the
        // web app type.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(activity.getSharedPreferences("LEENA_APP_OLD", 0).getAll().isEmpty());
        // The planted entry's name must not come back as a web app either.
        for (FileEntry app : AppManager.listAppsByType(AppManager.AppType.TYPE_WEB))
            assertNotEquals("Old", app.name);
    }
}
