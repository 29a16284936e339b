/*
 * Checks what AppManager.listAppsByType returns for each type: installed packages, web apps and
 * native windows, and how two preference flags widen the native list. The combined types are
 * checked as ordered concatenations of the single ones.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.calrimex.leena.AppManager.AppType;
import de.calrimex.leena.actions.ShopAction;
import de.calrimex.leena.browser.TerminalPanel;
import de.calrimex.leena.browser.WidgetPage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppListsTest extends LauncherTestBase {

    /**
     * Reduces entries to their path, which holds a package name, web app key or class name
     * depending on the type.
     */
    private static List<String> paths(AppType type) {
        List<String> paths = new ArrayList<String>();
        for (FileEntry entry : AppManager.listAppsByType(type))
            paths.add(entry.path);
        return paths;
    }

    private static void setPref(String key, boolean value) {
        // commit writes synchronously, so the next listing already sees the flag.
        MainActivity.prefs.edit().putBoolean(key, value).commit();
    }

    @Test
    public void listsHoldInstalledNativeAndWebAppsByType() throws Exception {
        LaunchItemTest.installApp("com.example.notes", "Notes");
        AppManager.refreshInstalledApps();
        // the scan holds the set's lock to its end, so the new package shows once it is done
        for (int i = 0; i < 500 && !paths(AppType.TYPE_ANDROID).contains("com.example.notes"); i++)
            Thread.sleep(10);
        // The loop waits at most 500 times 10 ms, five seconds, for the background scan.
        List<String> android = paths(AppType.TYPE_ANDROID);
        assertTrue(android.contains("com.example.notes"));
        assertTrue(android.contains(Intent.ACTION_DIAL));
        // The launcher's own package is left out of its own list.
        assertFalse(android.contains(activity.getPackageName()));

        List<String> nativeApps = paths(AppType.TYPE_NATIVE);
        assertFalse(nativeApps.contains(TerminalPanel.class.getCanonicalName()));
        assertFalse(nativeApps.contains(ShopAction.class.getCanonicalName()));
        setPref("APP_TERMINAL_VISIBLE", true);
        assertTrue(paths(AppType.TYPE_NATIVE).contains(TerminalPanel.class.getCanonicalName()));
        // The terminal flag shows only the terminal; developer mode below also brings the shop and
        // the widget page.
        assertFalse(paths(AppType.TYPE_NATIVE).contains(WidgetPage.class.getCanonicalName()));
        setPref("APP_TERMINAL_VISIBLE", false);
        setPref("DEVELOPER_MODE", true);
        nativeApps = paths(AppType.TYPE_NATIVE);
        assertTrue(nativeApps.contains(TerminalPanel.class.getCanonicalName()));
        assertTrue(nativeApps.contains(ShopAction.class.getCanonicalName()));
        assertTrue(nativeApps.contains(WidgetPage.class.getCanonicalName()));

        List<String> web = paths(AppType.TYPE_WEB);
        assertEquals(11, web.size());
        assertTrue(web.contains("LEENA_APP_TWITTER"));
        assertFalse(web.contains("LEENA_APP_PDF"));

        List<String> leena = new ArrayList<String>(web);
        leena.addAll(nativeApps);
        // assertEquals on lists compares order, so the Leena list must be web apps first, then
        // native ones.
        assertEquals(leena, paths(AppType.TYPE_LEENA));
        List<String> all = new ArrayList<String>(paths(AppType.TYPE_ANDROID));
        all.addAll(nativeApps);
        // The full list is Android entries then native windows; web apps are not part of it.
        assertEquals(all, paths(AppType.TYPE_ALL));
    }
}
