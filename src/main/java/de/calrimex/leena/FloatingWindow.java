/*
 * Implements a floating window as a one-column GridLayout that a RelativeLayout parent places by
 * its left and top margins. init stacks five rows in a fixed order: a title bar with maximize,
 * title and close controls, a content grid, a progress bar, a grey spacer and a bottom bar with
 * icon, status text and a resize handle. Dragging the title or the status text shifts the margins,
 * and a drag reaching a screen edge snaps the window to that half of the display. The resize
 * handle changes width and height, and the position and size arrays keep the bounds that restore
 * puts back after maximize or a snap. The maximize, restore and scale methods use buttons that
 * exist only after init has built both bars, and subclasses plug in through the empty hook
 * methods.
 */
package de.calrimex.leena;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.calrimex.leena.widget.ThemedButton;
import de.calrimex.leena.listener.DoubleTapListener;

import java.io.File;
import java.util.Date;
import java.util.List;

public abstract class FloatingWindow extends GridLayout {
    /**
     * Identity key for equals: the construction time in milliseconds. Two windows are equal
     * exactly when these timestamps match.
     */
    private long creationTime = new Date().getTime();

    /**
     * These fields are static, so every window and subclass shares one value; setName changes it
     * for all of them. Only content is held per window.
     */
    public static String name = "<undefined>";

    public static String author = "<undefined>";

    /**
     * Reported by getVersion. It stays -1 until something assigns it.
     */
    public static int version = -1;

    public static boolean enabled = false;

    /**
     * Shared by all windows. getIcon falls back to AppManager.blankIcon while this is null.
     */
    public static Drawable icon = null;

    /**
     * Per-window text read and written through getContent and setContent. It starts empty, not
     * null.
     */
    public String content = "";

    /**
     * Light grey used as the outer colour in the title bar's top gradient and the bottom bar's
     * bottom gradient.
     */
    public static final int backgroundColor = Color.rgb(240, 240, 240);

    public static int initialScale = 90;

    /**
     * Saved x and y. saveBounds fills them from getLocationOnScreen and setBounds writes them
     * directly. restore applies them as left and top margins.
     */
    int[] position = new int[2];

    /**
     * Saved width and height in pixels, used by restore as the layout size.
     */
    int[] size = new int[2];

    /**
     * Stays null unless the prefsName constructor ran. Subclasses must check it before use.
     */
    protected SharedPreferences preferences = null;

    /**
     * Built in the constructor with the horizontal style, so it exists before buildProgressBar
     * configures it and adds it as a row.
     */
    protected ProgressBar progressBar = null;
    protected TextView titleView = null;
    /**
     * Created at field initialisation, which runs before the constructor body, so
     * MainActivity.instance must already be set before any window is constructed.
     */
    protected TextView statusLabel = new TextView(MainActivity.instance);
    /**
     * These stay null until buildTitleBar or buildBottomBar runs. maximize, restore and
     * setScaleFactor dereference them, so they need init first.
     */
    protected ThemedButton maximizeButton = null;
    protected ThemedButton closeButton = null;
    protected ThemedButton iconButton = null;
    protected ThemedButton resizeButton = null;

    /**
     * Set true only by maximize and cleared by restore and every snap method. While it is true,
     * title drags, status drags and resizing are ignored.
     */
    boolean maximized = false;

    String prefsName = null;

    /**
     * Every view uses MainActivity.instance as its Context. A column count of one makes each child
     * added by the build methods a full-width row.
     */
    public FloatingWindow() {
        super(MainActivity.instance);
        progressBar = new ProgressBar(MainActivity.instance, null, android.R.attr.progressBarStyleHorizontal);
        setColumnCount(1);

        // White window background with rounded corners and a light grey border.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(5);
        gd.setStroke(1, Color.LTGRAY);
        setBackground(gd);
        setFocusable(true);
        // Together with setFocusable above, this lets a new window take focus as soon as it is
        // constructed.
        requestFocus();
    }

    /**
     * this() runs first, so the views exist before the private SharedPreferences file named by
     * prefsName is opened.
     */
    public FloatingWindow(String prefsName) {
        this();
        preferences = MainActivity.instance.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.prefsName = prefsName;
    }

    public static String getName() {
        return name;
    }

    public static int getVersion() {
        return version;
    }

    public static void setName(String name) {
        FloatingWindow.name = name;
    }

    /**
     * Hook invoked after a drag, a resize, a snap and a touch-down on the status label or resize
     * handle. It does nothing by default.
     */
    public void onGeometryChanged() {
    }

    /**
     * Builds a three-column bar: maximize, title, close. index is the row position among the
     * window's children, and init passes 0.
     */
    public void buildTitleBar(int index) {
        GridLayout titleBar = new GridLayout(MainActivity.instance);
        titleBar.setColumnCount(3);
        // The bar is at least one button size tall, even if its children measure smaller.
        titleBar.setMinimumHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));
        titleBar.setClipChildren(false);
        titleBar.setOnClickListener(new View.OnClickListener() {
            /**
             * Just a dummy click handler to swallow any
             * unrecognised onClick events.
             *
             * @param v
             */
            @Override
            public void onClick(View v) {
            }
        });

        // Setup background with vertical gradient (grey to white).
        int[] colors = new int[]{backgroundColor, Color.WHITE, Color.WHITE};
        // Top-to-bottom gradient with a transparent stroke, so the window's own grey border stays
        // the only visible outline.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(5);
        gd.setStroke(1, Color.TRANSPARENT);
        titleBar.setBackground(gd);

        // add maximize button.
        maximizeButton = new ThemedButton(MainActivity.instance);
        maximizeButton.setText(R.string.icon_window_maximize);
        // Font size is the base dimension times the user's TEXTSIZE_SCALING preference, falling
        // back to MainActivity.defaultTextScaling.
        maximizeButton.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleBar.addView(maximizeButton, 0);

        // add window title label.
        titleView = new TextView(MainActivity.instance);
        titleView.setText("<window title>");
        titleView.setEllipsize(TextUtils.TruncateAt.START);      // Ellipsize at the start, keeping the end of the title visible.
        titleView.setSingleLine(true);
        titleView.setHorizontallyScrolling(true);
        titleView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
        titleView.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 0,
                MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing), 0);
        GridLayout.LayoutParams tlp = new GridLayout.LayoutParams();
        // Zero width with FILL_HORIZONTAL lets the title's column take the width left over by the
        // two buttons instead of sizing to the text.
        tlp.width = 0;
        tlp.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleBar.addView(titleView, 1, tlp);

        // add close button.
        closeButton = new ThemedButton(MainActivity.instance);
        closeButton.setText(R.string.icon_window_close);
        closeButton.setMinimumWidth(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));
        closeButton.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        titleBar.addView(closeButton, 2);

        GridLayout.LayoutParams grl = new GridLayout.LayoutParams();
        grl.height = LayoutParams.WRAP_CONTENT;
        grl.setGravity(Gravity.FILL_HORIZONTAL);
        this.addView(titleBar, index, grl);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // The anonymous listeners below need the window itself, because inside them this refers to
        // the listener.
        final FloatingWindow window = this;

        // Toggles between maximized and the saved bounds after bringing the window to the front.
        maximizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.bringAppToFront(window);

                if (isMaximized()) {
                    unmaximize();
                } else {
                    maximize();
                }
            }
        });

        // The title view handles double tap (toggle maximize), single tap (bring to front) and
        // dragging in one listener. Only ACTION_DOWN reaches the DoubleTapListener base handler.
        titleView.setOnTouchListener(new DoubleTapListener() {
            // startX and startY hold the touch-down point in the title view's own coordinates,
            // truncated to whole pixels. The deltas hold the latest finger offset from it.
            float startX;
            float startY;
            float deltaX;
            float deltaY;

            @Override
            public void onDoubleTap(View view, MotionEvent e) {
                Log.v(window.getClass().getSimpleName(), "onDoubleClick(): Maximized=" + isMaximized());
                AppManager.bringAppToFront(window);

                if (isMaximized()) {
                    unmaximize();
                } else {
                    maximize();
                }
            }

            @Override
            public void onSingleTap(View view, MotionEvent e) {
                Log.v(window.getClass().getSimpleName(), "onSingleClick(): Maximized=" + isMaximized());
                AppManager.bringAppToFront(window);
            }

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                Log.v(window.getClass().getSimpleName(), "onTouch(): Maximized=" + isMaximized());
                // Each touch event, moves included, raises the window before the action is
                // handled.
                AppManager.bringAppToFront(window);

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.v(window.getClass().getSimpleName(), "onTouch() Touch X=" + e.getX() + " Y=" + e.getY());

                        // The start point is recorded only while not maximized. A maximized window
                        // keeps the old values, but the move branch ignores them anyway.
                        if (!isMaximized()) {
                            startX = (int) e.getX();
                            startY = (int) e.getY();
                        }

                        return super.onTouch(view, e);

                    case MotionEvent.ACTION_MOVE:
                        // Display size in pixels, compared below against raw screen coordinates to
                        // detect a screen edge.
                        Display display = MainActivity.instance.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        int height = size.y;

                        if (!isMaximized()) {
                            Log.d(FloatingWindow.class.getSimpleName(), "onMove(): x=" + e.getRawX() + " w=" + width);

                            // Edges are checked in the order right, left, top, bottom, and the
                            // first match snaps and skips the move. On a 1080-wide screen rawX
                            // 1079 snaps right. Left and top snap only when the raw coordinate is
                            // exactly 0.
                            if (e.getRawX() >= (width - 1)) {
                                snapRight();
                                return true;
                            } else if (e.getRawX() == 0) {
                                snapLeft();
                                return true;
                            } else if (e.getRawY() == 0) {
                                snapTop();
                                return true;
                            } else if (e.getRawY() >= (height - 1)) {
                                snapBottom();
                                return true;
                            } else {
                                // startX is never updated during the drag because the title moves
                                // with the window. With the finger down at x=40 and a move to
                                // x=55, the margin grows by 15, after which the finger is at x=40
                                // in view coordinates again.
                                deltaX = e.getX() - startX;
                                deltaY = e.getY() - startY;
                                Log.v(window.getClass().getSimpleName(), "onTouch() Move X=" + deltaX + " Y=" + deltaY);

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) window.getLayoutParams();
                                // Right and bottom margins are forced to 0. The cast assumes the
                                // parent is a RelativeLayout.
                                layoutParams.setMargins((int) (layoutParams.leftMargin + deltaX), (int) (layoutParams.topMargin + deltaY), 0, 0);
                                window.setLayoutParams(layoutParams);
                                saveBounds();
                                onGeometryChanged();
                            }
                        }

                        // Move events are consumed even when maximized, so they do nothing
                        // further.
                        return true;
                }

                // Up, cancel and other actions return false.
                return false;
            }
        });
    }

    /**
     * Stores the given bounds in position and size, then restore applies them as margins and size.
     * The relative flag is not read.
     */
    public void setBounds(int x, int y, int width, int height, boolean relative) {
        Log.v(this.getClass().getSimpleName(), "position() App");
        position[0] = x;
        position[1] = y;
        size[0] = width;
        size[1] = height;
        AppManager.bringAppToFront(this);
        restore();
    }

    /**
     * Hook for dropped clip data. It is ignored by default.
     */
    public void onDrop(ClipData data) {
    }

    /**
     * Hook asked whether this window handles a file. It returns false by default.
     */
    public boolean canOpenFile(File file) {
        return false;
    }

    /**
     * The bar runs from 0 to 100 and starts hidden. The empty click handler swallows taps on it.
     */
    public void buildProgressBar(int index) {
        progressBar.setProgress(0);
        progressBar.setMax(100);

        progressBar.setVisibility(INVISIBLE);
        progressBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });

        GridLayout.LayoutParams grl = new GridLayout.LayoutParams();
        // A raw pixel height, not a dimension resource, so its thickness varies with screen
        // density.
        grl.height = 8;
        grl.width = LayoutParams.WRAP_CONTENT;
        grl.setGravity(Gravity.FILL_HORIZONTAL);
        this.addView(progressBar, index, grl);
    }

    /**
     * Default hooks report no loading in progress and no back history.
     */
    public boolean isLoading() {
        return false;
    }

    public boolean canGoBack() {
        return false;
    }

    @Override
    public void bringToFront() {
        invalidate();
        // Re-applying the current layout params asks for a new layout pass before the view moves
        // to the end of its parent's child order, where it is drawn on top.
        setLayoutParams(getLayoutParams());
        requestFocus();
        super.bringToFront();
    }

    /**
     * Fills the display: margins 0, width and height from the default display's metrics. On a
     * 1080x1920 display the window becomes 1080x1920 at (0,0).
     */
    public void maximize() {
        Log.v(this.getClass().getSimpleName(), "onMaximize(): Maximize window");

        // Get current screen size.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        maximizeButton.setText(R.string.icon_window_minimize);
        // Bounds are saved before the flag and params change, so restore returns to the geometry
        // from before maximizing.
        saveBounds();
        maximized = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = w;
        layoutParams.height = h;
        this.setLayoutParams(layoutParams);
        AppManager.bringAppToFront(this);
    }

    /**
     * Adds an empty padded grid at index. It is not kept in a field, so it is reachable only
     * through the window's children.
     */
    public void buildContentArea(int index) {
        GridLayout contentView = new GridLayout(MainActivity.instance);
        contentView.setPadding(5, 15, 5, 10);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        GridLayout.LayoutParams grl = new GridLayout.LayoutParams();
        grl.height = LayoutParams.WRAP_CONTENT;
        grl.width = LayoutParams.WRAP_CONTENT;
        grl.setGravity(Gravity.FILL_HORIZONTAL);
        this.addView(contentView, index, grl);
    }

    /**
     * Sets the layout params from position and size, then calls saveBounds before applying them.
     * saveBounds therefore reads the geometry that is still on screen at that moment.
     */
    public void restore() {
        Log.v(this.getClass().getSimpleName(), "onRestore(): Minimize window");

        // use the initial sizing to restore to.
        maximizeButton.setText(R.string.icon_window_maximize);
        maximized = false;
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) this.getLayoutParams();
        rel.setMargins(position[0], position[1], 0, 0);
        rel.width = size[0];
        rel.height = size[1];
        saveBounds();
        this.setLayoutParams(rel);
        AppManager.bringAppToFront(this);
    }

    /**
     * A grey row with no children, placed between the progress bar and the bottom bar by init.
     */
    public void buildSpacer(int index) {
        GridLayout spacerView = new GridLayout(MainActivity.instance);
        spacerView.setBackgroundColor(Color.GRAY);

        GridLayout.LayoutParams grl = new GridLayout.LayoutParams();
        grl.height = LayoutParams.WRAP_CONTENT;
        grl.width = LayoutParams.WRAP_CONTENT;
        grl.setGravity(Gravity.FILL);
        this.addView(spacerView, index, grl);
    }

    /**
     * Removal is left to AppManager.closeApp. Nothing else is released here.
     */
    public void close() {
        Log.v(this.getClass().getSimpleName(), "onClose(): Close popup window");
        AppManager.closeApp(this);
    }

    /**
     * Builds a three-column bar: icon button, status label, resize handle. init passes index 4.
     */
    public void buildBottomBar(int index) {
        // Add bottombar.
        GridLayout bottomBar = new GridLayout(MainActivity.instance);
        bottomBar.setColumnCount(3);
        bottomBar.setRowCount(1);
        bottomBar.setMinimumHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));

        final FloatingWindow window = this;

        // A tap on empty bar space only raises the window.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppManager.bringAppToFront(window);
            }
        });

        // Setup background with vertical gradient (white to grey).
        int[] colors = new int[]{Color.WHITE, Color.WHITE, backgroundColor};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gd.setCornerRadius(5);
        gd.setStroke(1, Color.TRANSPARENT);
        bottomBar.setBackground(gd);

        // add app icon button.
        iconButton = new ThemedButton(MainActivity.instance);
        iconButton.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        bottomBar.addView(iconButton, 0);

        // add status label.
        statusLabel.setText("");
        statusLabel.setEllipsize(TextUtils.TruncateAt.END);
        statusLabel.setSingleLine(true);
        statusLabel.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
        statusLabel.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        statusLabel.setGravity(Gravity.LEFT);
        statusLabel.setPadding(2, 0, 2, 0);
        GridLayout.LayoutParams tlp = new GridLayout.LayoutParams();
        tlp.setGravity(Gravity.FILL_HORIZONTAL);
        bottomBar.addView(statusLabel, 1, tlp);

        resizeButton = new ThemedButton(MainActivity.instance);
        resizeButton.setText(R.string.icon_window_resize);
        resizeButton.setTextSize(
                MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size)
                        * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        bottomBar.addView(resizeButton, 2);

        GridLayout.LayoutParams grl = new GridLayout.LayoutParams();
        grl.height = LayoutParams.WRAP_CONTENT;
        grl.width = LayoutParams.WRAP_CONTENT;
        grl.setGravity(Gravity.FILL_HORIZONTAL);
        this.addView(bottomBar, index, grl);

        // Lets the status label drag the window too. Unlike the title, it records the start point
        // on every ACTION_DOWN and always returns true there, and a tap only raises the window.
        statusLabel.setOnTouchListener(new DoubleTapListener() {
            float startX;
            float startY;
            float deltaX;
            float deltaY;

            @Override
            public void onDoubleTap(View view, MotionEvent e) {
                AppManager.bringAppToFront(window);
            }

            @Override
            public void onSingleTap(View view, MotionEvent e) {
                AppManager.bringAppToFront(window);
            }

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                window.requestFocus();

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The base handler sees the down event, but its return value is ignored so
                        // the gesture is always claimed.
                        super.onTouch(view, e);
                        startX = (int) e.getX();
                        startY = (int) e.getY();
                        AppManager.bringAppToFront(window);
                        onGeometryChanged();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // When maximized, the move falls through and returns false.
                        if (!window.isMaximized()) {

                            deltaX = e.getX() - startX;
                            deltaY = e.getY() - startY;

                            // Get current screen size.
                            Display display = MainActivity.instance.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;

                            if (!isMaximized()) {
                                Log.d(FloatingWindow.class.getSimpleName(), "onMove(): x=" + e.getRawX() + " w=" + width);

                                // Same edge snapping as the title bar: right, left, top, then
                                // bottom, and the first match wins.
                                if (e.getRawX() >= (width - 1)) {
                                    snapRight();
                                    return true;
                                } else if (e.getRawX() == 0) {
                                    snapLeft();
                                    return true;
                                } else if (e.getRawY() == 0) {
                                    snapTop();
                                    return true;
                                } else if (e.getRawY() >= (height - 1)) {
                                    snapBottom();
                                    return true;
                                }

                                // Shifts the margins by the offset from the down point, the same
                                // way as the title drag. Here geometry listeners run before the
                                // bounds are saved.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) window.getLayoutParams();
                                layoutParams.setMargins((int) (layoutParams.leftMargin + deltaX), (int) (layoutParams.topMargin + deltaY), 0, 0);
                                window.setLayoutParams(layoutParams);
                                AppManager.bringAppToFront(window);
                                onGeometryChanged();
                                saveBounds();
                            }

                            return true;
                        }
                }

                return false;
            }
        });

        // Resizing uses raw screen coordinates because the handle moves as the window grows, so
        // view-local coordinates would drift during the drag.
        resizeButton.setOnTouchListener(new View.OnTouchListener() {
            int startX;
            int startY;
            int deltaX;
            int deltaY;
            int startWidth;
            int startHeight;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                window.requestFocus();

                if (!isMaximized()) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The finger position and window size are captured once per gesture.
                            // Each move is measured from this snapshot, not from the previous
                            // move.
                            startX = (int) e.getRawX();
                            startY = (int) e.getRawY();
                            startWidth = window.getWidth();
                            startHeight = window.getHeight();
                            AppManager.bringAppToFront(window);
                            onGeometryChanged();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // Example: down at raw (500,800) on a 600x400 window, then a move to
                            // (550,780), gives deltas (50,-20) and a new size of 650x380, provided
                            // each axis stays at or above AppManager's minimum.
                            deltaX = ((int) e.getRawX()) - startX;
                            deltaY = ((int) e.getRawY()) - startY;
                            window.setMinimumWidth(startWidth + deltaX);
                            window.setMinimumWidth(startWidth + deltaX);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) window.getLayoutParams();
                            int leftMargin = layoutParams.leftMargin;
                            int topMargin = layoutParams.topMargin;

                            if (startWidth + deltaX >= AppManager.minAppWidth) {
                                // Only if app is wider or higher than minimum size, then we resize the app.
                                layoutParams.width = startWidth + deltaX;
                            }

                            // Each axis is checked on its own. An axis below its minimum keeps its
                            // previous size instead of being clamped, while the other axis still
                            // changes.
                            if (startHeight + deltaY >= AppManager.minAppHeight) {
                                layoutParams.height = startHeight + deltaY;
                            }

                            // The unchanged left and top margins are re-applied, so the top-left
                            // corner stays fixed and the window grows or shrinks toward the bottom
                            // right.
                            layoutParams.setMargins(leftMargin, topMargin, 0, 0);
                            window.setLayoutParams(layoutParams);
                            window.invalidate();
                            AppManager.bringAppToFront(window);
                            saveBounds();
                            onGeometryChanged();
                            return true;
                    }
                }

                // Any event while maximized returns false, so the handle does nothing.
                return false;
            }
        });
    }

    /**
     * Only the construction timestamp is compared. null or any object that is not a FloatingWindow
     * gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof FloatingWindow) {
            FloatingWindow that = (FloatingWindow) object;
            sameSame = this.creationTime == that.creationTime;
        }

        return sameSame;
    }

    public boolean isMaximized() {
        return maximized;
    }

    /**
     * Identical to restore: the window returns to the saved position and size.
     */
    public void unmaximize() {
        restore();
    }

    public String getContent() {
        return content;
    }

    public Drawable getIcon() {
        return icon == null ? AppManager.blankIcon : icon;
    }

    /**
     * Returns null, not an empty list, by default, so callers must check for null.
     */
    public List<String> getSupportedFiletypes() {
        return null;
    }

    /**
     * Appending "" turns the CharSequence into a String. titleView is null until buildTitleBar has
     * run.
     */
    public String getWindowTitle() {
        return this.titleView.getText() + "";
    }

    /**
     * Right half: left margin w/2, width w/2, full height. On 1080x1920 that is margin 540, width
     * 540, height 1920.
     */
    public void snapRight() {
        // Get current screen size.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        // Snap to the right half of the screen.
        saveBounds();
        maximized = false;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(w / 2, 0, 0, 0);
        layoutParams.width = w / 2;
        layoutParams.height = h;
        this.setLayoutParams(layoutParams);
        AppManager.bringAppToFront(this);
        onGeometryChanged();
    }

    /**
     * Left half: margins 0, width w/2, full height. On 1080x1920 that is 540x1920 at (0,0).
     */
    public void snapLeft() {
        // Get current screen size.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        // Snap to the left half of the screen.
        // WARNING: Keep this code in sync with the other snapXXXXX functions!
        saveBounds();
        maximized = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = w / 2;
        layoutParams.height = h;
        this.setLayoutParams(layoutParams);
        AppManager.bringAppToFront(this);
        onGeometryChanged();
    }

    /**
     * Top half: margins 0, full width, height h/2. On 1080x1920 that is 1080x960 at (0,0).
     */
    public void snapTop() {
        // Get current screen size.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        // Snap to the top half of the screen.
        // WARNING: Keep this code in sync with the other snapXXXXX functions!
        saveBounds();
        maximized = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        layoutParams.width = w;
        layoutParams.height = h / 2;
        this.setLayoutParams(layoutParams);
        AppManager.bringAppToFront(this);
        onGeometryChanged();
    }

    /**
     * Bottom half: top margin h/2, full width, height h/2. On 1080x1920 that is 1080x960 starting
     * at y=960.
     */
    public void snapBottom() {
        // Get current screen size.
        DisplayMetrics dm = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int h = dm.heightPixels;
        int w = dm.widthPixels;

        // Snap to the bottom half of the screen.
        // WARNING: Keep this code in sync with the other snapXXXXX functions!
        saveBounds();
        maximized = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.setMargins(0, h / 2, 0, 0);
        layoutParams.width = w;
        layoutParams.height = h / 2;
        this.setLayoutParams(layoutParams);
        AppManager.bringAppToFront(this);
        onGeometryChanged();
    }

    /**
     * Visibility hooks that do nothing by default.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * Called by init after all five rows exist and before text scaling, so subclasses can fill the
     * content area here.
     */
    public void postInit() {
        Log.v(this.getClass().getSimpleName(), "postInit()");
    }

    /**
     * Each build call's index equals the number of children added so far, so the calls must keep
     * this order for every addView index to stay in range.
     */
    public void init() {
        Log.v(this.getClass().getSimpleName(), "init(): Initialize app...");
        buildTitleBar(0); // Close, maximize and  restore. Title bar. Gradient. First view.
        buildContentArea(1); // Content view. Main view.
        buildProgressBar(2); // Progressbar.
        buildSpacer(3);
        buildBottomBar(4); // Bottom bar (resize button).
        postInit(); // call postInit app callback.
        // Runs last because setScaleFactor needs the title and bottom bar views built above.
        setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
        Log.v(this.getClass().getSimpleName(), "init(): Done");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Called when a new hardware key event occurs.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Position comes from getLocationOnScreen and is in screen coordinates. Width and height are 0
     * until the window has been laid out once.
     */
    public void saveBounds() {
        // Save the bounds of the floating window.
        getLocationOnScreen(position);
        size[0] = getWidth();
        size[1] = getHeight();
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Each label's size is the base font dimension times scaleFactor: a base of 14 with factor 1.2
     * gives 16.8. The four buttons scale themselves through their own setScaleFactor.
     */
    public void setScaleFactor(float scaleFactor) {
        // Applies the text scaling to the labels and buttons of the window.
        titleView.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * scaleFactor);
        statusLabel.setTextSize(MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) * scaleFactor);

        maximizeButton.setScaleFactor(scaleFactor);
        closeButton.setScaleFactor(scaleFactor);
        iconButton.setScaleFactor(scaleFactor);
        resizeButton.setScaleFactor(scaleFactor);
    }

    /**
     * Requires buildTitleBar to have run, because titleView is null until then.
     */
    public void setWindowTitle(String title) {
        titleView.setText(title);
    }
}
