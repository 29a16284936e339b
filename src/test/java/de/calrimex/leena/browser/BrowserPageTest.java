/*
 * Opens the browser from the dock and drives it through a shadow WebView. It covers typed
 * addresses, history buttons, bookmarks and the homepage, new windows, opening a local file,
 * downloads, the page source view and the file upload chooser. lastUrl reads the last URL the
 * shadow was asked to load, and enter types into the address field and presses Enter there. ctrl
 * moves the clock on 5 ms and then sends a Ctrl-modified key down to the activity. Bookmarks are
 * checked in the LEENA_BOOKMARKS preferences and the homepage in leena.browser.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ListView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.LauncherTestBase;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.DialogBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

public class BrowserPageTest extends LauncherTestBase {

    private BrowserPage openBrowser() {
        for (FileEntry item : AppManager.getQuickLauncherItems())
            if (item.path.equals(BrowserPage.class.getCanonicalName()))
                AppManager.launchItem(item);
        idle();
        return (BrowserPage) AppManager.getTopApp();
    }

    private static String lastUrl(BrowserPage browser) {
        return shadowOf(browser.webView).getLastLoadedUrl();
    }

    private static void enter(BrowserPage browser, String typed) {
        browser.addressField.setText(typed);
        // Only the down of Enter is sent; that alone makes the browser load the typed text.
        browser.addressField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void ctrl(int keyCode) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        activity.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private View popupButton(int label) {
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        return viewWithText(popup, text(label));
    }

    @Test
    public void addressHistoryHomeBookmarksWindowsFilesAndDownloads() throws Exception {
        BrowserPage browser = openBrowser();
        assertEquals(text(R.string.default_homepage), lastUrl(browser));
        enter(browser, "www.x");
        assertEquals("http://www.x", lastUrl(browser));
        enter(browser, "https://a.example/b?c=1");
        assertEquals("https://a.example/b?c=1", lastUrl(browser));
        // Text containing a space becomes a search, with spaces turned into '+' in the query.
        enter(browser, "leena launcher");
        assertEquals("http://www.google.com/search?q=leena+launcher", lastUrl(browser));
        // a keyboard's Home key with Alt goes home
        activity.onKeyDown(KeyEvent.KEYCODE_MOVE_HOME, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME, 0, KeyEvent.META_ALT_ON));
        assertEquals(text(R.string.default_homepage), lastUrl(browser));

        ShadowWebView page = shadowOf(browser.webView);
        page.pushEntryToHistory("http://one.example");
        page.pushEntryToHistory("http://two.example");
        // Progress 100 makes the browser read the history again; with two pushed entries and the
        // current one last, back is enabled and forward is not.
        page.getWebChromeClient().onProgressChanged(browser.webView, 100);
        assertTrue(browser.backButton.isEnabled() && !browser.forwardButton.isEnabled());
        browser.backButton.performClick();
        page.getWebChromeClient().onProgressChanged(browser.webView, 100);
        assertTrue(!browser.backButton.isEnabled() && browser.forwardButton.isEnabled());

        browser.webView.loadUrl("http://fav.example");
        // Ctrl+D bookmarks the loaded page and the bookmark button switches to the filled icon.
        ctrl(KeyEvent.KEYCODE_D);
        assertTrue(prefs("LEENA_BOOKMARKS").contains("http://fav.example"));
        assertEquals(text(R.string.icon_favorite_true), text(browser.bookmarkButton));
        // The first click removes the bookmark and the second adds it back.
        browser.bookmarkButton.performClick();
        assertFalse(prefs("LEENA_BOOKMARKS").contains("http://fav.example"));
        browser.bookmarkButton.performClick();
        // The bookmark is not the homepage yet, so home still loads the default page.
        browser.goHomeButton.performClick();
        assertEquals(text(R.string.default_homepage), lastUrl(browser));
        browser.bookmarkListButton.performClick();
        // The home icon in the bookmark popup makes the bookmark the homepage, as the next goHome
        // load shows.
        popupButton(R.string.icon_home).performClick();
        browser.goHomeButton.performClick();
        assertEquals("http://fav.example", lastUrl(browser));
        browser.bookmarkListButton.performClick();
        // Removing the only bookmark empties its store, and the test expects no HOMEPAGE key to
        // remain either.
        popupButton(R.string.icon_remove).performClick();
        assertTrue(prefs("LEENA_BOOKMARKS").getAll().isEmpty());
        assertFalse(prefs("leena.browser").contains("HOMEPAGE"));

        // Ctrl+N opens another browser window on top of this one.
        ctrl(KeyEvent.KEYCODE_N);
        assertNotSame(browser, AppManager.getTopApp());
        File html = new File(activity.getCacheDir(), "page.html");
        html.createNewFile();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        // Opening an html file gives a browser window that loads the file's URL and adds the file
        // name to its title.
        AppManager.openFile(html);
        BrowserPage viewer = (BrowserPage) AppManager.getTopApp();
        assertEquals(html.toURI().toURL().toExternalForm(), lastUrl(viewer));
        assertEquals(BrowserPage.title + " - page.html", viewer.getWindowTitle());

        shadowOf(viewer.webView).getDownloadListener().onDownloadStart(
                "http://dl.example/file.zip", "agent", null, "application/zip", 10);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://dl.example/file.zip"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        // an address made in the page is no download the manager can take
        shadowOf(viewer.webView).getDownloadListener().onDownloadStart(
                "blob:http://dl.example/1", "agent", null, "text/plain", 10);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void sourceButtonShowsTheLoadedPageInTheEditor() {
        BrowserPage browser = openBrowser();
        shadowOf(browser.webView).performSuccessfulPageLoadClientCallbacks();
        browser.webView.loadUrl("http://src.example");
        idle();
        // The page source comes back as a quoted string, and the source button is enabled once it
        // arrives.
        shadowOf(browser.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html>hi</html>\"");
        assertTrue(browser.sourceButton.isEnabled());

        browser.sourceButton.performClick();
        EditorPanel editor = (EditorPanel) AppManager.getTopApp();
        // The editor shows the unquoted text, is titled with the page URL, and keeps save off
        // because nothing has changed.
        assertEquals("<html>hi</html>", editor.textArea.getText().toString());
        assertEquals(EditorPanel.title + " - http://src.example", editor.getWindowTitle());
        assertFalse(editor.saveButton.isEnabled());
    }

    /** The page asks for a file; what the chooser hands back lands in chosen[0]. */
    private static void askForUpload(BrowserPage browser, final Uri[][] chosen) {
        // The file chooser params are null; only the callback matters here.
        shadowOf(browser.webView).getWebChromeClient().onShowFileChooser(browser.webView,
                new ValueCallback<Uri[]>() {
                    @Override
                    public void onReceiveValue(Uri[] value) {
                        chosen[0] = value;
                    }
                }, null);
        idle();
    }

    @Test
    public void uploadChooserHandsTheChosenFileToThePage() throws Exception {
        File upload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "upload.txt");
        upload.getParentFile().mkdirs();
        upload.createNewFile();
        BrowserPage browser = openBrowser();
        final Uri[][] chosen = new Uri[1][];
        askForUpload(browser, chosen);

        DialogBase chooser = AppManager.getDialog(browser);
        // The row is the parent of the file name's text view, and the list is the row's parent.
        View row = (View) viewWithText(chooser, "upload.txt").getParent();
        ListView files = (ListView) row.getParent();
        // Clicking a row only selects it; the Select button then hands it to the page.
        files.performItemClick(row, files.getPositionForView(row), 0);
        viewWithText(chooser, text(R.string.dialog_select)).performClick();

        assertEquals(Uri.fromFile(upload), chosen[0][0]);

        // closed without a pick, the page is told so
        askForUpload(browser, chosen);
        viewWithText(AppManager.getDialog(browser), text(R.string.icon_window_close)).performClick();
        idle();
        // The same array is reused, so the null replaces the earlier pick.
        assertEquals(null, chosen[0]);
    }
}
