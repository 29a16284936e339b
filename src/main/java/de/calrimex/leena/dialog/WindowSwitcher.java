/*
 * Shows a row of window icons above a title. The caller moves the highlight through them with
 * selectNext and selectPrevious, each of which also focuses that window and shows its title, and
 * getSelected returns the highlighted window. The window and icon lists are static, so each new
 * switcher replaces the lists of any earlier one, and each icon has the same index as its window.
 * Clicking an icon instead brings its window to the front at once and closes the switcher.
 */
package de.calrimex.leena.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import java.util.LinkedList;
import java.util.List;

/**
 * A popup to switch between the running windows.
 */
public class WindowSwitcher extends DialogBase {
    /**
     * Filled from AppManager.getRunningApps in the constructor; icons.get(i) belongs to
     * windows.get(i).
     */
    static List<FloatingWindow> windows = null;
    static List<ImageView> icons = null;
    TextView titleView = null;

    /**
     * Index into both lists for the highlighted window.
     */
    public int selectedIndex = 0;

    public WindowSwitcher () {
        this.setColumnCount(1);
        this.setBackgroundColor(Color.WHITE);
        this.setPadding(5, 5, 5, 5);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the dialog itself
            }
        });

        LinearLayout iconLine = new LinearLayout(MainActivity.instance);
        iconLine.setOrientation(LinearLayout.HORIZONTAL);
        iconLine.setHorizontalGravity(Gravity.CENTER);

        GridLayout.LayoutParams iconLineLayout = new GridLayout.LayoutParams();
        iconLineLayout.width = GridLayout.LayoutParams.WRAP_CONTENT;
        iconLineLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        iconLineLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);


        windows = AppManager.getRunningApps();
        icons = new LinkedList<ImageView>();
        // Starts on the last running window. At least one window is needed: with none, this is -1
        // and the title lookup below throws IndexOutOfBoundsException.
        selectedIndex = windows.size()-1;

        for (final FloatingWindow window : windows) {
            ImageView button = new ImageView(MainActivity.instance);
            button.setPadding(25,25,25,25);

            button.setImageDrawable(window.getIcon());
            icons.add(button);

             // Picking an icon directly brings that window forward and hides the dialog held in
             // MainActivity.tabSwitcher, which is cleared so releasing Alt keeps this pick.
             button.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 AppManager.bringAppToFront(window);
                 AppManager.hideDialog(MainActivity.tabSwitcher);
                 MainActivity.tabSwitcher = null;
             }
            });

            iconLine.addView(button);
        }
        // With a single window no icon is highlighted at first; selectNext or selectPrevious will
        // still highlight it.
        if (icons.size() > 1) {
            icons.get(selectedIndex).setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.colorAccent));
        }

        // Explicit indices keep the icon row at position 0 and the title at position 1.
        this.addView(iconLine, 0, iconLineLayout);




        titleView = new TextView(MainActivity.instance);
        titleView.setText(windows.get(selectedIndex).getWindowTitle());
        titleView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
        titleView.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
                        MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleView.setGravity(Gravity.CENTER);

        GridLayout.LayoutParams titleViewLayout = new GridLayout.LayoutParams();
        titleViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
        titleViewLayout.width = GridLayout.LayoutParams.MATCH_PARENT;
        titleViewLayout.height = GridLayout.LayoutParams.WRAP_CONTENT;
        titleViewLayout.setMargins(10,10,10,10);

        this.addView(titleView, 1, titleViewLayout);
    }


    public void selectNext() {
        // Clears the old highlight before moving, so only one icon is marked at a time.
        icons.get(selectedIndex).setBackgroundColor(Color.TRANSPARENT);

        // Wraps forward: with 3 windows, index 2 becomes 0.
        selectedIndex = (selectedIndex+1) % windows.size();

        icons.get(selectedIndex).setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.colorAccent));
        // Focus follows the highlight while cycling.
        windows.get(selectedIndex).requestFocus();

        titleView.setText(windows.get(selectedIndex).getWindowTitle());
    }


    public void selectPrevious() {
        // Clears the old highlight, then steps back one, wrapping from index 0 to the last window,
        // so with 3 windows index 0 becomes 2.
        icons.get(selectedIndex).setBackgroundColor(Color.TRANSPARENT);

        // wrap around to the last element
        selectedIndex = (selectedIndex-1)<0 ? windows.size()-1 : selectedIndex-1;

        icons.get(selectedIndex).setBackgroundColor(MainActivity.instance.getResources().getColor(R.color.colorAccent));
        windows.get(selectedIndex).requestFocus();



        titleView.setText(windows.get(selectedIndex).getWindowTitle());
    }

    /**
     * Returns the window that is currently highlighted, using the shared index.
     */
    public FloatingWindow getSelected() {
        return windows.get(selectedIndex);
    }

}
