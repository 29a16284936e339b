/*
 * Calls AppManager.launchItem with one FileEntry of each kind and checks the outcome. An installed
 * package or an intent action starts an activity. Other kinds open a web app window, a native
 * window or the app drawer. A file or folder path opens an editor or a file manager.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import de.calrimex.leena.actions.AppDrawer;
import de.calrimex.leena.browser.EditorPanel;
import de.calrimex.leena.browser.FileManager;
import de.calrimex.leena.browser.WebViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileWriter;

public class LaunchItemTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Installs a package with a launcher activity, as an app store would. */
    static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(MainActivity.instance.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static void launch(String path, int kind) {
        // The kind number alone decides how path is read.
        AppManager.launchItem(new FileEntry("item", null, path, kind));
        idle();
    }

    @Test
    public void launchItemStartsEveryKind() throws Exception {
        installApp("com.example.notes", "Notes");
        // Kind 3 starts the package's launcher activity, here com.example.notes.Main.
        launch("com.example.notes", 3);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        launch("LEENA_APP_TWITTER", 4);
        FloatingWindow web = AppManager.getTopApp();
        assertTrue(web instanceof WebViewer);
        assertEquals("Twitter", web.getWindowTitle());
        // The window's fourth child is its WebView, which loaded the web app's address.
        assertEquals("http://www.twitter.com", shadowOf((WebView) web.getChildAt(3)).getLastLoadedUrl());

        Thread.sleep(2);
        // Kind 5 opens the native window whose class has this canonical name.
        launch(FileManager.class.getCanonicalName(), 5);
        assertTrue(AppManager.getTopApp() instanceof FileManager);

        // Kind 6 runs the action class, which here shows the drawer.
        launch(AppDrawer.class.getCanonicalName(), 6);
        assertTrue(AppDrawer.appDrawerShown);

        launch(Intent.ACTION_DIAL, 7);
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // Starting an intent also hides the drawer.
        assertFalse(AppDrawer.appDrawerShown);

        File note = tmp.newFile("note.txt");
        try (FileWriter w = new FileWriter(note)) {
            w.write("linked");
        }
        Thread.sleep(2);
        // Kind 9 opens the file in the editor, titled after the file name.
        launch(note.getPath(), 9);
        assertTrue(AppManager.getTopApp() instanceof EditorPanel);
        assertEquals("Editor - note.txt", AppManager.getTopApp().getWindowTitle());

        Thread.sleep(2);
        launch(tmp.getRoot().getPath(), 10);
        // Kind 10 opens the folder in a file manager titled as changeDirectory sets it.
        assertEquals("File Manager - " + tmp.getRoot().getName(), AppManager.getTopApp().getWindowTitle());
    }
}
