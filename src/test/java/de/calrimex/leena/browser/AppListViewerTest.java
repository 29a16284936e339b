/*
 * Installs one fake Android app, opens the app list from the menu button, and checks that each
 * filter button shows that type's names in sorted order. It then launches the file manager from
 * the grid. names reads the FileEntry names from the grid adapter in display order. sortedNames
 * builds the expected order from AppManager's list, sorted in natural String order.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.Adapter;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListViewerTest extends LauncherTestBase {

    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((FileEntry) adapter.getItem(i)).name);
        return names;
    }

    private static List<String> sortedNames(AppManager.AppType type) {
        List<String> names = new ArrayList<String>();
        for (FileEntry entry : AppManager.listAppsByType(type))
            names.add(entry.name);
        Collections.sort(names);
        return names;
    }

    @Test
    public void buttonsFillTheGridWithSortedListsAndAClickLaunches() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.zeta";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.zeta";
        info.applicationInfo.nonLocalizedLabel = "Zeta";
        // Giving the package and a launcher ResolveInfo the same package name makes Zeta a
        // launchable Android app in the shadow package manager.
        shadowOf(activity.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.zeta");
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = "com.example.zeta";
        resolve.activityInfo.name = "com.example.zeta.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        AppManager.refreshInstalledApps();
        // The refresh finishes later, so this polls every 20 ms, at most 100 times (about 2 s),
        // until at least two Android apps are listed.
        for (int i = 0; i < 100 && AppManager.listAppsByType(AppManager.AppType.TYPE_ANDROID).size() < 2; i++)
            Thread.sleep(20);

        MainActivity.menuButton.performClick();
        idle();
        AppListViewer viewer = (AppListViewer) AppManager.getTopApp();
        assertEquals(sortedNames(AppManager.AppType.TYPE_ALL), names(viewer.appGrid.getAdapter()));

        viewer.androidAppsButton.performClick();
        assertEquals(sortedNames(AppManager.AppType.TYPE_ANDROID), names(viewer.appGrid.getAdapter()));
        assertTrue(names(viewer.appGrid.getAdapter()).contains("Zeta"));

        viewer.nativeAppsButton.performClick();
        List<String> leena = names(viewer.appGrid.getAdapter());
        assertEquals(sortedNames(AppManager.AppType.TYPE_LEENA), leena);
        // The launcher's own list must include the feedback entry.
        assertTrue(leena.contains("Online Feedback"));

        viewer.allAppsButton.performClick();
        idle();
        // The grid child at the file manager's list position is passed as the clicked view, so
        // that row has to be laid out.
        int pos = names(viewer.appGrid.getAdapter()).indexOf(FileManager.title);
        // The clock moves on 5 ms so this click carries a later time than the earlier clicks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        viewer.appGrid.performItemClick(viewer.appGrid.getChildAt(pos), pos, pos);
        idle();
        assertTrue(AppManager.getTopApp() instanceof FileManager);
    }
}
