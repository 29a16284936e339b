/*
 * Runs a web browser inside a floating window, built around one WebView with a toolbar for
 * history, home, address entry, reload, zoom, bookmarks and a page-source view. buildContentArea
 * builds the toolbar row and buildSpacer configures and adds the WebView, whose clients keep the
 * title, address text, back/forward buttons, progress bar and bookmark star in step with each
 * load. buildSpacer captures the back and forward buttons, so it expects buildContentArea to have
 * run first. Bookmarks live in a URL-to-title map that is mirrored to the "LEENA_BOOKMARKS"
 * preferences, and the HTML of each finished page is kept for the editor.
 */
package de.calrimex.leena.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.FileChooserDialog;
import de.calrimex.leena.listener.DoubleTapListener;
import de.calrimex.leena.widget.ThemedButton;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silences warnings for the deprecated platform calls used below, such as Resources.getColor(int)
 * and DownloadManager.Request.allowScanningByMediaScanner.
 */
@SuppressWarnings("deprecation")
public class BrowserPage extends FloatingWindow {

 /**
  * Shared by every browser window; getIcon returns it.
  */
 public static Drawable icon = AppManager.globeIcon;
 /**
  * Used as the prefix of the window title, as in "Browser - " followed by the page title.
  */
 public static String title = "Browser";
 /**
  * Upper-case extensions handed out by getSupportedFiletypes.
  */
 public static List<String> supportedFiletypes = Arrays.asList(new String[] {"HTM", "HTML"});

 /**
  * Created while the object is initialized with MainActivity.instance as its context, so that
  * instance must exist before a BrowserPage is constructed.
  */
 WebView webView = new WebView(MainActivity.instance);

 /**
  * Assigned in buildSpacer and reused by onGeometryChanged, which dereferences it; null until
  * buildSpacer runs.
  */
 GridLayout.LayoutParams webViewParams = null;
 /**
  * Assigned in buildContentArea; onGeometryChanged dereferences it.
  */
 LinearLayout addressBar = null;

 /**
  * Decoded HTML of the last finished page, set in onPageFinished and passed to the editor by the
  * source button; empty until the first page finishes.
  */
 String pageSource = "";

 /**
  * Lets the anonymous key listener reach this window's onKeyDown rather than a method of the
  * listener.
  */
 final BrowserPage self = this;

 /**
  * Keyboard zoom keeps its own value here, while the toolbar buttons change initialScale. Ctrl+0
  * resets to the current initialScale.
  */
 int zoom = initialScale;

 /**
  * Single-line address entry; onProgressChanged overwrites its text with the current URL whenever
  * it has no focus.
  */
 EditText addressField = new EditText(MainActivity.instance);
 /**
  * Key is the page's original URL and value is its title; loadBookmarks and saveBookmarks keep it
  * in step with the "LEENA_BOOKMARKS" preferences.
  */
 HashMap<String,String> bookmarks = new HashMap<String,String>();

 // Navigation bar
 ThemedButton backButton = null;
 /**
  * Each button stays null until buildContentArea runs; setScaleFactor dereferences all of them.
  */
 ThemedButton forwardButton = null;
 ThemedButton bookmarkButton = null;
 ThemedButton bookmarkListButton = null;
 ThemedButton refreshButton = null;
 ThemedButton zoomInButton = null;
 ThemedButton zoomOutButton = null;
 ThemedButton goHomeButton = null;
 ThemedButton sourceButton = null;

 /**
  * Passes "leena.browser" to the window base class.
  */
 public BrowserPage() {
  super("leena.browser");
 }

 /**
  * Builds one row of controls (back, forward, home, address bar with star, refresh, zoom in/out,
  * bookmark list, source) and inserts it into the window at pos.
  */
 @Override
 public void buildContentArea(int pos) {
  // Local references
  final WebView page = webView;
  final EditText addressText = addressField;
  // Refills the bookmark map from preferences before the list button or the star can read it.
  loadBookmarks();



  // Outer container of content area
  GradientDrawable addressBarBorder = new GradientDrawable();
  // Transparent fill with a thin light-grey rounded outline, drawn behind the star and address
  // field.
  addressBarBorder.setColor(Color.TRANSPARENT);
  addressBarBorder.setCornerRadius(5);
  addressBarBorder.setStroke(1, Color.LTGRAY); // Border color

  GridLayout contentArea = new GridLayout(MainActivity.instance);
  // One column, so each child added to the grid takes a row of its own.
  contentArea.setColumnCount(1);
  contentArea.setPadding(5, 15, 5, 10);

  // Add layout for top navigation panel
  LinearLayout topBar = new LinearLayout(MainActivity.instance);
  topBar.setOrientation(LinearLayout.HORIZONTAL);
  topBar.setGravity(Gravity.FILL_HORIZONTAL);

  // Back button
  backButton = new ThemedButton(MainActivity.instance);
  backButton.setText(R.string.icon_previous2);
  // Stays disabled until onProgressChanged finds history behind the current page.
  backButton.setEnabled(false);
  backButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Go to the previous page
    if (page.canGoBack()) {
     Log.v(getClass().getSimpleName(), "Will navigate to previous page");
     page.goBack();
    }
   }
  });
  topBar.addView(backButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Forward button
  forwardButton = new ThemedButton(MainActivity.instance);
  forwardButton.setText(R.string.icon_next2);
  // Enabled later by onProgressChanged once there is forward history.
  forwardButton.setEnabled(false);
  forwardButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Go to the next page
    if (page.canGoForward()) {
     Log.v(getClass().getSimpleName(), "Will navigate to next page");
     page.goForward();
    }
   }
  });
  topBar.addView(forwardButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Home button
  goHomeButton = new ThemedButton(MainActivity.instance);
  goHomeButton.setText(R.string.icon_home);
  goHomeButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Loads the saved home page, or the default one when none is saved.
    goHome();
   }
  });
  topBar.addView(goHomeButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Groups the star and the address field inside one bordered box; its weight of 1 further down
  // makes it take the row width left over by the buttons.
  addressBar = new LinearLayout(MainActivity.instance);
  addressBar.setOrientation(LinearLayout.HORIZONTAL);
  addressBar.setGravity(Gravity.FILL_HORIZONTAL);
  addressBar.setBackground(addressBarBorder);

  // Adding bookmark button
  bookmarkButton = new ThemedButton(MainActivity.instance);
  bookmarkButton.setText(R.string.icon_favorite_false);
  bookmarkButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    Log.v(getClass().getSimpleName(), "Will set page as bookmark");
    // Adds or removes the current page, then refreshes the star and saves the map.
    toggleBookmark();
   }
  });
  addressBar.addView(bookmarkButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Adding URL input field
  addressField.setHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));
  addressField.setPadding(5, 5, 5, 5);
  addressField.setBackgroundColor(Color.TRANSPARENT);
  addressField.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size));
  addressField.setGravity(Gravity.CENTER_VERTICAL);
  addressField.setSingleLine(true);
  addressField.setHorizontallyScrolling(true);
  addressField.setTextColor(Color.BLACK);
  addressField.setGravity(Gravity.FILL_HORIZONTAL);

  // Handle single and double tap events
  addressField.setOnTouchListener(new DoubleTapListener() {
   // Select all text on double tap
   @Override
   public void onDoubleTap(View v, MotionEvent e) {
    addressText.selectAll();
   };

   // Show keyboard on single tap (if not visible) and request focus
   @Override
   public void onSingleTap(View v, MotionEvent e) {
    // Try to show software keyboard and request focus
    BrowserPage.this.addressField.requestFocus();
    // toggleSoftInput flips the keyboard's shown state rather than only showing it.
    InputMethodManager imm =
      (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
   };
  });

  // Handle key events
  addressField.setOnKeyListener(new OnKeyListener() {
   @SuppressLint("DefaultLocale")
   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean returnValue = false;
    // Only the key-down half of Enter loads, so one press loads the page once.
    if (event.getAction() == KeyEvent.ACTION_DOWN &&
      keyCode == KeyEvent.KEYCODE_ENTER) {
     Log.v(getClass().getSimpleName(), "Will load URL " + addressText.getText());
     String url = addressText.getText().toString();
     // Try to resolve as URL or perform Websearch query
     if (url.toLowerCase().startsWith("www.")) {
      url = "http://" + url;
     } else if (url.toLowerCase().startsWith("http://")
       || url.toLowerCase().startsWith("https://")
       || url.toLowerCase().startsWith("ftp://")) {
      // Do nothing, url is fine
     } else {
      try {
       // If encoding throws, url keeps the raw typed text and is loaded as it is.
       url = "http://www.google.com/search?q=" + URLEncoder.encode(url, "UTF-8");
      } catch (Exception ex) {
       ;
      }
     }
     // Hiding virtual keyboard
     InputMethodManager imm =
       (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
     // Relies on the keyboard being shown here, since the same toggle call is used to hide it.
     imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
     // Load URL and set flag that event is consumed
     page.loadUrl(url);
     // Marks Enter as consumed so the field does not handle it as well.
     returnValue = true;
    } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
      keyCode == KeyEvent.KEYCODE_A) {
     // Without Ctrl the key is not consumed and the letter is typed normally.
     if (event.isCtrlPressed()) {
      // Select all text
      addressText.selectAll();
      return true;
     }
    } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
      (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) &&
      event.isAltPressed()) {
     // Forward ALT + arrow keys to the window's key handling
     Log.d(BrowserPage.class.getSimpleName(), "AddressBar.onKeyDown(): Detected ALT");
     // The result is ignored and false is returned, so the field still moves its cursor as well.
     self.onKeyDown(keyCode, event);
    }
    return returnValue;
   }
  });

  // Add address text field
  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
  // Fills the box's width; the box itself gets the leftover row width from its weight.
  lp.gravity = Gravity.FILL_HORIZONTAL;
  addressBar.addView(addressField, lp);
  addressBar.setGravity(Gravity.FILL_HORIZONTAL);
  topBar.addView(addressBar, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));

  // Refresh button
  refreshButton = new ThemedButton(MainActivity.instance);
  refreshButton.setText(R.string.icon_refresh);
  refreshButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Refresh page
    Log.v(getClass().getSimpleName(), "Will reload page");
    // Reloads the current page; F5 and Ctrl+R in onKeyDown do the same.
    page.reload();
   }
  });
  topBar.addView(refreshButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Zoom in
  zoomInButton = new ThemedButton(MainActivity.instance);
  zoomInButton.setText(R.string.icon_zoom_in);
  zoomInButton.setEnabled(true);
  zoomInButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Steps the inherited initialScale by 5, for example from 50 to 55, and hands it to the
    // WebView. Ctrl+0 resets the keyboard zoom to this value.
    BrowserPage.this.initialScale = BrowserPage.this.initialScale + 5;
    webView.setInitialScale(BrowserPage.this.initialScale);
   }
  });
  topBar.addView(zoomInButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Zoom out
  zoomOutButton = new ThemedButton(MainActivity.instance);
  zoomOutButton.setText(R.string.icon_zoom_out);
  zoomOutButton.setEnabled(true);
  zoomOutButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    // Never below 5: a scale of 8 drops to 5, not 3.
    BrowserPage.this.initialScale = Math.max(5, BrowserPage.this.initialScale - 5);
    webView.setInitialScale(BrowserPage.this.initialScale);
   }
  });
  topBar.addView(zoomOutButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Bookmarks button
  bookmarkListButton = new ThemedButton(MainActivity.instance);
  bookmarkListButton.setText(R.string.icon_favorite_list);
  // Text size taken from the shared font dimension, like the address field.
  bookmarkListButton.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size));
  topBar.addView(bookmarkListButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
  bookmarkListButton.setOnClickListener(new OnClickListener() {
   @Override
   public void onClick(View v) {
    showBookmarks();
   }
  });

  // Option to open current page in editor
  sourceButton = new ThemedButton(MainActivity.instance);
  sourceButton.setText(R.string.icons_source_code);
  // Enabled by onPageFinished once a page's HTML has been captured; nothing shown disables it
  // again.
  sourceButton.setEnabled(false);
  sourceButton.setOnClickListener(new OnClickListener() {
   // Opens or focuses the editor app and shows the current URL with the HTML kept in pageSource.
   @Override
   public void onClick(View v) {
    ((EditorPanel) AppManager.openApp(EditorPanel.class)).showFile(webView.getUrl(), pageSource);
   }
  });
  topBar.addView(sourceButton, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

  // Add top line to content area
  contentArea.addView(topBar, 0);

  // Setting layout parameters of content area itself
  GridLayout.LayoutParams params = new GridLayout.LayoutParams();
  // Full width and natural height, so the toolbar row never takes the web view's vertical space.
  params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
  params.width = ViewGroup.LayoutParams.MATCH_PARENT;
  params.setGravity(Gravity.FILL_HORIZONTAL);

  // Inserted at the slot position given by the window base class.
  this.addView(contentArea, pos, params);
 }

 /**
  * Sets the window title, installs the page, download and chrome handlers, tunes the WebView
  * settings and user agent, loads the home page and adds the view at pos.
  */
 @Override
 public void buildSpacer(int pos) {
  // Add web view
  titleView.setText(title);

  // Local references
  final WebView page = webView;
  final EditText addr = addressField;

  // White backing so pages without their own background stay readable.
  webView.setBackgroundColor(Color.WHITE);
  webView.setWebViewClient(new WebViewClient() {
   @Override
   public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    // Key-down events from the page go first to the activity's key handling; its answer tells the
    // WebView whether the key was taken. Key-up events are always left to the page.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
     return MainActivity.instance.onKeyDown(event.getKeyCode(), event);
    }
    return false;
   }

   // Keeps the HTML of each loaded page for the source button; the script result arrives as a
   // JSON string literal.
   @Override
   public void onPageFinished(WebView view, String url) {
    // Wrapping the result in brackets makes it a one-element JSON array, and getString(0) returns
    // it unescaped: a result of "\"a\\nb\"" becomes the text a, newline, b.
    view.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
     @Override
     public void onReceiveValue(String html) {
      try {
       pageSource = new JSONArray("[" + html + "]").getString(0);
       sourceButton.setEnabled(true);
      } catch (JSONException e) {
       Log.e(BrowserPage.class.getSimpleName(), "onPageFinished(): " + e.toString());
      }
     }
    });
   }
  });
  // Scroll bars are drawn over the content and stay visible.
  webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
  webView.setScrollbarFadingEnabled(false);
  webView.getSettings().setJavaScriptEnabled(true);
  webView.getSettings().setLoadWithOverviewMode(false);
  webView.getSettings().setBuiltInZoomControls(true);
  webView.getSettings().setDisplayZoomControls(false);
  // File and content URLs may be loaded, but a page opened from a file URL may not read other
  // files or other origins.
  webView.getSettings().setAllowFileAccess(true);
  webView.getSettings().setAllowContentAccess(true);
  webView.getSettings().setAllowFileAccessFromFileURLs(false);
  webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
  // With multiple windows supported, window.open and target links reach onCreateWindow below.
  webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
  webView.getSettings().setSupportMultipleWindows(true);

  // Remove mobile/tablet strings from user agent string to make the app look like desktop browser
  String ua = webView.getSettings().getUserAgentString();
  // Each replace removes every occurrence of the word, including inside longer tokens, and leaves
  // the surrounding spaces and semicolons in place.
  ua = ua.replace("Mobile", "");
  ua = ua.replace("Tablet", "");
  ua = ua.replace("Android", "");
  // Update user agent if user is desktop browser
  if (!MainActivity.instance.getSharedPreferences("LEENA_OPTIONS", Context.MODE_PRIVATE)
    .getBoolean("STATUSBAR_MOBILEWEB", false)) {
   webView.getSettings().setUserAgentString(ua);
  }

  // New windows start at the inherited initialScale; the zoom buttons and keys change it later.
  webView.setInitialScale(BrowserPage.this.initialScale);
  webView.setDownloadListener(new DownloadListener() {
   public void onDownloadStart(String url, String userAgent,
     String contentDisposition, String mimetype,
     long contentLength) {
    // The download manager takes only HTTP and HTTPS addresses, so blob and data ones are skipped.
    if (!URLUtil.isNetworkUrl(url)) {
     return;
    }
    DownloadManager.Request request =
      new DownloadManager.Request(Uri.parse(url));
    // Name taken from the Content-Disposition header, the URL or the MIME type, in that order of
    // preference.
    String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);

    request.allowScanningByMediaScanner();
    // The system shows a notification during the download and after it completes, and saves the
    // file under the public Downloads folder.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
    DownloadManager dm =
      (DownloadManager) MainActivity.instance.getSystemService(Context.DOWNLOAD_SERVICE);
    dm.enqueue(request);

    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("*/*");

    // Tells the user the file name that the download was given.
    Toast.makeText(MainActivity.instance.getApplicationContext(),
      MainActivity.instance.getString(R.string.webbrowser_downloading) + " " +
        filename, Toast.LENGTH_LONG).show();
   }
  });

  // Local references
  final ProgressBar progress = this.progressBar;
  // Captured when this method runs, so the toolbar buttons must already exist.
  final ThemedButton back = backButton;
  final ThemedButton forward = forwardButton;

  // Install web chrome client
  webView.setWebChromeClient(new WebChromeClient() {
   @Override
   public boolean onCreateWindow(WebView view, boolean isDialog,
     boolean isUserGesture, Message resultMsg) {
    // The address comes from the element last hit-tested, meaning the link the user touched,
    // rather than from resultMsg.
    String url = view.getHitTestResult().getExtra();
    Log.d(BrowserPage.class.getSimpleName(), "Trigger to open new window for " + url);
    // The link opens in a new browser window; returning false tells the WebView that no child
    // window was created here.
    BrowserPage newInstance = (BrowserPage) AppManager.openApp(BrowserPage.class);
    newInstance.setContent(url);
    return false;
   }

   @Override
   public void onProgressChanged(WebView view, int newProgress) {
    // Update page title if changed
    String pageTitle = title + " - " + page.getTitle();
    titleView.setText(pageTitle);

    // Update address bar if changed, unless the user is typing in it
    if (!addr.hasFocus()) {
     addr.setText(page.getUrl());
    }

    // Update back/forward button
    if (webView.canGoForward() && !forward.isEnabled()) {
     forward.setEnabled(webView.canGoForward());
    }
    if (!webView.canGoForward() && forward.isEnabled()) {
     forward.setEnabled(webView.canGoForward());
    }
    if (webView.canGoBack() && !back.isEnabled()) {
     back.setEnabled(webView.canGoBack());
    }
    if (!webView.canGoBack() && back.isEnabled()) {
     back.setEnabled(webView.canGoBack());
    }

    // The bar shows while a load is under way and hides at 100.
    if (newProgress < 100 && progress.getVisibility() == ProgressBar.INVISIBLE) {
     progress.setVisibility(ProgressBar.VISIBLE);
    }
    progress.setProgress(newProgress);
    if (newProgress == 100) {
     progress.setVisibility(ProgressBar.INVISIBLE);
     // At the end of a load the star is refreshed for the new address.
     updateBookmarkButton();
    }
   }

   @Override
   public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
     WebChromeClient.FileChooserParams fileChooserParams) {
    Log.d(BrowserPage.class.getSimpleName(), "Trigger to call file choose");
    // Opens the app's own file dialog, which fills in filePathCallback.
    BrowserPage.this.openFileChooser(filePathCallback);
    // Returning true means the dialog owns the callback. It gets the picked file, or null when
    // nothing is picked.
    return true;
   }
  });

  // Go to predefined URL
  webView.loadUrl(preferences.getString("HOMEPAGE", MainActivity.instance.getString
                                              (R.string.default_homepage)));
  // One-pixel side margins; FILL lets the view take the rest of the grid cell.
  webViewParams = new GridLayout.LayoutParams();
  webViewParams.setMargins(1,0,1,0);
  webViewParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);

  // Add web view
  this.addView(webView, pos, webViewParams);

 }

 @Override
 public void buildBottomBar(int pos) {
  // Keeps the base class's bottom bar unchanged.
  super.buildBottomBar(pos);
 }

 /**
  * Goes one page back in the WebView when history allows and returns true; returns false without
  * doing anything when there is no history.
  */
 @Override
 public boolean canGoBack() {
  if (webView.canGoBack()) {
   Log.v(getClass().getSimpleName(), "Will navigate to previous page");
   webView.goBack();
   return true;
  } else {
   return false;
  }
 }

 /**
  * Shows a local file in the browser. It returns false only when the file is missing, and true
  * otherwise, including when the URL conversion fails and the error is only logged.
  */
 @Override
 public boolean canOpenFile(File f) {
  Log.v(getClass().getSimpleName(), "openFile(): Open file " +
    f.getAbsolutePath());
  // Make sure that file exists
  if (!f.exists()) {
   return false;
  }

  // Set file path as content pointer
  this.content = f.getAbsolutePath();

  // Set title
  this.titleView.setText(title + " - " + f.getName());

  // Open file using WebView method
  try {
   // File URIs come out with one slash, for example /sdcard/a.html becomes file:/sdcard/a.html.
   webView.loadUrl(f.toURI().toURL().toExternalForm());
  } catch (Exception e) {
   Log.e(getClass().getSimpleName(), "openFile(File file): " + e.toString());
  }
  return true;
 }

 // Stop any playing media before closing
 @Override
 public void close() {
  Log.i(getClass().getSimpleName(), "onClose(): Stop audio");
  // Replacing the page with a blank one stops its audio and video before the window goes away.
  webView.loadUrl("about:blank");
  webView.reload();
  super.close();
 }

 @Override
 public String getContent() {
  // The address of the current page; it may be null before anything has loaded.
  return webView.getUrl();
 }

 @Override
 public Drawable getIcon() {
  return icon;
 }

 @Override
 public List<String> getSupportedFiletypes() {
  return supportedFiletypes;
 }
 /**
  * Zero width and height with FILL gravity let the grid cell, not the WebView's own measuring,
  * decide its size after the window changes shape.
  */
 @Override
 public void onGeometryChanged() {
  webViewParams.height = 0;
  webViewParams.width = 0;
  webViewParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
  webView.setLayoutParams(webViewParams);
  recomputeViewAttributes(webView);
  // Setting the address bar's own params again requests a new layout for it.
  addressBar.setLayoutParams(addressBar.getLayoutParams());
 }

 /**
  * Handles the browser shortcuts: Ctrl+N, Ctrl+Plus/Minus/0, F5, Ctrl+R, Alt+Home, Alt+D and
  * Ctrl+D. Keys without the needed modifier, and all other keys, go to the base class.
  */
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Debugging key events
  Log.d(getClass().getSimpleName(), "onKeyDown(): " + event.getDisplayLabel() + " " +
    event.getEventTime());
  if (keyCode == KeyEvent.KEYCODE_N) {
   if (event.isCtrlPressed()) {
    // Opens another browser window.
    AppManager.openApp(BrowserPage.class);
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_PLUS || keyCode == KeyEvent.KEYCODE_NUMPAD_ADD ||
             "+".equalsIgnoreCase(event.getDisplayLabel() + "")) {
   if (event.isCtrlPressed()) {
    // Steps of 5, e.g. three Ctrl+Minus presses lower the scale by 15; Minus stops at 5.
    zoom = zoom + 5;
    // Keyboard zoom uses its own zoom value, so it starts from whatever zoom was set when the
    // object was created, not from later toolbar clicks.
    webView.setInitialScale(zoom);
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_MINUS) {
   if (event.isCtrlPressed()) {
    // Floors at 5: a zoom of 7 becomes 5.
    zoom = Math.max(5, zoom - 5);
    webView.setInitialScale(zoom);
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_0) {
   if (event.isCtrlPressed()) {
    zoom = initialScale;
    webView.setInitialScale(zoom);
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_F5) {
   // F5 needs no modifier.
   webView.reload();
   return true;
  } else if (keyCode == KeyEvent.KEYCODE_R) {
   if (event.isCtrlPressed()) {
    webView.reload();
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
   if (event.isAltPressed()) {
    goHome();
    return true;
   }
  } else if (keyCode == KeyEvent.KEYCODE_D) {
   if (event.isAltPressed()) {
    // Alt+D moves focus to the address field, and Ctrl+D toggles the bookmark.
    addressField.requestFocus();
    return true;
   } else if (event.isCtrlPressed()) {
    toggleBookmark();
    return true;
   } // Else: Key not found -> parent will handle it
  }
  // Key not found, parent will handle it
  return super.onKeyDown(keyCode, event);
 }

 /**
  * Shows a popup under the bookmark-list button with one row per bookmark (home button, title,
  * remove button) in a three-column grid. HashMap order is unspecified, so the row order can
  * change.
  */
 public void showBookmarks() {
  GridLayout layout = new GridLayout(MainActivity.instance);
  layout.setColumnCount(3);
  layout.setBackgroundColor(Color.WHITE);
  layout.setPadding(5, 5, 5, 5);
  final PopupWindow popup = new PopupWindow(layout, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
  popup.setOutsideTouchable(true);
  popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
  if (bookmarks.isEmpty()) {
   TextView text = new TextView(MainActivity.instance);
   text.setText(R.string.browser_bookmarks_empty);
   text.setTypeface(null, Typeface.ITALIC);
   // The user's text scaling multiplies the base font size, as in the rows below.
   float scaleFactor = MainActivity.prefs.getFloat("TEXTSIZE_SCALING",
     MainActivity.defaultTextScaling);
   text.setTextSize(MainActivity.instance.getResources()
     .getDimension(R.dimen.leena_text_font_size) * scaleFactor);
   text.setPadding(5, 5, 5, 5);
   layout.addView(text);
  } else {
   // Build list
   for (Map.Entry<String,String> entry : bookmarks.entrySet()) {
    // Iterate over bookmarks
    final String key = entry.getKey().toString();
    final String value = entry.getValue().toString();

    // Home button
    final ThemedButton homeButton = new ThemedButton(MainActivity.instance);
    homeButton.setText(R.string.icon_home);

    // The row whose URL is the saved home page gets the notify colour.
    if (key.equals(preferences.getString("HOMEPAGE", ""))) {
     // Current home page is highlighted
     homeButton.setTextColor(getContext().getResources().getColor(
       R.color.leena_button_notify));
    } else {
     homeButton.setTextColor(getContext().getResources().getColor(
       R.color.leena_button_inactive));
    }

    homeButton.setOnClickListener(new OnClickListener() {
     @Override
     public void onClick(View view) {
      // commit writes the new home page at once; goHome and the highlighting read it back.
      BrowserPage.this.preferences.edit().putString("HOMEPAGE", key).commit();
      popup.dismiss();
     }

    });

    homeButton.setOnHoverListener(new OnHoverListener() {
     @Override
     public boolean onHover(View view, MotionEvent e) {
      // Hover highlighting only works while the window is enabled; the colour on exit is worked
      // out again from the current home-page setting.
      if (BrowserPage.this.isEnabled()) {
       switch (e.getAction()) {
       case MotionEvent.ACTION_HOVER_ENTER: {
        // Highlight button on hover over element
        homeButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_notify));
        break;
       }
       case MotionEvent.ACTION_HOVER_EXIT: {
        if (key.equals(BrowserPage.this.preferences.getString("HOMEPAGE", ""))) {
         // Current home page is highlighted
         homeButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_notify));
        } else {
         homeButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_inactive));
        }
        break;
       }
       default:
        break;
       }
       return true;
      } else {
       if (key.equals(BrowserPage.this.preferences.getString("HOMEPAGE", ""))) {
        // Current home page is highlighted
        homeButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_notify));
       } else {
        homeButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_inactive));
       }
       return false;
      }
     }
    });

    // Create view for button
    TextView item = new TextView(MainActivity.instance);
    // The row shows the title, and tapping it loads the bookmark's URL.
    item.setText(value);
    float scaleFactor = MainActivity.prefs.getFloat("TEXTSIZE_SCALING",
      MainActivity.defaultTextScaling);
    item.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
      scaleFactor);
    item.setPadding(5, 5, 5, 5);
    item.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_button_active));
    item.setOnClickListener(new OnClickListener() {
     @Override
     public void onClick(View view) {
      webView.loadUrl(key);
      popup.dismiss();
     }
    });

    // Remove button
    final ThemedButton removeButton = new ThemedButton(MainActivity.instance);
    removeButton.setText(R.string.icon_remove);
    removeButton.setOnClickListener(new OnClickListener() {
     @Override
     public void onClick(View view) {
      // If the removed bookmark was the home page, that setting is dropped too, so goHome falls
      // back to the default page. The star is refreshed, the map saved, and the popup rebuilt to
      // show the shorter list.
      bookmarks.remove(key);
      // Remove home page if it was set
      if (key.equals(preferences.getString("HOMEPAGE", ""))) {
       preferences.edit().remove("HOMEPAGE").commit();
      }
      updateBookmarkButton();
      saveBookmarks();
      popup.dismiss();
      showBookmarks();
     }
    });
    layout.addView(homeButton);
    layout.addView(item);
    layout.addView(removeButton);
   }  // End of traversing list of bookmarks
  } // End of list is not empty

  // Show menu
  popup.showAsDropDown(bookmarkListButton, 0, 0);
 }

 /**
  * Loads the saved "HOMEPAGE", or the default_homepage string when none is saved.
  */
 public void goHome() {
  // Go to home page
  Log.v(getClass().getSimpleName(), "Will navigate to home page");
  String homepage = preferences.getString("HOMEPAGE", MainActivity.instance.getString
    (R.string.default_homepage));
  webView.loadUrl(homepage);
 }

 /**
  * Clearing first drops entries that are no longer stored; every stored value is turned into a
  * String.
  */
 public void loadBookmarks() {
  bookmarks.clear();
  // Load options
  SharedPreferences prefs =
    MainActivity.instance.getSharedPreferences("LEENA_BOOKMARKS", Context.MODE_PRIVATE);
  for (Map.Entry<String,?> entry : prefs.getAll().entrySet()) {
   // Iterate over bookmarks
   bookmarks.put(entry.getKey().toString(), entry.getValue().toString());
  }
 }

 /**
  * Loads the URL in the current window; onCreateWindow uses this to fill a new window.
  */
 @Override
 public void setContent(String url) {
  // Navigate to URL
  webView.loadUrl(url);
 }

 /**
  * Needs buildContentArea to have run, since every toolbar button is dereferenced here.
  */
 @Override
 public void setScaleFactor(float scaleFactor) {
  // Call method of parent
  super.setScaleFactor(scaleFactor);

  // Update components
  bookmarkButton.setScaleFactor(scaleFactor);
  backButton.setScaleFactor(scaleFactor);
  forwardButton.setScaleFactor(scaleFactor);
  bookmarkListButton.setScaleFactor(scaleFactor);
  refreshButton.setScaleFactor(scaleFactor);
  zoomInButton.setScaleFactor(scaleFactor);
  zoomOutButton.setScaleFactor(scaleFactor);
  goHomeButton.setScaleFactor(scaleFactor);
  sourceButton.setScaleFactor(scaleFactor);
  addressField.setTextSize(MainActivity.instance.getResources()
    .getDimension(R.dimen.leena_text_font_size) * scaleFactor);
 }

 /**
  * The stored set is cleared and rewritten from the map, so removed bookmarks disappear from
  * storage; commit writes synchronously.
  */
 public void saveBookmarks() {
  SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences("LEENA_BOOKMARKS",
    Context.MODE_PRIVATE).edit();
  editor.clear();
  for (Map.Entry<String,String> entry : bookmarks.entrySet()) {
   // Iterate over bookmarks
   editor.putString(entry.getKey().toString(), entry.getValue().toString());
  }
  editor.commit();
 }

 /**
  * Bookmarks are keyed by getOriginalUrl, the address asked for before any redirect, and titled
  * with the current page title.
  */
 public void toggleBookmark() {
  // Before any page has loaded there is no address to keep.
  if (webView.getOriginalUrl() == null) {
   return;
  }
  if (!bookmarks.containsKey(webView.getOriginalUrl())) {
   // Do not have entry for current page
   bookmarks.put(webView.getOriginalUrl(), webView.getTitle());
  } else {
   // Current page as favorite, remove
   bookmarks.remove(webView.getOriginalUrl());
  }
  updateBookmarkButton();
  saveBookmarks();
 }

 /**
  * With no page loaded the original URL is null, which no key matches, so the star stays empty.
  */
 public void updateBookmarkButton() {
  // Check if current URL is in list of bookmarks
  if (bookmarks.containsKey(webView.getOriginalUrl())) {
   // Current page is a bookmark
   bookmarkButton.setText(R.string.icon_favorite_true);
   bookmarkButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_notify));
  } else {
   // Current page is not a bookmark
   bookmarkButton.setText(R.string.icon_favorite_false);
   bookmarkButton.setTextColor(getContext().getResources().getColor(R.color.leena_button_active));
  }
 }

 /**
  * Opens the app's file dialog starting in the public Downloads folder and answers the page's
  * upload request through callback.
  */
 private void openFileChooser(final ValueCallback<Uri[]> callback) {
  FileChooserDialog dialog = new FileChooserDialog(
    MainActivity.instance.getString(R.string.webbrowser_uploading_filechooser_title),
    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
    false, true, false, 1) {
   @Override
   public void onClose() {
    // A blank selection hands null to the callback, so the page can ask again.
    String fileName = getValue().trim();
    if (fileName.length() == 0) {
     callback.onReceiveValue(null);
    } else {
     // The dialog's value is parsed into a FileEntry, and its path becomes a file URI handed back
     // as a one-element array.
     FileEntry entry = FileEntry.fromString(fileName);
     Log.d(BrowserPage.class.getSimpleName(), "showFileChooser(): Found the following file " +
       Uri.parse(fileName) + " path=" + entry.path);
     Uri uri = Uri.fromFile(new File(entry.path));
     callback.onReceiveValue(new Uri[]{uri});
    }
   }

   @Override
   protected void onDetachedFromWindow() {
    // getValue is null when the dialog is closed without a choice.
    super.onDetachedFromWindow();
    // Hidden without a value, as by its close button, onClose is not called: the page gets null.
    if (getValue() == null) {
     callback.onReceiveValue(null);
    }
   }
  };
  AppManager.showDialog(this, dialog);
 }
}
