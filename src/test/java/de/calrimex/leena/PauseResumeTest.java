/*
 * Launches two web apps by preference name and checks that pausing the activity unloads every web
 * app's page to about:blank, while resuming reloads each app's own URL. Hiding and then showing a
 * single window does the same for that window alone. Each page is read through the Robolectric
 * shadow of the WebView at child index 3 of its window.
 */
package de.calrimex.leena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

public class PauseResumeTest extends LauncherTestBase {

    /**
     * Launches a FileEntry built from the preference name and returns the shadow of the new top
     * window's WebView, so its last loaded URL can be checked.
     */
    private static ShadowWebView openWebApp(String prefsName) throws InterruptedException {
        Thread.sleep(2); // windows are told apart by their creation time in ms
        AppManager.launchItem(new FileEntry(prefsName, null, prefsName, 4));
        idle();
        return shadowOf((WebView) AppManager.getTopApp().getChildAt(3));
    }

    @Test
    public void pauseUnloadsEveryWebAppAndResumeReloadsIt() throws Exception {
        ShadowWebView twitter = openWebApp("LEENA_APP_TWITTER");
        ShadowWebView youtube = openWebApp("LEENA_APP_YOUTUBE");
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();

        instrumentation.callActivityOnPause(activity);
        assertEquals("about:blank", twitter.getLastLoadedUrl());
        assertEquals("about:blank", youtube.getLastLoadedUrl());

        instrumentation.callActivityOnResume(activity);
        assertEquals("http://www.twitter.com", twitter.getLastLoadedUrl());
        assertEquals("http://www.youtube.com", youtube.getLastLoadedUrl());

        // hiding a window unloads its page, showing it loads the page again
        FloatingWindow window = AppManager.getTopApp();
        // YouTube was opened last and is the top window, so only its page goes blank here.
        window.onHidden();
        assertEquals("about:blank", youtube.getLastLoadedUrl());
        window.onShown();
        assertEquals("http://www.youtube.com", youtube.getLastLoadedUrl());
    }
}
