/*
 * Shows a file path as a horizontal row of buttons, one for the root and one per path segment,
 * separated by text labels. setFile rebuilds every child from scratch and records the file that
 * getFile returns. Each crumb's click hands navigateTo the path up to and including its own
 * segment.
 */
package de.calrimex.leena.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import java.io.File;

public class BreadcrumbBar extends LinearLayout {
    /**
     * File last passed to setFile; the constructor sets it through setFile.
     */
    private File currentFile = null;

    public BreadcrumbBar(Context context, File file) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT);

        // CREATE CLICKABLE CRUMBS
        setFile(file);
    }


    /**
     * Called when a crumb is clicked; only logs the request.
     * @param targetFile the path of the clicked crumb
     */
    public void navigateTo(File targetFile) {
        Log.d(getClass().getSimpleName(), "execute(): requested to perform " + targetFile.getAbsolutePath());
    }


    public File getFile() {return currentFile;}

    @Override
    public void setEnabled(boolean enabled) {
        // The bar and its crumbs follow the flag; crumbs built later copy the bar's state.
        super.setEnabled(enabled);
        for (int i = 0;i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    public void setFile(File file) {
        // Removing all views first lets setFile be called again without crumbs piling up.
        this.removeAllViews();
        String pathname = file.getAbsolutePath();

        Log.d(getClass().getSimpleName(), "setFile(): Create breadcrumbs for " + pathname);

        // Without this, split would yield an empty first segment and an extra blank crumb.
        if (pathname.startsWith(File.separator)) pathname = pathname.substring(1); // remove first slash
        String[] path = pathname.split(File.separator);

        // FIRST BREADCRUM
        ThemedButton rootButton = new ThemedButton(MainActivity.instance, true);
        rootButton.setText(R.string.icon_dir_system);
        rootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(new File(File.separator));
            }
        });
        this.addView(rootButton);

        // FURTHER BREADCRUMS
        String breadcrumbstring = "";
        // The prefix grows one segment per pass, so for /sdcard/Music the crumbs navigate to
        // /sdcard and then /sdcard/Music.
        for (int i = 0; i < path.length; i++) {
            // CREATE SEPARATOR
            TextView textSlash = new TextView(MainActivity.instance);
            textSlash.setText(File.separator);
            this.addView(textSlash);

            // CREATE CRUMB
            breadcrumbstring = breadcrumbstring + File.separator + path[i];
            // A final copy is needed so each click listener keeps its own prefix rather than the
            // variable's last value.
            final String navigationString = breadcrumbstring;
            ThemedButton crumbButton = new ThemedButton(MainActivity.instance, false);
            crumbButton.setText(path[i].trim());
            crumbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(new File(navigationString));
                }
            });
            // New crumbs copy the bar's own state.
            crumbButton.setEnabled(isEnabled());
            this.addView(crumbButton);

        }

        currentFile = file;
    }
}
