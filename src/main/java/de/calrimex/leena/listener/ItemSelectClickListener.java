/*
 * Clicks change the selection of an ItemSelector list. Modifier state comes from the static
 * ClipboardChangeListener.ctrlPressed and shiftPressed fields, read at the moment of the click.
 * The parent must be an ItemSelector with a SelectableFileAdapter. lastClickedPosition is recorded
 * before any check, so it also changes for clicks that end early.
 */
package de.calrimex.leena.listener;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.ClipboardChangeListener;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.widget.ItemSelector;

/**
 * Every click changes the selection. The item also opens when neither ctrlPressed nor
 * shiftPressed is set.
 */
public class ItemSelectClickListener implements AdapterView.OnItemClickListener {

    int lastClickedPosition = -1;

    public ItemSelectClickListener() {
        super();
    }

    public void openItem(FileEntry item) {
        AppManager.launchItem(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lastClickedPosition = position;

        if (view == null || parent == null) return;
        if (position >= 0 && position < parent.getCount()) {
            FileEntry item = (FileEntry) parent.getItemAtPosition(position);
            if (item != null) {
                // This is read before the selection is cleared, so it keeps the anchor for a shift
                // range.
                int lastSelectedPosition = ((SelectableFileAdapter)parent.getAdapter()).getFirstSelectedPosition();

                if (((ItemSelector)parent).getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE || !ClipboardChangeListener.ctrlPressed && !ClipboardChangeListener.shiftPressed)
                    ((ItemSelector)parent).setAllSelected(false);

                // Ranges are selected only in CHOICE_MODE_MULTIPLE; in single-choice mode a shift
                // click just toggles the clicked item. Example: with the anchor at 7, a click at 4
                // selects 4 through 7.
                if (ClipboardChangeListener.shiftPressed && ((ItemSelector)parent).getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {

                    Log.d(getClass().getSimpleName(), "Selection with SHIFT pressed detected ("+lastSelectedPosition+" <--> "+position+")");

                    for (int i = Math.min(lastSelectedPosition, position); i <= Math.max(lastSelectedPosition, position); i++) {
                        ((ItemSelector) parent).setItemSelected(i, true);
                    }

                } else {
                    ((ItemSelector) parent).setItemSelected(position, !item.selected);
                }

                // This is checked after the selection update, so a plain click first leaves only
                // this item selected and then opens it.
                if (!ClipboardChangeListener.ctrlPressed && !ClipboardChangeListener.shiftPressed) {
                    openItem(item);
                }
            }
        }
    }

}
