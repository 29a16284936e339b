/*
 * A horizontally scrolling dock that holds the quick launcher entries as DockButtons in one
 * LinearLayout and accepts drops that insert an entry at a position. reload rebuilds both the
 * static items list and the container's children from AppManager.getQuickLauncherItems in the same
 * order, and indexAt relies on that match. While a drag moves over the dock, a spacer entry is
 * moved to the hovered index as a placeholder. Drag end, exit and drop remove the spacer again,
 * and a drop over a button adds the dragged entry there and reloads. All view changes from the
 * drag listener are posted, so they run after the callback returns.
 */
package de.calrimex.leena.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.MainActivity;

import java.util.LinkedList;

public class DockView extends HorizontalScrollView {
    /**
     * Static and so shared by every DockView; reload clears it, so it only mirrors the buttons of
     * the dock that reloaded last, in container order.
     */
    public static LinkedList<DockButton> items = new LinkedList<DockButton>();

    /**
     * Bottom gravity keeps buttons of different heights, such as a hover-zoomed one, aligned at
     * the bottom.
     */
    LinearLayout container = null;

    public DockView(Activity activity) {
        super(activity);

        container = new LinearLayout(activity);
        container.setGravity(Gravity.BOTTOM);
        // The container must exist before reload, which fills it.
        reload();
        addView(container);

        setHorizontalFadingEdgeEnabled(true);
        setHorizontalScrollBarEnabled(true);

        // placeholder shown at the drop position while dragging
        final FileEntry spacer = new FileEntry("<spacer>", AppManager.blankIcon, "<spacer>", 3);


        final DockView dock = this;
        // spacer.name records, as a string, the index where the spacer was last placed, and ""
        // means nowhere. Moving from button 2 to button 3 changes "2" to "3" and posts one
        // remove-and-insert, while further location events over button 3 do nothing.
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Event x is in viewport coordinates, but hit rects are in container coordinates,
                // so the scroll offset is added; for example, scrolled 200px, x=50 becomes 250.
                // The result is -1 when over no button.
                final int index = indexAt(event.getX()+dock.getScrollX(),event.getY());
                Log.v(DockView.class.getSimpleName(), "DragEventPostition(): x=" + event.getX() + " y=" + event.getY() + " index=" + index);
                switch (event.getAction()) {

                    // Falls through so the spacer also appears where the drag starts.
                    case (DragEvent.ACTION_DRAG_STARTED) :
                        dock.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.setTrashVisible(true);
                            }
                        });
                        // Note NO break or return statement

                    case (DragEvent.ACTION_DRAG_LOCATION) :
                        // For index -1 the name becomes "-1"; the posted insertItem rejects
                        // negative positions, so the spacer is only removed.
                        if (!spacer.name.equals("" + index)) {
                            spacer.name = "" + index;
                            dock.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing first keeps at most one spacer, matched by its
                                    // "<spacer>" path.
                                    removeItem(spacer);
                                    insertItem(spacer, index);
                                }
                            });
                        }
                        break;

                    case (DragEvent.ACTION_DRAG_ENDED) :
                        dock.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.setTrashVisible(false);
                                removeItem(spacer);
                            }
                        });
                        break;
                    case (DragEvent.ACTION_DRAG_EXITED) :
                        dock.post(new Runnable() {
                            @Override
                            public void run() {
                                removeItem(spacer);
                            }
                        });
                        // Clearing the name lets re-entry at the same index insert the spacer
                        // again.
                        spacer.name = "";
                        break;
                    case (DragEvent.ACTION_DROP) :
                        dock.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.setTrashVisible(false);
                                removeItem(spacer);
                            }
                        });
                        spacer.name = "";
                        // A drop over no button adds nothing. The first clip item's text must be a
                        // FileEntry string, as DockButton supplies.
                        if (index >= 0) {
                            v.setHapticFeedbackEnabled(true);
                            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            Log.v(DockView.class.getSimpleName(), "DragEventPostition(): Item count = " + event.getClipData().getItemCount());
                            FileEntry item = FileEntry.fromString(event.getClipData().getItemAt(0).getText().toString());
                            Log.v(DockView.class.getSimpleName(), "DragEventPostition(): Item " + event.getClipData().getItemAt(0).toString());
                            AppManager.addToQuickLauncher(item, index);
                            // reload rebuilds from AppManager, which also drops the spacer, so the
                            // posted removal then finds nothing.
                            reload();
                        }
                        break;

                }
                // Accepting every event keeps location, exit and drop events coming to this dock.
                return true;
            }
        });

    }

    /**
     * Scans buttons in order, and the first hit rect containing the point wins; an empty dock
     * gives -1.
     */
    public int indexAt(float x, float y) {
        for (int i=0; i<items.size();i++) {
            DockButton button = items.get(i);
            Rect r = new Rect();
            button.getHitRect(r);
            if (r.contains((int)x, (int)y))
                return i;
        }
        return -1;
    }

    public void reload() {
        items.clear();
        container.removeAllViews();
        for (FileEntry item : AppManager.getQuickLauncherItems()) {
            DockButton button = new DockButton(item);
            items.add(button);
            // Scale comes from the TEXTSIZE_SCALING preference, or MainActivity.defaultTextScaling
            // when it is unset.
            button.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
            container.addView(button);
        }
    }

    /**
     * Removes only the first button whose entry path matches; the break is needed because removing
     * from the list inside a for-each and then iterating on would throw
     * ConcurrentModificationException.
     */
    public void removeItem(FileEntry item) {
        for (DockButton button : items) {
            if (button.item.path.equals(item.path)) {
                container.removeView(button);
                items.remove(button);
                break;
            }
        }
    }



    public void insertItem(FileEntry item, int pos) {
        // Only positions strictly below the child count are accepted, so with 3 children position
        // 3 is ignored and nothing is ever appended at the end.
        if (pos >= 0 && pos < container.getChildCount()) {
            DockButton button = new DockButton(item);
            button.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
            items.add(pos, button);
            container.addView(button, pos);
        }
    }

    /**
     * Applies only to the current buttons; reload reads the factor from preferences again.
     */
    public void setScaleFactor(float scaleFactor) {
        for (DockButton button : items) {
            button.setScaleFactor(scaleFactor);
        }
    }
}
