/*
 * On a long click, selects the pressed FileEntry and starts a platform drag. The drag carries a
 * copy of the entry as plain text, uses the row's image as its shadow and passes the pressed view
 * as local state. Depending on the constructor flags, the adapter first puts AppGridView.emptyItem
 * in the entry's place or drops the entry. MainActivity.setTrashVisible(true) is then called. The
 * adapter view must be an ItemSelector backed by a SelectableFileAdapter, and each row's tag must
 * be a ViewHolder.
 */
package de.calrimex.leena.listener;

import android.content.ClipData;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import de.calrimex.leena.ClipboardChangeListener;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.ViewHolder;
import de.calrimex.leena.browser.AppListViewer;
import de.calrimex.leena.widget.AppGridView;
import de.calrimex.leena.widget.ItemSelector;

public class ItemDragStarter implements AdapterView.OnItemLongClickListener {

    boolean selectOnDragStart = false;
    boolean multiSelect = false;

    public ItemDragStarter(boolean selectOnDragStart, boolean multiSelect) {
        super();

        this.selectOnDragStart = selectOnDragStart;
        this.multiSelect = multiSelect;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileEntry item = (FileEntry)adapterView.getAdapter().getItem(position);
        // Returning false leaves the long click unconsumed, so a null entry or kind 8 causes no
        // selection change and no drag.
        if(item == null || item.kind == 8)
        {
            return false;
        }

        int lastSelectedPosition = ((SelectableFileAdapter) adapterView.getAdapter()).getFirstSelectedPosition();

        // This follows the click listeners' clearing rule, but a shift press never selects a range
        // here. The pressed item is only toggled, so with ctrl held an already selected item is
        // deselected before the drag starts.
        if (((ItemSelector)adapterView).getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE || !ClipboardChangeListener.ctrlPressed && !ClipboardChangeListener.shiftPressed)
            ((ItemSelector)adapterView).setAllSelected(false);

        ((ItemSelector) adapterView).setItemSelected(position, !item.selected);

        Log.v(AppListViewer.class.getSimpleName(), "OnDragStart: Start dragging "+item.name+" "+item.icon);

        String type = "text/plain";

        // Because this is a separate object, the kind change below does not alter the entry still
        // held by the adapter.
        FileEntry newItem = new FileEntry(item.name, item.icon, item.path, item.kind);
        // the dragged copy maps kind 1 to 9 and kind 2 to 10
        if(newItem.kind == 1 || newItem.kind == 2)
        {
            newItem.kind = (newItem.kind == 1) ? 9 : 10;
        }

        // The drop target receives only the string form of the copied entry.
        ClipData.Item clipItem = new ClipData.Item(newItem.toString());
        String[] mimes = new String[1];
        mimes[0] = type;
        ClipData dragData = new ClipData(item.name, mimes, clipItem);
        View.DragShadowBuilder shadowBuilder;

        // getChildAt takes an index among the visible rows, hence the subtraction of the first
        // visible position. The pressed row is on screen, so the index falls inside them.
        ViewHolder viewHolder = (ViewHolder)adapterView.getChildAt(position - adapterView.getFirstVisiblePosition()).getTag();
        shadowBuilder = new View.DragShadowBuilder(viewHolder.image);

        // The adapter is changed before the drag starts. With multiSelect, AppGridView.emptyItem
        // takes the entry's place through set; otherwise the entry at the position is removed.
        if(selectOnDragStart) {
            if(multiSelect)
                ((SelectableFileAdapter)adapterView.getAdapter()).set(AppGridView.emptyItem, position);
            else
                ((SelectableFileAdapter)adapterView.getAdapter()).removeAt(position);
        }

        // startDragAndDrop exists from API level N onward, and older levels use startDrag. Both
        // are called with no flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            view.startDragAndDrop(dragData, shadowBuilder, view, 0);
        else
            view.startDrag(dragData, shadowBuilder, view, 0);

        MainActivity.setTrashVisible(true);

        return true;
    }
}
