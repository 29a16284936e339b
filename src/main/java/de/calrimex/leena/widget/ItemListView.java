/*
 * A scrolling list of FileEntry items backed by a SelectableFileAdapter, with highlighted
 * selection, Ctrl+A to select and Ctrl+C to copy. Copying puts the selected entries' file URIs on
 * the clipboard, one per line, recursing into folders. populate installs a new adapter on each
 * call, and the selection and copy methods cast the adapter, so they need populate or setItems to
 * have run first. Long press goes to ItemDragStarter, and item activation launches the entry
 * through AppManager. The end of a drag hides the trash, and onMeasure makes the list as tall as
 * its content.
 */
package de.calrimex.leena.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.listener.DoubleTapItemClickListener;
import de.calrimex.leena.listener.ItemDragStarter;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * ListView whose items can be selected and copied to the clipboard.
 */
public class ItemListView extends ListView implements ItemSelector {
    public ItemListView(Context context, boolean allowSelect, boolean allowDrag) {
        super(context);
        this.allowDrag = allowDrag;
        this.allowSelect = allowSelect;

        setScrollContainer(false);
        setClipChildren(false);
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);

        // Only the end of a drag is handled; returning false for every other action declines the
        // drag for this view.
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Posting through this view runs the change after the current drag
                        // callback has returned, also for a drag that carries no local state.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.setTrashVisible(false);
                            }
                        });
                        return true;

                    default:
                        return false;
                }
            }
        });

        // Long press behaviour depends on the two flags given to ItemDragStarter.
        setOnItemLongClickListener(new ItemDragStarter(allowSelect, allowDrag));
        // activateItem is overridden to launch the entry at the position, after checking that the
        // position is within the adapter and the entry is not null.
        setOnItemClickListener(new DoubleTapItemClickListener() {
            @Override
            public void activateItem(AdapterView<?> parent, View view, int position, long id) {
                 if (position >= 0 && position < parent.getAdapter().getCount()) {
                     FileEntry entry = (FileEntry)parent.getAdapter().getItem(position);

                     if (entry != null) {
                         AppManager.launchItem(entry);
                     }
                 }
            }
        });
    }

    /**
     * Gathers uri's from a file and all sub-files and sub-folders. These are structured as
     * a string where uris are separated by '\n'
     */
    private String collectUris(File root) {
        // Pre-order walk: the root URI first, then each child's whole subtree. A folder /x/a
        // holding b.txt gives "file:/x/a/" and "file:/x/a/b.txt" on separate lines. When listFiles
        // returns null, only the root's URI is added.
        String uris = root.toURI().toString();
        if (root.isDirectory()) {
            File[] list = root.listFiles();
            if (list != null) {
                for (int i=0;i<list.length;i++) {
                    uris = uris + "\n" + collectUris(list[i]);
                }
            }
        }
        return uris;
    }


    private boolean allowDrag = false;
    private boolean allowSelect = false;

    @Override
    public void setAllSelected(boolean selected) {
        // Walks the child views that currently exist and passes each child index as the adapter
        // position.
        for(int i=0;i<getChildCount();i++)
            this.setItemSelected(i,selected);
    }

    @Override
    public void setItemSelected(int pos, boolean selected) {
        // Entries whose kind is 8 are never selected. The child view at pos is tinted with
        // colorAccent, or made transparent when deselected.
        if (((FileEntry) ((SelectableFileAdapter)getAdapter()).getItem(pos)).kind != 8 && pos < ((SelectableFileAdapter)getAdapter()).getCount()) {
            ((SelectableFileAdapter)getAdapter()).setSelected(pos,selected);
            if (selected) {
                getChildAt(pos).setBackgroundColor(ContextCompat.getColor(MainActivity.instance, R.color.colorAccent));
            } else {
                getChildAt(pos).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void copySelection() {
        List<FileEntry> selectedItems = ((SelectableFileAdapter)getAdapter()).getSelectedItems();
        String clipStr = "";
        Log.d(ItemListView.class.getSimpleName(), "copy(): " + selectedItems.size() + " item(s) selected");
        // With nothing selected, only a toast is shown and the clipboard is left unchanged.
        if (selectedItems.size() == 0) {
            Toast.makeText(MainActivity.instance, MainActivity.instance.getResources().getString(R.string.clipboard_nothing), Toast.LENGTH_LONG).show();
        } else {
            ClipboardManager mClipboard = (ClipboardManager)MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
            // Entries are joined by newlines, and each contributes its full subtree; two selected
            // plain files give "uri1\nuri2".
            for (int i=0;i<selectedItems.size();i++) {
                if (i > 0)
                    clipStr = clipStr + "\n";
                FileEntry item = selectedItems.get(i);

                Log.d(ItemListView.class.getSimpleName(), "copy(): adding <" + item.path + "> to clipboard ("+i+"/"+selectedItems.size()+")" );

                clipStr = clipStr + collectUris(new File(item.path));
            }
            ClipData clip = ClipData.newPlainText("text/file", clipStr);
            mClipboard.setPrimaryClip(clip);
            Log.d(ItemListView.class.getSimpleName(), "copy(): " + "\n" + clipStr);
            if (selectedItems.size() > 1) {
                // "#1#" in the message is replaced by the count, for example 3.
                Toast.makeText(MainActivity.instance, MainActivity.instance.getResources().getString(R.string.clipboard_toast_multiple).replace("#1#",""+selectedItems.size()), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(MainActivity.instance, MainActivity.instance.getResources().getString(R.string.clipboard_toast_single), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void populate(List<FileEntry> items, int textColor, boolean sort) {
        if (sort)
            Collections.sort(items, new Comparator<FileEntry>() {
                public int compareItems(FileEntry o1, FileEntry o2) {
                    return o1.name.compareTo(o2.name);
                }
                public int compare(FileEntry o1, FileEntry o2) {
                    return compareItems(o1,o2);
                }
            });
        Log.d(this.getClass().getSimpleName(), "setItems(); Found " + items.size() + " items");
        // Every call replaces the previous adapter with a new one, and textColor is passed to it
        // unchanged.
        SelectableFileAdapter adapter = new SelectableFileAdapter(MainActivity.instance, R.layout.litem_layout_list, items, textColor);
        this.setAdapter(adapter);
    }



    public void setItems(List<FileEntry> items) {
        // Black text, and the list keeps the given order.
        populate(items, Color.BLACK, false);
    }


    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        // After normal dispatch, a handled drag end is also passed to onDragEvent.
        boolean ok = super.dispatchDragEvent(event);
        // also hand the end of the drag to onDragEvent()
        if (ok &&
                (event.getAction() == DragEvent.ACTION_DRAG_ENDED
                        || event.getAction() == DragEvent.ACTION_DRAG_ENDED)) {
            Log.d(getClass().getSimpleName(), "dispatchDragEvent(): Fix dispatch drag event to detect end of drag");
            onDragEvent(event);
        }
        return ok;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(getClass().getSimpleName(), "onKeyDown(): key=" + keyCode + " CTR=" + event.isCtrlPressed());
        // Ctrl+A and Ctrl+C are consumed. Any other key goes to the superclass, which moves the
        // selection and activates items.
        if (keyCode == KeyEvent.KEYCODE_A && event.isCtrlPressed()) {
            this.setAllSelected(true);
            Log.d(getClass().getSimpleName(), "onKeyDown(): Detected CTRL+A");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_C && event.isCtrlPressed()) {
            Log.d(getClass().getSimpleName(), "onKeyDown(): Detected CTRL+C");
            this.copySelection();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the view take the full height of its content
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,MeasureSpec.AT_MOST);
        // AT_MOST with MEASURED_SIZE_MASK, the largest size a spec can hold, makes the list
        // measure every row rather than scroll on its own.
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Writes the measured height into the layout params so the parent lays the list out at
        // full height; the params must already be set.
        params.height = getMeasuredHeight();
    }



}
