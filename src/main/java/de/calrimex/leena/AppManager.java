/*
 * Keeps the launcher's shared state in static fields: the open floating windows, the dialogs shown
 * over them, the quick-launcher entries, the installed-package list and the icon drawables. Items
 * are FileEntry objects with a numeric kind code that getIcon and launchItem both switch on: 1
 * file, 2 directory, 3 installed package, 4 web app kept in shared preferences, 5 window class, 6
 * action class, 7 intent action, 9 and 10 links to a file or directory. Windows opened through
 * openAppWithResource are appended to runningApps, whose last element is treated as the topmost
 * window; bringAppToFront and closeApp keep that order. Web-app definitions live in
 * shared-preference files prefixed LEENA_APP_, written by initDefaultAppPreferences, while the
 * quick-launcher order is stored under LEENA_LAUNCHER_APPS. Static initialisation reads
 * MainActivity.instance, so that instance must be set before this class is first used.
 */
package de.calrimex.leena;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.GridLayout;
import android.widget.RelativeLayout;

import de.calrimex.leena.actions.AppDrawer;
import de.calrimex.leena.actions.ProfileApp;
import de.calrimex.leena.actions.SettingsAction;
import de.calrimex.leena.actions.ShopAction;
import de.calrimex.leena.actions.UiModeAction;
import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.browser.BrowserPage;
import de.calrimex.leena.browser.DesktopToggle;
import de.calrimex.leena.browser.EditorPanel;
import de.calrimex.leena.browser.FileManager;
import de.calrimex.leena.browser.ImageViewer;
import de.calrimex.leena.browser.PdfViewer;
import de.calrimex.leena.browser.TerminalPanel;
import de.calrimex.leena.browser.VideoPanel;
import de.calrimex.leena.browser.WebViewer;
import de.calrimex.leena.browser.WidgetPage;
import de.calrimex.leena.dialog.ConfirmDialog;
import de.calrimex.leena.dialog.DialogBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppManager {

  /**
   * Rebuilt on a background thread by refreshInstalledApps, which holds this set's lock for the
   * whole rebuild. listAppsByType(TYPE_ANDROID) copies it through the ArrayList constructor, and
   * that copy goes through the wrapper's toArray under the same lock.
   */
  private static Set<FileEntry> installedApps = Collections.synchronizedSet(new HashSet<FileEntry>());
  /**
   * The order is the stacking order: the last element is the front window, as read by getTopApp
   * and closeTopApp and kept by bringAppToFront.
   */
  private static List<FloatingWindow> runningApps = Collections.synchronizedList(new LinkedList<FloatingWindow>());
  /**
   * Loaded lazily by getQuickLauncherItems and written back in full by saveQuickLauncher after
   * each add or remove.
   */
  private static List<FileEntry> quickLauncherItems = Collections.synchronizedList(new LinkedList<FileEntry>());
  private static List<FileEntry> appList = Collections.synchronizedList(new ArrayList<FileEntry>());
  /**
   * Maps each parent window to the dialog currently shown over it. The null key stands for a
   * dialog shown with no parent, which the wrapped HashMap accepts.
   */
  private static Map<FloatingWindow, DialogBase> dialogs = Collections.synchronizedMap(new HashMap<FloatingWindow, DialogBase>());

  /**
   * TYPE_ALL combines the Android and native lists, TYPE_LEENA combines the web and native lists,
   * and TYPE_ANDROID_WIDGET yields null from listAppsByType.
   */
  public enum AppType { TYPE_ALL, TYPE_ANDROID, TYPE_NATIVE, TYPE_WEB, TYPE_ANDROID_WIDGET, TYPE_LEENA};

  /**
   * All icon drawables are resolved once at class initialisation from the activity's resources and
   * are shared by every caller afterwards.
   */
  public static Drawable fileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.file, null);
  public static Drawable folderIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.folder, null);
  public static Drawable blankIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.ios_application_placeholder, null);

  public static Drawable thumbnailsIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.thumbnails, null);
  public static Drawable genericFolderIcon = folderIcon;
  public static Drawable globeIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.globe, null);
  public static Drawable filmIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.film, null);
  public static Drawable galleryIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.gallery, null);
  public static Drawable pdfIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.pdf, null);

  public static Drawable devicesIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.multipledevices, null);
  public static Drawable paperPlaneIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.paper_plane, null);
  public static Drawable phoneIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.phone, null);
  public static Drawable consoleIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.console, null);

  public static Drawable settingsIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.settings, null);
  public static Drawable noteIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.note, null);

  public static Drawable shoppingCartIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.shopping_cart_loaded, null);
  /**
   * Loads the same resource as shoppingCartIcon, but as a separate Drawable object.
   */
  public static Drawable shoppingCartIconAlt = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.shopping_cart_loaded, null);
  public static Drawable launcherIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.mipmap.ic_launcher, null);
  public static Drawable cursorIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.cursor, null);
  public static Drawable shortcutArrowIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.shortcut_arrow, null);
  public static Drawable imageFileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.image_file, null);
  public static Drawable pdfFileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.pdf, null);
  public static Drawable documentIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.document, null);
  public static Drawable audioFileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.audio_file, null);
  public static Drawable codeFileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.code_file, null);
  public static Drawable videoFileIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.video_file, null);
  public static Drawable archiveIcon = ResourcesCompat.getDrawable(MainActivity.instance.getResources(), R.drawable.archive, null);

  /**
   * appClassNames and appIcons are parallel arrays, where index i of one belongs to index i of the
   * other. getAppIcon finds a class name's index here and returns the icon at that index, so an
   * entry added or moved in one array must be changed the same way in the other.
   */
  public static final String[] appClassNames = { AppListViewer.class.getCanonicalName(), AppDrawer.class.getCanonicalName(), UiModeAction.class.getCanonicalName(), SettingsAction.class.getCanonicalName(), FileManager.class.getCanonicalName(), ImageViewer.class.getCanonicalName(),
  PdfViewer.class.getCanonicalName(), DesktopToggle.class.getCanonicalName(), VideoPanel.class.getCanonicalName(), BrowserPage.class.getCanonicalName(), TerminalPanel.class.getCanonicalName(), EditorPanel.class.getCanonicalName(), ShopAction.class.getCanonicalName(), ProfileApp.class.getCanonicalName(), WidgetPage.class.getCanonicalName()};
  public static final Drawable[] appIcons = { AppListViewer.icon, AppDrawer.icon, UiModeAction.icon, SettingsAction.icon, FileManager.icon, ImageViewer.icon, PdfViewer.icon, DesktopToggle.icon, VideoPanel.icon, BrowserPage.icon, TerminalPanel.icon, EditorPanel.icon, ShopAction.icon, ProfileApp.icon, WidgetPage.icon };

  /**
   * fileExtensions and fileExtensionIcons are parallel, 43 entries each: the seven image types map
   * to imageFileIcon, "pdf" at index 7 maps to pdfFileIcon, the next three map to documentIcon,
   * four audio, ten code and thirteen video types follow, and the last five map to archiveIcon.
   */
  public static final String fileExtensions[] = { "jpeg", "jpg", "gif", "tif", "tiff", "bmp", "png", "pdf", "txt", "rtf", "readme", "mp3", "wav", "wma", "ogg", "html", "htm", "css", "xml", "xslt", "js", "java", "c", "cpp", "json", "mpeg", "avi", "asf", "flv", "swf", "mov", "qt", "mp4", "mpeg-4", "mpg", "wmv", "divx", "3gp", "zip", "rar", "tar", "gz", "7z" };
  public static final Drawable fileExtensionIcons[] = { imageFileIcon, imageFileIcon, imageFileIcon, imageFileIcon, imageFileIcon, imageFileIcon, imageFileIcon, pdfFileIcon, documentIcon, documentIcon, documentIcon, audioFileIcon, audioFileIcon, audioFileIcon, audioFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, codeFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, videoFileIcon, archiveIcon, archiveIcon, archiveIcon, archiveIcon, archiveIcon };

  /**
   * Starts from dimension resources, and setDefaultAppSizeFromDisplay can replace it later.
   * openAppWithResource reads these values for every new window, so a change affects only windows
   * opened afterwards.
   */
  public static int defaultAppWidth = MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_app_width_default);
  public static int defaultAppHeight = MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_app_height_default);
  public static final int minAppWidth = MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_app_width_min);
  public static final int minAppHeight = MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_app_height_min);

  /**
   * Linear search that ignores case, so "JPG" matches "jpg" at index 1 and returns imageFileIcon.
   * It returns null when nothing matches, including for an empty extension, and callers then use a
   * generic icon.
   */
  public static Drawable getIconForExtension(String extension) {
    for (int i = 0; i < fileExtensions.length; ++i)
      if (fileExtensions[i].equalsIgnoreCase(extension))
        return fileExtensionIcons[i];
    return null;
  }

  /**
   * Chooses an icon from the kind code described in the overview. Kind 8 returns null, and any
   * code without a case returns blankIcon.
   */
  public static Drawable getIcon(String appPath, int itemType) {

    switch (itemType) {
    // directory
    case 2: {
      return folderIcon;
    }
    // file
    case 1: {
      // lastIndexOf finds the final dot, and pos > 0 excludes a dot at the very start. For
      // "/sdcard/a.PNG" the suffix is "PNG", which matches "png" and gives imageFileIcon. For
      // ".png" pos is 0, so the suffix is empty and fileIcon is used.
      int pos = appPath.lastIndexOf('.');
      String fileSuffix = pos > 0 ? appPath.substring(pos + 1) : "";
      Drawable icon = AppManager.getIconForExtension(fileSuffix);
      if (icon == null) {
        icon = fileIcon;
      }
      return icon;
    }
    // intent action
    case 7: {
      // Only the dial action has a dedicated icon; any other intent action gets the blank
      // placeholder.
      if (appPath.equalsIgnoreCase(Intent.ACTION_DIAL)) {
        return phoneIcon;
      } else {
        return blankIcon;
      }
    }
    // installed package
    case 3: {
      try {
        PackageManager manager = MainActivity.instance.getPackageManager();
        // Throws NameNotFoundException when the package is no longer installed, which falls back
        // to the blank icon below.
        return manager.getApplicationIcon(appPath);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e(AppManager.class.getSimpleName(), "getIcon(): resolving path " + appPath + " threw error " + e + " will use blank icon");
        return blankIcon;
      }
    }
    // app class
    case 5: {
      try {
        Class clazz = Class.forName(appPath);
        // getAppIconForClass returns null for a class that is neither a window nor an action
        // class, or that is missing from appClassNames, so this case can return null even when the
        // class loads.
        return getAppIconForClass(clazz);
      } catch (ClassNotFoundException e) {
        Log.e(AppManager.class.getSimpleName(), "getIconFromTypeAndPath(): Failed for " + appPath + " with error " + e);
        return blankIcon;
      }
    }
    // action class
    case 6: {
      try {
        Class clazz = Class.forName(appPath);
        return getAppIconForClass(clazz);
      } catch (ClassNotFoundException e) {
        Log.e(AppManager.class.getSimpleName(), "getIconFromTypeAndPath(): Failed for " + appPath + " with error " + e);
        return blankIcon;
      }
    }
    // web app stored in shared preferences
    case 4: {
      Context context = MainActivity.instance.getApplicationContext();
      MainActivity owner = MainActivity.instance;
      // appPath is the name of the web app's preferences file. Its "icon" value is a drawable
      // resource id stored as a decimal string; when the key is absent, the placeholder's id is
      // parsed instead. A non-numeric value makes Integer.parseInt throw.
      SharedPreferences prefs = context.getSharedPreferences(appPath, owner.MODE_PRIVATE);
      return ResourcesCompat.getDrawable(MainActivity.instance.getResources(), Integer.parseInt(prefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null);
    }
    case 8:
      return null;
    // link to a file
    case 9: {
      int pos = appPath.lastIndexOf('.');
      String fileSuffix = pos > 0 ? appPath.substring(pos + 1) : "";
      Drawable fileIcon = AppManager.getIconForExtension(fileSuffix);
      if (fileIcon == null)
        fileIcon = AppManager.fileIcon;
      // LayerDrawable draws later layers on top, so the shortcut arrow is painted over the
      // file-type icon.
      return new LayerDrawable(new Drawable[] { fileIcon, shortcutArrowIcon });
    }

    // link to a directory
    case 10: {
      return new LayerDrawable(new Drawable[] { folderIcon, shortcutArrowIcon });
    }
    }

    return blankIcon;
  }

  public static FloatingWindow openApp(Class appClass) {
    return openAppWithResource(appClass, null);
  }

  /**
   * Creates a window of appClass, or reuses a singleton one. A non-null resfile is passed to a
   * public constructor taking one String, and a null resfile uses the no-argument constructor. The
   * new window is centred, attached to the root view, appended to runningApps and focused. Any
   * failure during construction or init returns null.
   */
  public static FloatingWindow openAppWithResource(Class appClass, String resfile) {
    if (!isApp(appClass)) {
      Log.e(AppManager.class.getSimpleName(), "Initializing Leena application failed as provided class" + "<" + appClass.getClass().getName() + "> is not of type <App>");
      return null;
    }

    Log.v(AppManager.class.getSimpleName(), "Initializing Leena application <" + appClass.getClass().getName() + ">");

    // For a singleton class an existing window is only focused and raised, and resfile is ignored
    // in that case.
    if (isSingletonApp(appClass)) {
      synchronized (runningApps) {
        for (FloatingWindow app : runningApps) {
          // Windows are matched by canonical class name, so a subclass counts as a different app.
          if (app.getClass().getCanonicalName().equals(appClass.getCanonicalName()))
          {
            app.requestFocus();
            bringAppToFront(app);
            return app;
          }
        }
      }
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultAppWidth, defaultAppHeight);
    Display display = MainActivity.instance.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    // Centres the window with top-left margins. On a 1080x1920 display with a 540x960 default
    // size, the margins are 540-270=270 and 960-480=480.
    params.setMargins(width / 2 - defaultAppWidth / 2, height / 2 - defaultAppHeight / 2, 0, 0);

    RelativeLayout mainLayout = (RelativeLayout) MainActivity.instance.findViewById(R.id.appRootWindow);
    FloatingWindow newApp = null;
    try {
      if (resfile == null)
        newApp = (FloatingWindow) appClass.newInstance();
      else {
        // getConstructor finds public constructors only. A class without a public String
        // constructor throws NoSuchMethodException, which the catch below turns into a null
        // result.
        newApp = (FloatingWindow) appClass.getConstructor(new Class[] { String.class }).newInstance(resfile);
      }
      // init runs before the window is attached to the root view, so the window is set up before
      // it is laid out and animated.
      newApp.init();

      Animation popUpAnim = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.addview);

      MainActivity.rootWindow.addView(newApp, params);
      // The pop-up animation plays only when the STATUSBAR_ANIMATE preference is true, which is
      // also its default.
      if (MainActivity.prefs.getBoolean("STATUSBAR_ANIMATE", true))
        newApp.startAnimation(popUpAnim);
      synchronized (runningApps) {
        // Appending makes the new window the last element, which getTopApp treats as the front
        // window.
        runningApps.add(newApp);
      }

      Log.i(AppManager.class.getSimpleName(), "Done initializing Leena application " + FloatingWindow.getName());
      newApp.requestFocus();
      bringAppToFront(newApp);
    } catch (Exception e) {
      // Any exception from reflection or init ends here; the stack trace is printed and the caller
      // receives null instead of the window.
      e.printStackTrace();
      newApp = null;
    }

    return newApp;
  }

  /**
   * Restores a window's saved state: it opens the window with prefsName as its resource, applies
   * the bounds, maximizes it if it was maximized, then restores its content and raises it.
   */
  public static FloatingWindow openAppWithLayout(Class appClass, String prefsName, int left, int top, int width, int height, boolean maximized, String content) {
    FloatingWindow newApp = openAppWithResource(appClass, prefsName);
    if (newApp == null)
      return null;
    newApp.setBounds(left, top, width, height, maximized);
    if (maximized)
      newApp.maximize();
    newApp.setContent(content);
    newApp.requestFocus();
    bringAppToFront(newApp);
    return newApp;
  }

  /**
   * Expects the eight strings produced by serializeApp: class name, preferences name, x, y, width,
   * height, maximized flag and content. Only ClassNotFoundException is caught, so a non-numeric
   * field or a shorter array throws out to the caller.
   */
  public static FloatingWindow openAppFromBundle(String[] bundle) {
    FloatingWindow newApp = null;
    try {
      Class appClass = Class.forName(bundle[0]);
      if (appClass == null)
        throw new RuntimeException("Fucked up " + bundle[1]);
      String prefsName = bundle[1];
      // An empty preferences name becomes null, so openAppWithResource uses the no-argument
      // constructor for windows that were opened without a resource.
      if ("".equals(prefsName))
        prefsName = null;
      int offset_x = Integer.parseInt(bundle[2]);
      int offset_y = Integer.parseInt(bundle[3]);
      int width = Integer.parseInt(bundle[4]);
      int height = Integer.parseInt(bundle[5]);
      boolean maximized = Boolean.parseBoolean(bundle[6]);
      String content = bundle[7];
      Log.i(AppManager.class.getSimpleName(), "openApp(String[] bundle): app=" + appClass + " resfile=" + prefsName + " offset_x=" + offset_x + " offset_y="
          + offset_y + " width=" + width + " height=" + height + " max=" + maximized + " content=" + content);
      newApp = AppManager.openAppWithLayout(appClass, prefsName, offset_x, offset_y, width, height, maximized, content);
    } catch (ClassNotFoundException e) {
      Log.e(AppManager.class.getSimpleName(), "openApp(String[] bundle): failed to reinstanciate app=" + bundle + ". Caused exception " + e);
      e.printStackTrace();
    }
    return newApp;
  }

  /**
   * Builds a new list on each call. Native entries use kind 5 for window classes and 6 for action
   * classes. TYPE_ALL returns the installed packages followed by the native entries, TYPE_LEENA
   * returns the web apps followed by the native entries, and TYPE_ANDROID_WIDGET and the default
   * case return null, which callers must check.
   */
  public static List<FileEntry> listAppsByType(AppType type) {
    List<FileEntry> apps = new ArrayList<FileEntry>();
    switch (type) {
    case TYPE_ALL: {
      apps.addAll(listAppsByType(AppType.TYPE_ANDROID));
      apps.addAll(listAppsByType(AppType.TYPE_NATIVE));
      return apps;
    }
    case TYPE_LEENA: {
      apps.addAll(listAppsByType(AppType.TYPE_WEB));
      apps.addAll(listAppsByType(AppType.TYPE_NATIVE));
      break;
    }

    case TYPE_NATIVE: {

      apps.add(new FileEntry(BrowserPage.title, BrowserPage.icon, BrowserPage.class.getCanonicalName(), 5));
      apps.add(new FileEntry(FileManager.title, FileManager.icon, FileManager.class.getCanonicalName(), 5));
      apps.add(new FileEntry(UiModeAction.title, UiModeAction.icon, UiModeAction.class.getCanonicalName(), 6));
      apps.add(new FileEntry(AppDrawer.title, AppDrawer.icon, AppDrawer.class.getCanonicalName(), 6));
      apps.add(new FileEntry(SettingsAction.title, SettingsAction.icon, SettingsAction.class.getCanonicalName(), 6));
      apps.add(new FileEntry(AppListViewer.title, AppListViewer.icon, AppListViewer.class.getCanonicalName(), 5));

      // The terminal appears when either its own visibility preference or developer mode is on;
      // the two later developer-only entries depend on developer mode alone.
      if (MainActivity.prefs.getBoolean("APP_TERMINAL_VISIBLE", false) || MainActivity.prefs.getBoolean("DEVELOPER_MODE", false))
        apps.add(new FileEntry(TerminalPanel.title, TerminalPanel.icon, TerminalPanel.class.getCanonicalName(), 5));
      apps.add(new FileEntry(EditorPanel.title, EditorPanel.icon, EditorPanel.class.getCanonicalName(), 5));

      if (MainActivity.prefs.getBoolean("DEVELOPER_MODE", false) )
        apps.add(new FileEntry(ShopAction.title,  ShopAction.icon,  ShopAction.class.getCanonicalName(), 6));

      if (MainActivity.prefs.getBoolean("DEVELOPER_MODE", false) )
        apps.add(new FileEntry(WidgetPage.title,  WidgetPage.icon, WidgetPage.class.getCanonicalName(), 5));

      // skipped when the application id is the "prof" one
      if (!"de.calrimex.leena".equals("de.calrimex.leena.prof"))
        apps.add(new FileEntry(ProfileApp.title, ProfileApp.icon, ProfileApp.class.getCanonicalName(), 6));

      break;
    }

    case TYPE_ANDROID: {
      Log.d(AppManager.class.getSimpleName(), "getListOfAppsByType(): Get list of apps installed");
      // A snapshot of installedApps. It is empty or partial if refreshInstalledApps has not run
      // yet or is still rebuilding.
      apps = new ArrayList<FileEntry>(installedApps);
      break;
    }

    case TYPE_WEB: {
      ApplicationInfo info = MainActivity.instance.getApplicationInfo();

      // Web apps are found by listing the app's shared_prefs directory. If that directory does not
      // exist yet, the empty list is returned.
      File storedSharedPreferences = new File(info.dataDir, "shared_prefs");
      if (!(storedSharedPreferences.exists() && storedSharedPreferences.isDirectory()))
        return apps;
      String[] prefs = storedSharedPreferences.list();

      for (int i = 0; i < prefs.length; i++) {
        if (!prefs[i].startsWith("LEENA_APP_"))
          continue;
        // Strips the file extension to get the preferences name, so "LEENA_APP_FEEDBACK.xml"
        // becomes "LEENA_APP_FEEDBACK".
        String prefsName = prefs[i].substring(0, prefs[i].length() - ".xml".length());
        Log.v(AppManager.class.getSimpleName(), "Initialize app " + prefsName);
        SharedPreferences appPrefs = MainActivity.instance.getSharedPreferences(prefsName, MainActivity.instance.MODE_PRIVATE);
        // Only entries typed "leena.webapp" are listed. The launcher, UI-mode, PDF, browser and
        // file-manager definitions written by initDefaultAppPreferences are therefore skipped.
        if (!appPrefs.getString("type", "").equals("leena.webapp"))
          continue;
        apps.add(new FileEntry(appPrefs.getString("name", "<ERR>"), ResourcesCompat.getDrawable(MainActivity.instance.getResources(), Integer.parseInt(appPrefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null), prefsName, 4));
      }

      break;
    }
    case TYPE_ANDROID_WIDGET:
      apps = null;
      break;

    default:
      apps = null;
      break;
    }
    return apps;
  }

  /**
   * Sets the default window size to half the display in each direction; a 1080x1920 display gives
   * 540x960.
   */
  public static void setDefaultAppSizeFromDisplay() {
    Display display = MainActivity.instance.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    int height = size.y;
    defaultAppWidth = width / 2;
    defaultAppHeight = height / 2;
  }

  /**
   * Hides the app drawer first, then passes the same scale to every running window.
   */
  public static void setScaleFactorForAll(float scale) {
    if (AppDrawer.appDrawerShown) {
      AppDrawer.setAppDrawerShown(false);
    }
    for (FloatingWindow app : runningApps) {
      app.setScaleFactor(scale);
    }
  }

  /**
   * Empties every LEENA_APP_ preferences file found in shared_prefs, including any web app added
   * later, and then writes the built-in set again. Calling it therefore resets all web-app
   * definitions to these defaults. Each block uses commit, so the values are on disk before the
   * next block reads the entry count for its log line.
   */
  public static void initDefaultAppPreferences(Activity activity) {

    ApplicationInfo info = activity.getApplicationInfo();

    File storedSharedPreferences = new File(info.dataDir, "shared_prefs");
    if (storedSharedPreferences.exists() && storedSharedPreferences.isDirectory()) {
      String[] prefs = storedSharedPreferences.list();

      for (int i = 0; i < prefs.length; i++) {
        if (!prefs[i].startsWith("LEENA_APP_"))
          continue;
        String prefsName = prefs[i].substring(0, prefs[i].length() - ".xml".length());

        // clear().commit() empties the file but leaves it in place, so a cleared entry that is not
        // rewritten below still shows up in the shared_prefs listing, with no "type" value.
        SharedPreferences appPrefs = activity.getSharedPreferences(prefsName, MainActivity.instance.MODE_PRIVATE);
        appPrefs.edit().clear().commit();
      }
    }

    SharedPreferences.Editor prefs = null;
    prefs = activity.getApplicationContext().getSharedPreferences("LEENA_APP_LAUNCHER", MainActivity.instance.MODE_PRIVATE).edit();
    // The id and position values repeat across entries (several use 1006 and position 13), so
    // neither identifies an entry; the preferences file name does.
    prefs.putInt("id", 1000);
    prefs.putInt("position", 1);
    prefs.putString("name", "Applications");
    prefs.putString("type", "leena.launcher");
    prefs.putString("category", "system");
    prefs.putLong("version", 10L);
    prefs.putString("description", "desc");
    prefs.putString("url", "");
    // Putting a null string removes the key in SharedPreferences, so readers of "icon" get their
    // own default, which in getIcon and listAppsByType is the placeholder drawable.
    prefs.putString("icon", null);
    prefs.putString("loadbgcolor", "#077B5");
    prefs.putString("loadfgcolor", "#FFFFFF");
    prefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_LAUNCHER", MainActivity.instance.MODE_PRIVATE).getAll().size());

    prefs = activity.getApplicationContext().getSharedPreferences("LEENA_APP_MODESWITCH", MainActivity.instance.MODE_PRIVATE).edit();
    prefs.putInt("id", 1000);
    prefs.putInt("position", 2);
    prefs.putString("name", "Applications");
    prefs.putString("type", "leena.uimode");
    prefs.putString("category", "system");
    prefs.putLong("version", 10L);
    prefs.putString("description", "desc");
    prefs.putString("url", "");
    prefs.putString("icon", null);
    prefs.putString("loadbgcolor", "#077B5");
    prefs.putString("loadfgcolor", "#FFFFFF");
    prefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_MODESWITCH", MainActivity.instance.MODE_PRIVATE).getAll().size());

    prefs = activity.getApplicationContext().getSharedPreferences("LEENA_APP_PDF", MainActivity.instance.MODE_PRIVATE).edit();
    prefs.putInt("id", 1001);
    prefs.putInt("position", 1);
    prefs.putString("name", "PDF Viewer");
    prefs.putString("type", "leena.pdf");
    prefs.putString("category", "tool");
    prefs.putLong("version", 10L);
    prefs.putString("description", "desc");
    prefs.putString("url", null);
    // Icons are stored as the decimal form of the drawable resource id, which getIcon and
    // listAppsByType turn back into a drawable with Integer.parseInt.
    prefs.putString("icon", "" + R.drawable.pdf);
    prefs.putString("loadbgcolor", "#077B5");
    prefs.putString("loadfgcolor", "#FFFFFF");
    prefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_PDF", MainActivity.instance.MODE_PRIVATE).getAll().size());

    prefs = activity.getApplicationContext().getSharedPreferences("LEENA_APP_WEBBROWSER", MainActivity.instance.MODE_PRIVATE).edit();
    prefs.putInt("id", 1001);
    prefs.putInt("position", 1);
    prefs.putString("name", "Browser");
    prefs.putString("type", "leena.browser");
    prefs.putString("category", "internet");
    prefs.putLong("version", 10L);
    prefs.putString("description", "desc");
    prefs.putString("url", "http://www.google.com");
    prefs.putString("icon", null);
    prefs.putString("loadbgcolor", "#077B5");
    prefs.putString("loadfgcolor", "#FFFFFF");
    prefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_WEBBROWSER", MainActivity.instance.MODE_PRIVATE).getAll().size());

    // getQuickLauncherItems reads this file by name when building the first-run launcher, so it
    // must exist before that method first runs.
    prefs = activity.getApplicationContext().getSharedPreferences("LEENA_APP_FEEDBACK", MainActivity.instance.MODE_PRIVATE).edit();
    prefs.putInt("id", 1006);
    prefs.putInt("position", 6);
    prefs.putString("name", "Online Feedback");
    prefs.putString("type", "leena.webapp");
    prefs.putString("category", "tools");
    prefs.putLong("version", 10L);
    prefs.putString("description", "desc");
    prefs.putString("url", "https://docs.google.com/forms/d/YOUR_FORM_ID/viewform?usp=send_form");
    prefs.putString("icon", "" + R.drawable.paper_plane);
    prefs.putString("loadbgcolor", "#077B5");
    prefs.putString("loadfgcolor", "#FFFFFF");
    prefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_FEEDBACK", MainActivity.instance.MODE_PRIVATE).getAll().size());

    SharedPreferences.Editor fileManagerPrefs = activity.getApplicationContext()
        .getSharedPreferences("LEENA_APP_FILEMANAGER", MainActivity.instance.MODE_PRIVATE).edit();
    fileManagerPrefs.putInt("id", 1003);
    fileManagerPrefs.putInt("position", 3);
    fileManagerPrefs.putString("name", "File Manager");
    fileManagerPrefs.putString("type", "leena.filemanager");
    fileManagerPrefs.putString("category", "tools");
    fileManagerPrefs.putLong("version", 10L);
    fileManagerPrefs.putString("description", "desc");
    fileManagerPrefs.putString("icon", null);
    fileManagerPrefs.putString("loadbgcolor", "#077B5");
    fileManagerPrefs.putString("loadfgcolor", "#FFFFFF");
    fileManagerPrefs.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_FILEMANAGER", MainActivity.instance.MODE_PRIVATE).getAll().size());

    SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_LINKEDIN", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1001);
    editor.putInt("position", 6);
    editor.putString("name", "LinkedIn");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.linkedin.com");
    editor.putString("icon", "" + R.drawable.linkedin);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_LINKEDIN", MainActivity.instance.MODE_PRIVATE).getAll().size());

    // This entry stores no description and no load colours, unlike the entries around it.
    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_FACEBOOK", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1002);
    editor.putInt("position", 8);
    editor.putString("name", "Facebook");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("url", "http://www.facebook.com");
    editor.putString("icon", "" + R.drawable.facebook);
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_FACEBOOK", MainActivity.instance.MODE_PRIVATE).getAll().size());

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_TWITTER", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1003);
    editor.putInt("position", 9);
    editor.putString("name", "Twitter");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.twitter.com");
    editor.putString("icon", "" + R.drawable.twitter);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_TWITTER", MainActivity.instance.MODE_PRIVATE).getAll().size());

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_XING", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1005);
    editor.putInt("position", 11);
    editor.putString("name", "XING");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.xing.de");
    editor.putString("icon", "" + R.drawable.xing);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_XING", MainActivity.instance.MODE_PRIVATE).getAll().size());

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_GOOGLEDRIVE", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1005);
    editor.putInt("position", 12);
    editor.putString("name", "Google Drive");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://drive.google.com");
    editor.putString("icon", "" + R.drawable.googledrive);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_GOOGLEDRIVE", MainActivity.instance.MODE_PRIVATE).getAll().size());

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_YOUTUBE", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1006);
    editor.putInt("position", 13);
    editor.putString("name", "YouTube");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.youtube.com");
    editor.putString("icon", "" + R.drawable.youtube);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();
    Log.v(FloatingWindow.class.getSimpleName(), "NumOfPrefEntries="
        + activity.getApplicationContext().getSharedPreferences("LEENA_APP_YOUTUBE", MainActivity.instance.MODE_PRIVATE).getAll().size());

    // The last three entries are written without the entry-count log line that the others emit.
    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_EVERNOTE", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1006);
    editor.putInt("position", 13);
    editor.putString("name", "Evernote");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.evernote.com");
    editor.putString("icon", "" + R.drawable.evernote);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_DROPBOX", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1006);
    editor.putInt("position", 13);
    editor.putString("name", "Dropbox");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.dropbox.com");
    editor.putString("icon", "" + R.drawable.dropbox);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_INSTAGRAM", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1006);
    editor.putInt("position", 13);
    editor.putString("name", "Instagram");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.instagram.com");
    editor.putString("icon", "" + R.drawable.instagram);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();

    editor = activity.getApplicationContext().getSharedPreferences("LEENA_APP_PINTEREST", MainActivity.instance.MODE_PRIVATE).edit();
    editor.putInt("id", 1006);
    editor.putInt("position", 13);
    editor.putString("name", "Pinterest");
    editor.putString("type", "leena.webapp");
    editor.putString("category", "social");
    editor.putLong("version", 10L);
    editor.putString("description", "desc");
    editor.putString("url", "http://www.pinterest.com");
    editor.putString("icon", "" + R.drawable.pinterest);
    editor.putString("loadbgcolor", "#077B5");
    editor.putString("loadfgcolor", "#FFFFFF");
    editor.commit();

  }

  /**
   * Shows the dialog at its natural size, capped relative to the parent window or screen.
   */
  public static void showDialog(FloatingWindow parent, DialogBase dialog) {
    showDialogSized(parent, dialog, false);
  }

  /**
   * Wraps the dialog in a one-cell GridLayout overlay that dims and covers the parent window's
   * area, or the whole screen when parent is null. The dialog is centred in that overlay, the
   * overlay is added to the root layout, and the dialog is recorded in the dialogs map before
   * onShow runs.
   */
  public static void showDialogSized(FloatingWindow parent, DialogBase dialog, boolean fullsize) {

    GridLayout dialogLayout = new GridLayout(MainActivity.instance);
    dialogLayout.setColumnCount(1);
    dialogLayout.setRowCount(1);

    int width;
    int height;

    RelativeLayout.LayoutParams overlayParams;
    if (parent != null) {
      RelativeLayout.LayoutParams parentparams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
      int offset_x = parentparams.leftMargin;
      int offset_y = parentparams.topMargin;
      width = parentparams.width;
      height = parentparams.height;
      // overlayParams is the parent's own layout params instance, not a copy, so a change to one
      // affects the other.
      overlayParams = parentparams;
    } else {
      // With no parent, the overlay fills the root layout, and the display metrics provide the
      // size that the dialog limits are computed from.
      overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      DisplayMetrics dm = new DisplayMetrics();
      MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
      height = dm.heightPixels;
      width = dm.widthPixels;
    }

    dialogLayout.setLayoutParams(overlayParams);


    // A click listener makes the overlay consume taps on its empty area, so they do not reach the
    // windows underneath.
    dialogLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // eat up clicks on child elements to the background layout
      }
    });

    // The dim fill uses a 5 px corner radius.
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_workingarea_dim_dark));
    shape.setCornerRadius(5);
    dialogLayout.setBackground(shape);

    GridLayout.LayoutParams dialogParams = new GridLayout.LayoutParams();
    dialogParams.setGravity(Gravity.CENTER);

    if (fullsize) {
      dialogParams.width = width;
      dialogParams.height = height;
    } else {
      dialogParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
      dialogParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
      // Limits a wrap-content dialog to 80% of the available area, with a minimum width of 10%.
      // For an 800x600 parent that means at most 640x480 and at least 80 pixels wide.
      dialog.setMaxHeight((int) (0.8 * height));
      dialog.setMaxWidth((int) (0.8 * width));
      dialog.setMinimumWidth((int) (0.10 * width));
    }

    dialogLayout.addView(dialog, dialogParams);

    RelativeLayout mainLayout = (RelativeLayout) MainActivity.instance.findViewById(R.id.appRootWindow);
    // Using the parent's layout params gives the overlay the same margins and size as the parent
    // window, so it sits exactly over that window.
    mainLayout.addView(dialogLayout, overlayParams);

    // The overlay is kept in the dialog's tag so hideDialog can remove it from the root view.
    dialog.setTag(dialogLayout);
    // One dialog is tracked per parent, and null is a valid key for dialogs without a parent. A
    // second dialog for the same parent replaces the map entry, while the first overlay stays on
    // screen until hideDialog is called with it.
    dialogs.put(parent, dialog);
    // onShow runs only after the overlay is attached and registered, so getDialog and
    // hasOpenDialogs already report this dialog during the callback.
    dialog.onShow();

  }

  /**
   * true sets INVISIBLE rather than GONE, so the window keeps its place in the layout while
   * hidden.
   */
  public static void setAppVisibility(FloatingWindow app, boolean hidden) {
    if (hidden)
      app.setVisibility(View.INVISIBLE);
    else
      app.setVisibility(View.VISIBLE);
  }

  /**
   * Delivers the dialog's result only when getValue is non-null, removes the overlay stored in the
   * dialog's tag from the root view, and then drops the first map entry whose value is this same
   * dialog object. If another dialog has since replaced it for the same parent, no entry matches
   * and the map is left unchanged.
   */
  public static void hideDialog(final DialogBase dialog) {
    Log.v(AppManager.class.getSimpleName(), "hideDialog(): " + dialog.getClass().getSimpleName());
    if (dialog.getValue() != null)
      dialog.deliverResult();
    MainActivity.rootWindow.removeView((View) dialog.getTag());
    Iterator<FloatingWindow> iter = dialogs.keySet().iterator();
    while (iter.hasNext()) {
      FloatingWindow k = iter.next();
      if (dialogs.get(k) == dialog) {
        iter.remove();
        break;
      }
    }
  }

  /**
   * Dispatches on item.kind using the codes from getIcon. Window, intent, link and web-app
   * launches close the app drawer afterwards, while action classes leave it as it is. For
   * packages, the drawer closes only when a launch intent exists.
   */
  public static void launchItem(FileEntry item) {
    switch (item.kind) {
    // installed package
    case 3: {
      final PackageManager pm = MainActivity.instance.getPackageManager();
      // Returns null for a package without a launchable activity. In that case nothing starts and
      // the drawer stays open.
      Intent intent = pm.getLaunchIntentForPackage(item.path);
      if (intent != null) {
        // FLAG_ACTIVITY_NEW_TASK starts the app in its own task rather than in the launcher's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
          try {
            // Below Android N a plain startActivity is used; from N on, an empty ActivityOptions
            // bundle is passed with the intent. A failed start is only printed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
              MainActivity.instance.startActivity(intent);

            } else {
              Rect start = new Rect(500, 300, 100, 0);
              ActivityOptions activityOptions = ActivityOptions.makeBasic();
              MainActivity.instance.startActivity(intent, activityOptions.toBundle());
            }

          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        if (AppDrawer.appDrawerShown ) {
          AppDrawer.setAppDrawerShown(false);
        }
      }
      break;
    }
    // app class
    case 5:
      try {
        openApp(Class.forName(item.path));
        if (AppDrawer.appDrawerShown) {
          AppDrawer.setAppDrawerShown(false);
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      break;
    // action class
    case 6:
      try {
        Class clazz = Class.forName(item.path);
        // The class must implement AbstractRefresher and have a no-argument constructor. A fresh
        // instance is created for each launch and refresh does the work; any failure is only
        // printed.
        AbstractRefresher action = (AbstractRefresher) clazz.newInstance();
        action.refresh();
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (Exception e) {

        e.printStackTrace();
      }
      break;
    // intent action
    case 7:
      // The intent carries only the stored action string. If no activity handles it, startActivity
      // throws ActivityNotFoundException out of this method before the drawer is closed.
      Intent intent = new Intent(item.path);
      if (intent != null) {
        MainActivity.instance.startActivity(intent);
        if (AppDrawer.appDrawerShown) {
          AppDrawer.setAppDrawerShown(false);
        }
      }
      break;
    // links to a file or directory
    case 9:
    case 10:
      File f = new File(item.path);
      // openFile decides between a directory and a file, so both link kinds share this path.
      AppManager.openFile(f);
      if (AppDrawer.appDrawerShown) {
        AppDrawer.setAppDrawerShown(false);
      }
      break;
    // web app
    case 4:
      // For web apps the entry's path is the preferences name, which WebViewer receives through
      // its String constructor.
      AppManager.openAppWithResource(WebViewer.class, item.path);
      if (AppDrawer.appDrawerShown) {
        AppDrawer.setAppDrawerShown(false);
      }
      break;
    default:
      break;
    }

  }

  /**
   * Clamps the index into range before inserting: with three items, position -2 inserts at index 0
   * and position 7 appends at index 3. The whole list is then saved.
   */
  public static void addToQuickLauncher(FileEntry item, int position) {
    Log.d(AppManager.class.getSimpleName(), "addToQuickLauncher(): position=" + position + " size=" + quickLauncherItems.size() + " item=" + item.toString());
    if (position < 0)
      position = 0;
    if (position <= quickLauncherItems.size())
      quickLauncherItems.add(position, item);
    else
      quickLauncherItems.add(item);
    saveQuickLauncher();
  }

  /**
   * A directory opens a FileManager window and switches it to that directory. For a file, the
   * upper-cased extension is checked against the viewers in a fixed order (image, video, browser,
   * editor, then PDF), and the first match opens that window and hands it the file. Anything else
   * goes to the system through an ACTION_VIEW intent, and a failure there is shown as a parentless
   * error dialog.
   */
  public static void openFile(File file) {
    if (file.isDirectory()) {

      FileManager fileManager = (FileManager) AppManager.openApp(FileManager.class);
      fileManager.changeDirectory(file);
      return;
    }
    String extension = "";
    int i = file.getName().lastIndexOf('.');
    // i > 0 ignores a leading dot, so ".profile" is treated as having no extension.
    if (i > 0) {
      extension = file.getName().substring(i + 1);
    }
    if (ImageViewer.supportedTypes.contains(extension.toUpperCase())) {
      FloatingWindow imageViewer = AppManager.openApp(ImageViewer.class);
      imageViewer.canOpenFile(file);
    } else if (VideoPanel.supportedTypes.contains(extension.toUpperCase())) {
      FloatingWindow videoPlayer = AppManager.openApp(VideoPanel.class);
      videoPlayer.canOpenFile(file);
    } else if (BrowserPage.supportedFiletypes.contains(extension.toUpperCase())) {
      FloatingWindow webViewer = AppManager.openApp(BrowserPage.class);
      webViewer.canOpenFile(file);
    } else if (EditorPanel.textExtensions.contains(extension.toUpperCase())) {
      FloatingWindow editor = AppManager.openApp(EditorPanel.class);
      editor.canOpenFile(file);
    } else if (PdfViewer.supportedTypes.contains(extension.toUpperCase()) && "de.calrimex.leena".equals("de.calrimex.leena.prof")) {
      FloatingWindow viewer = AppManager.openApp(PdfViewer.class);
      viewer.canOpenFile(file);
    } else {
      try {
        // The MIME type is looked up from the extension as it appears in the name, without
        // upper-casing. The intent is started with request code 10 through the activity's result
        // mechanism.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        MainActivity.instance.startActivityForResult(intent, 10);
      } catch (ActivityNotFoundException e) {
        Log.e(AppManager.class.getSimpleName(), "openFileWithApp(File file): No application available for extension " + extension.toUpperCase());
        // ActivityNotFoundException means no installed app handles this type. The #1# and #2#
        // placeholders in the message strings are replaced with the extension and the file name.
        DialogBase errorDialog = new ConfirmDialog(
            MainActivity.instance.getString(R.string.filemanager_extension_unknown_title).replace("#1#", extension.toUpperCase()),
            MainActivity.instance.getString(R.string.filemanager_extension_unknown_desc).replace("#1#", file.getName()).replace("#2#", extension.toUpperCase()));
        AppManager.showDialog(null, errorDialog);

      } catch (Exception e) {
        // Any other failure is reported with the exception's localized message in place of #2#.
        Log.e(AppManager.class.getSimpleName(), "openFileWithApp(File file): Error opening file w/ extension " + extension.toUpperCase());
        DialogBase errorDialog = new ConfirmDialog(
            MainActivity.instance.getString(R.string.filemanager_failed_open_file_title).replace("#1#", file.getName()),
            MainActivity.instance.getString(R.string.filemanager_failed_open_file_desc).replace("#1#", file.getName()).replace("#2#", e.getLocalizedMessage()));
        AppManager.showDialog(null, errorDialog);
      }
    }
  }

  /**
   * Hiding sets the status bar, logo, desktop icons and every running window to invisible. Showing
   * restores the logo and desktop icons from their preferences (logo shown and icons hidden by
   * default), clears the wallpaper colour filter and shows the windows again.
   */
  public static void setStatusBarHidden(boolean hidden) {
    if (hidden) {
      MainActivity.statusBar.setVisibility(View.INVISIBLE);
      MainActivity.logoText.setVisibility(View.INVISIBLE);
      MainActivity.desktopView.setVisibility(View.INVISIBLE);
      AppManager.setAllAppsHidden(true);
    } else {
      MainActivity.statusBar.setVisibility(View.VISIBLE);
      MainActivity.instance.setLogoVisible(MainActivity.prefs.getBoolean("STATUSBAR_SHOW_LOGO", true));
      MainActivity.instance.setDesktopIconsVisible(MainActivity.prefs.getBoolean("STATUSBAR_DESKTOP_ICONS_VISIBLE", false));
      MainActivity.wallpaperView.clearColorFilter();
      AppManager.setAllAppsHidden(false);
    }
  }

  /**
   * Produces the eight-string form that openAppFromBundle reads back, in the same order. A
   * maximized window takes its position and size from its position and size arrays rather than its
   * layout params; others take margins and size from the layout params.
   */
  public static String[] serializeApp(FloatingWindow app) {

    String[] res;
    if (app.maximized) {
      res = new String[] { app.getClass().getName(), app.prefsName, app.position[0] + "", app.position[1] + "", app.size[0] + "", app.size[1] + "",
          app.maximized + "", app.getContent() };
    } else {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) app.getLayoutParams();
      res = new String[] { app.getClass().getName(), app.prefsName, params.leftMargin + "", params.topMargin + "", params.width + "", params.height + "", app.maximized + "",
          app.getContent() };
    }
    return res;
  }

  /**
   * With no prefsName, the class name is looked up in appClassNames and the icon at the same index
   * is returned, or null if the class is missing. With a prefsName, the stored "icon" string is
   * resolved as a drawable resource name through getIdentifier, which yields 0 when no drawable
   * has that name. A class that is neither a window nor an action class always gives null.
   */
  public static Drawable getAppIcon(Class appClass, String prefsName) {
    Drawable icon = null;
    if (isApp(appClass) || isActionClass(appClass)) {
      if (prefsName == null) {
        int pos = Arrays.asList(appClassNames).indexOf(appClass.getCanonicalName());
        Log.d(AppManager.class.getSimpleName(), "getIconFromAppClass(): App " + appClass.getCanonicalName() + " found at pos=" + pos);
        if (pos >= 0) {
          icon = appIcons[pos];
        }
      } else {
        SharedPreferences prefs = MainActivity.instance.getSharedPreferences(prefsName, MainActivity.instance.MODE_PRIVATE);
        Resources res = MainActivity.instance.getResources();
        int iconres = res.getIdentifier(prefs.getString("icon", ""), "drawable", MainActivity.instance.getPackageName());
        icon = ResourcesCompat.getDrawable(res, iconres, null);
      }
    } else {
      Log.d(AppManager.class.getSimpleName(), "getIconFromAppClass(): Class " + appClass.getCanonicalName() + " is not an app");
    }
    return icon;
  }

  /**
   * Holds the list's lock so the size check and the read of the last element see the same list.
   */
  public static FloatingWindow getTopApp() {
    synchronized (runningApps) {
      if (runningApps.size() == 0)
        return null;
      return runningApps.get(runningApps.size() - 1);
    }
  }

  /**
   * Takes the window out of runningApps immediately, while the view is removed later on the UI
   * thread. With animation on, the removal is posted once more from onAnimationEnd, so the view
   * stays in the tree until the close animation finishes. Any dialog registered for this window
   * stays in the dialogs map.
   */
  public static void closeApp(final FloatingWindow app) {
    MainActivity.rootWindow.post(new Runnable() {
      @Override
      public void run() {
        Animation closeAnim = AnimationUtils.loadAnimation(MainActivity.instance, R.anim.removeview);
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // new Handler() binds to the looper of the thread running onAnimationEnd, here the UI
            // thread, so the removal runs after the current animation callback returns.
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                RelativeLayout mainLayout = (RelativeLayout) MainActivity.instance.findViewById(R.id.appRootWindow);
                mainLayout.removeView(app);
              }
            });

          }
        });
        if (MainActivity.prefs.getBoolean("STATUSBAR_ANIMATE", true))
          app.startAnimation(closeAnim);
        else {
          RelativeLayout mainLayout = (RelativeLayout) MainActivity.instance.findViewById(R.id.appRootWindow);
          mainLayout.removeView(app);
        }
      }
    });
    runningApps.remove(app);
    Log.i(AppManager.class.getSimpleName(), "closeApp(): Closed " + app.getClass().getName() + ". " + runningApps.size() + " apps remain running");
    Log.i(AppManager.class.getSimpleName(), "closeApp(): " + runningApps.toString());
  }

  /**
   * Removal uses FileEntry equality, and the remaining list is saved straight away.
   */
  public static void removeFromQuickLauncher(FileEntry app) {
    quickLauncherItems.remove(app);
    saveQuickLauncher();
  }

  /**
   * true hides every running window and false shows them, as setAppVisibility reads the flag.
   */
  public static void setAllAppsHidden(boolean hidden) {
    for (int i = 0; i < runningApps.size(); ++i) {
      AppManager.setAppVisibility(runningApps.get(i), hidden);
    }
  }

  /**
   * True for FloatingWindow itself and for any subclass.
   */
  public static boolean isApp(Class appClass) {
    return FloatingWindow.class.isAssignableFrom(appClass);
  }

  /**
   * Closes the last element of runningApps, which is the front window.
   */
  public static void closeTopApp() {
    if (runningApps.size() == 0)
      return;
    closeApp(runningApps.get(runningApps.size() - 1));
  }

  /**
   * Removing and re-appending moves the window to the end of runningApps: [A, B, C] with A brought
   * forward becomes [B, C, A]. bringToFront then reorders the view so it is drawn above its
   * siblings.
   */
  public static void bringAppToFront(final FloatingWindow app) {
    runningApps.remove(app);
    app.invalidate();
    runningApps.add(app);
    app.requestFocus();
    app.bringToFront();
  }

  /**
   * True for classes assignable to AbstractRefresher, which launchItem instantiates and calls
   * refresh on for kind 6.
   */
  public static boolean isActionClass(Class actionclass) {
    return AbstractRefresher.class.isAssignableFrom(actionclass);
  }

  /**
   * Pass null to get the dialog shown without a parent window.
   */
  public static DialogBase getDialog(FloatingWindow parent) {
    return dialogs.get(parent);
  }

  /**
   * The loop ends because closeApp removes each window from runningApps synchronously; the views
   * disappear afterwards as their posted removals run.
   */
  public static void closeAllApps() {
    while (runningApps.size() > 0)
      closeApp(runningApps.get(0));
    runningApps.clear();
  }

  /**
   * Reads the public static boolean field appSingleton through reflection. getField also finds
   * inherited public fields. A window class without that field is treated as non-singleton, with a
   * printed stack trace.
   */
  public static boolean isSingletonApp(Class appClass) {
    boolean isSingleton = false;
    if (isApp(appClass)) {
      try {
        isSingleton = appClass.getField("appSingleton").getBoolean(null);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
    }
    return isSingleton;
  }

  public static Drawable getAppIconForClass(Class appClass) {
    return getAppIcon(appClass, null);
  }

  /**
   * Counts map entries, one per parent, so two stacked dialogs on the same parent count as one.
   */
  public static boolean hasOpenDialogs() {
    Log.v(AppManager.class.getSimpleName(), "showsDialog(): Currently showing " + dialogs.size() + " dialog(s)");
    return dialogs.size() > 0;
  }

  /**
   * Only forgets the map entries; overlays already attached to the root view are not removed.
   */
  public static void clearDialogs() {
    dialogs.clear();
  }

  /**
   * Closes the drawer, then calls onHidden on every running window.
   */
  public static void pauseAllApps() {
    if (AppDrawer.appDrawerShown) {
      AppDrawer.setAppDrawerShown(false);
    }
    for (FloatingWindow app : runningApps) {
      app.onHidden();
    }
  }

  /**
   * Closes the drawer, then calls onShown on every running window.
   */
  public static void resumeAllApps() {
    if (AppDrawer.appDrawerShown) {
      AppDrawer.setAppDrawerShown(false);
    }
    for (FloatingWindow app : runningApps) {
      app.onShown();
    }
  }

  /**
   * Returns the live synchronized list itself, so changes made by callers change this shared
   * state.
   */
  public static List<FloatingWindow> getRunningApps() {
    return runningApps;
  }

  public static List<FileEntry> getQuickLauncherItems() {
    // Once the list is non-empty it is served from memory, and the stored preferences are read
    // only when it is empty.
    if (quickLauncherItems.size() > 0)
      return quickLauncherItems;
    SharedPreferences prefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_LAUNCHER_APPS",
        MainActivity.instance.MODE_PRIVATE);

    // A missing COUNT key marks the first run. Default entries are built and saved, and the
    // web-app entries read their name and icon from the preference files that
    // initDefaultAppPreferences writes. If a file is missing, the entry shows "<ERR>" with the
    // placeholder icon.
    if (!prefs.contains("COUNT")) {
      Log.v(AppManager.class.getSimpleName(), "getListOfAppsInQuickLauncher() First run. Will create defaults");
      quickLauncherItems
          .add(new FileEntry(AppListViewer.title, AppListViewer.icon, AppListViewer.class.getCanonicalName(), 5));
      quickLauncherItems.add(new FileEntry(BrowserPage.title, BrowserPage.icon, BrowserPage.class.getCanonicalName(), 5));
      quickLauncherItems.add(new FileEntry(FileManager.title, FileManager.icon, FileManager.class.getCanonicalName(), 5));
      quickLauncherItems.add(new FileEntry(SettingsAction.title, SettingsAction.icon, SettingsAction.class.getCanonicalName(), 6));


        // skipped when the application id is the "prof" one
        if (!"de.calrimex.leena".equals("de.calrimex.leena.prof"))
            quickLauncherItems.add(new FileEntry(ProfileApp.title, ProfileApp.icon, ProfileApp.class.getCanonicalName(), 6));

      SharedPreferences feedbackPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_APP_FEEDBACK", MainActivity.instance.MODE_PRIVATE);
      quickLauncherItems.add(new FileEntry(feedbackPrefs.getString("name", "<ERR>"), ResourcesCompat.getDrawable(MainActivity.instance.getResources(),
          Integer.parseInt(feedbackPrefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null), "LEENA_APP_FEEDBACK", 4));

      SharedPreferences twitterPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_APP_TWITTER", MainActivity.instance.MODE_PRIVATE);
      quickLauncherItems.add(new FileEntry(twitterPrefs.getString("name", "<ERR>"), ResourcesCompat.getDrawable(MainActivity.instance.getResources(),
          Integer.parseInt(twitterPrefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null), "LEENA_APP_TWITTER", 4));

      SharedPreferences facebookPrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_APP_FACEBOOK", MainActivity.instance.MODE_PRIVATE);
      quickLauncherItems.add(new FileEntry(facebookPrefs.getString("name", "<ERR>"), ResourcesCompat.getDrawable(MainActivity.instance.getResources(),
          Integer.parseInt(facebookPrefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null), "LEENA_APP_FACEBOOK", 4));

      SharedPreferences youtubePrefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_APP_YOUTUBE", MainActivity.instance.MODE_PRIVATE);
      quickLauncherItems.add(new FileEntry(youtubePrefs.getString("name", "<ERR>"), ResourcesCompat.getDrawable(MainActivity.instance.getResources(),
          Integer.parseInt(youtubePrefs.getString("icon", "" + R.drawable.ios_application_placeholder)), null), "LEENA_APP_YOUTUBE", 4));

      quickLauncherItems.add(new FileEntry(UiModeAction.title, UiModeAction.icon, UiModeAction.class.getCanonicalName(), 6));
      quickLauncherItems.add(new FileEntry(AppDrawer.title, AppDrawer.icon, AppDrawer.class.getCanonicalName(), 6));
      saveQuickLauncher();
    } else {
      Log.v(AppManager.class.getSimpleName(),
          "getListOfAppsInQuickLauncher(): Found a configuration for the apps in the launcher. Will load entries from config");
      // COUNT is stored as a string, matching saveQuickLauncher. Entries are read from keys "0" to
      // COUNT-1 and parsed with FileEntry.fromString.
      int taskbarIcons = Integer.parseInt(prefs.getString("COUNT", "0"));
      for (int i = 0; i < taskbarIcons; ++i) {
        Log.v(AppManager.class.getSimpleName(), "getListOfAppsInQuickLauncher(): Added " + prefs.getString("" + i, null) + " to quicklauncher on position " + i);
        FileEntry item = FileEntry.fromString(prefs.getString("" + i, null));
        quickLauncherItems.add(item);
      }
    }
    // Guarantees at least one entry. This fallback is not saved until the next add or remove calls
    // saveQuickLauncher.
    if (quickLauncherItems.size() == 0)
      quickLauncherItems
          .add(new FileEntry(AppListViewer.title, AppListViewer.icon, AppListViewer.class.getCanonicalName(), 5));

    return quickLauncherItems;
  }

  /**
   * Rebuilds installedApps on a new thread so the package query does not block the caller. The
   * list holds only packages with a launch intent, leaves out this app's own package and ends with
   * a dial entry of kind 7.
   */
  public static void refreshInstalledApps() {
    new Thread() {
      @Override
      public void run() {
        Log.d(AppManager.class.getSimpleName(), "refreshListOfInstalledApps(): refresh list of apps installed");
        synchronized (installedApps) {
          installedApps.clear();
          final PackageManager pm = MainActivity.instance.getPackageManager();

          List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
          for (ApplicationInfo packageInfo : packages) {
            // Packages without a launch intent, such as services and libraries, are left out.
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {

              if (!packageInfo.packageName.equalsIgnoreCase(MainActivity.instance.getPackageName()))
                installedApps.add(new FileEntry(pm.getApplicationLabel(packageInfo).toString(), pm.getApplicationIcon(packageInfo), packageInfo.packageName.toString(), 3));
            }
          }
          Intent callintent = new Intent(Intent.ACTION_DIAL);
          if (callintent != null) {
            installedApps.add(new FileEntry(MainActivity.instance.getString(R.string.app_phone), phoneIcon, Intent.ACTION_DIAL, 7));
          }
        }
      }
    }.start();
  }

  /**
   * Asks the package manager for preferred activities matching the MAIN/HOME filter, and returns
   * true when one of them belongs to this package. Only a home app the user has set as the default
   * is reported.
   */
  public static boolean isDefaultLauncher() {
    final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_HOME);
    final List<IntentFilter> intentList = new ArrayList<IntentFilter>();
    intentList.add(filter);
    final String myPackageName = MainActivity.instance.getPackageName();
    final List<ComponentName> activityList = new ArrayList<ComponentName>();
    final PackageManager pm = MainActivity.instance.getPackageManager();
    pm.getPreferredActivities(intentList, activityList, null);
    for (ComponentName activity : activityList) {

      if (myPackageName.equals(activity.getPackageName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the preferred-activity defaults recorded for this package, so the system asks again
   * which home app to use.
   */
  public static void clearDefaultLauncher() {
    final PackageManager pm = MainActivity.instance.getPackageManager();
    pm.clearPackagePreferredActivities(MainActivity.instance.getPackageName());
  }

  /**
   * Clears the stored keys and then writes one string per item under "0", "1" and so on, plus
   * COUNT. Three items give keys "0", "1" and "2" with COUNT "3". The clear takes effect before
   * the puts, so keys left from a longer earlier list do not survive.
   */
  private static void saveQuickLauncher() {
    SharedPreferences prefs = MainActivity.instance.getApplicationContext().getSharedPreferences("LEENA_LAUNCHER_APPS", MainActivity.instance.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.clear();
    for (int i = 0; i < quickLauncherItems.size(); ++i) {
      editor.putString("" + i, quickLauncherItems.get(i).toString());
    }
    editor.putString("COUNT", "" + quickLauncherItems.size());
    editor.apply();
    editor.commit();
    Log.v(AppManager.class.getSimpleName(), "saveQuickLauncher(): saved quicklauncher");
  }
}
