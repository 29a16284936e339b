/*
 * Opens the feedback page two ways, from the quick launcher item whose path is LEENA_APP_FEEDBACK
 * and from the feedback row of the config popup, and checks each resulting window by title, last
 * loaded URL and icon resource.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class WebViewerTest extends LauncherTestBase {

    /**
     * getLastLoadedUrl holds the URL passed to the WebView, and getCreatedFromResId shows the icon
     * was built from the paper_plane drawable.
     */
    private static void assertFeedbackWindow(WebViewer viewer) {
        assertEquals("Online Feedback", viewer.getWindowTitle());
        assertEquals("https://docs.google.com/forms/d/YOUR_FORM_ID/viewform?usp=send_form",
                shadowOf(viewer.webView).getLastLoadedUrl());
        assertEquals(R.drawable.paper_plane, shadowOf(viewer.getIcon()).getCreatedFromResId());
    }

    @Test
    public void webAppEntryAndFeedbackRowOpenTheStoredPage() {
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals("LEENA_APP_FEEDBACK"))
                AppManager.launchItem(item);
        // Launching the item must put a WebViewer on top.
        assertFeedbackWindow((WebViewer) AppManager.getTopApp());

        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        MainActivity.configButton.performClick();
        View menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((View) viewWithText(menu, text(R.string.config_feedback)).getParent()).performClick();
        assertEquals(2, AppManager.getRunningApps().size());
        assertFeedbackWindow((WebViewer) AppManager.getTopApp());
    }
}
