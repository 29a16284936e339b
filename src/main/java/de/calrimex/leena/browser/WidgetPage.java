package de.calrimex.leena.browser;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.Drawable;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;

/**
 * Floating window titled "Widget"; building its spacer only sets that title.
 */
public class WidgetPage extends FloatingWindow {

 AppWidgetManager widgetManager = null;
 AppWidgetHost widgetHost = null;

 public static Drawable icon10 = AppManager.blankIcon;
 public static String title = "Widget";

 public WidgetPage() {
  super();
 }

 @Override
 public void buildSpacer(int pos) {
  // Main component
  setWindowTitle(title);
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
  return icon10;
 }
}
