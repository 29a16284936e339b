/*
 * Shows the desktop as a fixed grid of app slots whose contents persist in the
 * "LEENA_DESKTOP_ITEMS" preferences, keyed by "column:row". setScaleFactor derives the column and
 * row counts from the screen size and tile size. loadItems rebuilds the shared item list from
 * preferences and hands it to populate, and saveItems writes the list back under the same keys.
 * The drag listener lets an item dropped on a slot holding an entry of emptyItem's kind take that
 * slot, then saves and reloads so the view and preferences agree. Columns and rows must be set
 * before loadItems produces anything.
 */
package de.calrimex.leena.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.ViewHolder;
import de.calrimex.leena.browser.FileManager;
import de.calrimex.leena.actions.AppDrawer;

import java.util.ArrayList;

public class AppGridView extends ItemGridView {
    /**
     * Placeholder put in slots that have no stored entry; its kind, 8, is what the drag handling
     * checks to decide whether a slot may receive a drop.
     */
    public static FileEntry emptyItem = new FileEntry("", null, "", 8);
    /**
     * Static, so all instances share one list; loadItems clears and refills it, and the drop
     * handler edits it in place by adapter position.
     */
    private static ArrayList<FileEntry> items = new ArrayList<FileEntry>();

    /**
     * Adapter position whose icon was blanked during a drag, or -1 when none; the blank icon is
     * undone at the start of each drag event.
     */
    public int highlightedPosition = -1;
    /**
     * Both stay -1 until setScaleFactor computes them; with -1 the loops in loadItems run zero
     * times and the grid stays empty.
     */
    int columns = -1;
    int rows = -1;


    public AppGridView(Activity activity) {
        super(activity, true, true);

        // FORMAT
        setStretchMode(GridView.STRETCH_SPACING);
        setGravity(Gravity.CENTER_VERTICAL);
        // setScaleFactor already calls loadItems, and that is the first load with real column and
        // row counts.
        setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

        // LOAD ITEM CONTENT
        loadItems();
        Log.d(AppDrawer.class.getSimpleName(), "Added " + this.getCount() + " apps items to gridview");

        final AppGridView grid = this;
        // Returning true from every event, ACTION_DRAG_STARTED included, keeps the grid receiving
        // the rest of the drag.
        setOnDragListener(new OnDragListener() {

            @Override
            public boolean onDrag(View v, DragEvent event) {

                // The adapter position under the pointer. It is -1 when the pointer is over no
                // item.
                int position = pointToPosition((int) event.getX(), (int) event.getY());

                // Undo the previous highlight first, so only the slot under the pointer shows the
                // blank icon.
                if (grid.highlightedPosition >= 0) {
                    ViewHolder vh = (ViewHolder) grid.getChildAt(highlightedPosition).getTag();
                    vh.image.setImageDrawable(null);
                }
                if (position < 0) {
                    if (event.getAction() == DragEvent.ACTION_DROP) {
                        MainActivity.setTrashVisible(false);
                    }
                    // Off the grid the highlight resets to -1 and no item is looked up.
                    grid.highlightedPosition = position;
                    return true;
                }

                // ITEM SELECTION
                FileEntry item = (FileEntry) grid.getAdapter().getItem(position);
                // The local state is the dragged view, used here only to post the trash hide to
                // its message queue.
                View view = (View) event.getLocalState();
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        Log.v(getClass().getSimpleName(), "DragEventPostition(): Start drag of item label=" + item.name + " at position=" + position);
                        MainActivity.setTrashVisible(true);
                        // Saving then reloading at drag start writes every slot, empty ones
                        // included, and redraws the grid from the stored state.
                        grid.saveItems();
                        grid.loadItems();
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        Log.v(getClass().getSimpleName(), "DragEventPostition(): ACTION_DRAG_ENTERED");
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        Log.v(getClass().getSimpleName(), "DragEventPostition(): ACTION_DRAG_LOCATION");
                        // Only slots holding an entry of emptyItem's kind light up as drop
                        // targets.
                        if (item.kind == 8) {
                            ViewHolder vh = (ViewHolder) grid.getChildAt(position).getTag();
                            vh.image.setImageDrawable(AppManager.blankIcon);
                            grid.highlightedPosition = position;
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        Log.v(getClass().getSimpleName(), "DragEventPostition(): ACTION_DROP");
                        
                        // Posted rather than run inline, so the trash is hidden after the current
                        // drag event has been handled.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.setTrashVisible(false);
                            }
                        });
                        grid.highlightedPosition = -1;
                        // The clip's first item carries the dropped entry as the text produced by
                        // FileEntry.toString, which fromString parses back.
                        FileEntry droppedItem = FileEntry.fromString(event.getClipData().getItemAt(0).getText().toString());
                        Log.v(getClass().getSimpleName(), "DragEventPostition(): Item " + event.getClipData().getItemAt(0).toString());
                        // A drop on an occupied slot changes nothing; an empty slot is replaced in
                        // place, so the list size and every other position stay the same.
                        if (item.kind == 8) {
                            items.remove(position);
                            items.add(position, droppedItem);
                            grid.saveItems();
                            grid.loadItems();
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                            // Covers drags that end without a drop here; the case then falls into
                            // default, which does nothing more.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.setTrashVisible(false);
                                }
                            });
                    default:
                        break;
                }
                return true;
            }
        });

    }


    /**
     * Load and populate {@link #items} with apps, filled up with {@link #emptyItem}
     */
    public void loadItems() {
        // Clearing first keeps the list at exactly columns × rows entries after the loop.
        items.clear();

        // LOAD ITEMS FROM PREFERENCES
        MainActivity.instance.getApplicationContext();
        Context context = MainActivity.instance.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("LEENA_DESKTOP_ITEMS", MainActivity.MODE_PRIVATE);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Keys pair with saveItems: with 9 columns, col 2 row 1 gives key "2:1" and
                // position 11, and saveItems maps index 11 to 11 % 9 = 2 and 11 / 9 = 1, the same
                // key.
                String key = col + ":" + row;
                int position = columns * row + col;
                if (sp.contains(key)) {
                    String itemName = sp.getString(key, null);
                    FileEntry item = FileEntry.fromString(itemName);
                    items.add(item);
                }
                else {
                    // Slot 0 falls back to an entry for FileManager with kind 5 when nothing is
                    // stored there; every other missing slot gets the shared emptyItem.
                    if (position == 0) items.add(new FileEntry(FileManager.title, FileManager.icon, FileManager.class.getCanonicalName(), 5));
                    else items.add(emptyItem);
                }
            }
        }

        // POPULATE TO VIEW
        int textColor;
        // Label colour follows the STATUSBAR_DARK_FONT preference, taking the dark foreground
        // colour when it is set.
        if (!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT", false)) textColor = ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground);
        else textColor = ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark);
        this.populate(items, textColor, false);
    }

    /**
     * Writes every slot of the shared list, so a later loadItems finds a key for each position and
     * the slot 0 fallback no longer applies.
     */
    public void saveItems() {
        // SAVE ITEMS TO PREFERENCES
        MainActivity.instance.getApplicationContext();
        Context context = MainActivity.instance.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("LEENA_DESKTOP_ITEMS", MainActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        for (int i = 0; i < items.size(); i++) {
            FileEntry item = items.get(i);
            // Row-major index to key: index i sits in column i % columns and row i / columns.
            String key=(i%columns) + ":" + (i/columns);
            editor.putString(key, item.toString());
        }
        // commit writes synchronously, so a loadItems right after reads the new values.
        editor.commit();
    }



    /**
     * Change relative dimension for apps in desktop grid and reload items
     * @param scaleFactor
     */
    public void setScaleFactor(float scaleFactor) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int itemTileSize = (int) (MainActivity.instance.getResources().getDimension(R.dimen.leena_item_tile_size) * scaleFactor);
        this.setColumnWidth(itemTileSize);
        this.setHorizontalSpacing(0);
        // Example: a 1080×1920 px screen with a 120 px tile gives 1080 / 120 = 9 columns and 1920
        // / 120 − 1 = 15 rows; integer division drops any remainder, and one tile height is left
        // out of the rows.
        columns = screenWidth / itemTileSize;
        rows = screenHeight / itemTileSize - 1;
        this.setNumColumns(columns);
        // Reload so the item list matches the new grid size.
        loadItems();
    }

}
