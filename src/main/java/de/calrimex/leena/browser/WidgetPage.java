package de.calrimex.leena.browser;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.Drawable;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;

/**
 * Floating window titled "Widget"; building its spacer sets that title and starts the widget host.
 */
public class WidgetPage extends FloatingWindow {

 AppWidgetManager widgetManager = null;
 AppWidgetHost widgetHost = null;

 public static Drawable icon = AppManager.blankIcon;
 public static String title = "Widget";

 public WidgetPage() {
  super();
 }

 @Override
 public void buildSpacer(int pos) {
  // Main component
  super.buildSpacer(pos);
  setWindowTitle(title);
  widgetManager = AppWidgetManager.getInstance(MainActivity.instance);
  widgetHost = new AppWidgetHost(MainActivity.instance, 1024);
  widgetHost.startListening();
 }

 /**
  * The widget host stops listening before the window itself closes.
  */
 @Override
 public void close() {
  // Make sure that app widget host is shut down properly
  widgetHost.stopListening();
  // Call parent
  super.close();
 }

 @Override
 public Drawable getIcon() {
  return icon;
 }
}
