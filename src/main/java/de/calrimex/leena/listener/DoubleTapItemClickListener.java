/*
 * Handles item clicks in a list of FileEntry items. A second click on the same position within the
 * platform double-tap timeout opens the entry through AppManager.launchItem. Any other click
 * updates the selection of the ItemSelector view. Clicks are paired only through lastClickTime and
 * lastPosition, so sharing one instance between lists would pair clicks from different lists. The
 * parent must be an ItemSelector whose adapter is a SelectableFileAdapter, or the casts fail.
 */
package de.calrimex.leena.listener;

import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.ClipboardChangeListener;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.widget.ItemSelector;

public class DoubleTapItemClickListener implements AdapterView.OnItemClickListener {

    long lastClickTime = 0;
    /**
     * Starting at -1 means the first click never counts as the second click of a pair.
     */
    int lastPosition = -1;

    public void activateItem(AdapterView<?> parent, View view, int position, long id) {
        if (view == null || parent == null) return;
        if (position >= 0 && position < parent.getCount()) {
            FileEntry item = (FileEntry) parent.getItemAtPosition(position);
            if (item != null) {
                openItem(item);
            }
        }
    }

    public void openItem(FileEntry item) {
        AppManager.launchItem(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long time = System.currentTimeMillis();
        long doubleClickTimeout = ViewConfiguration.getDoubleTapTimeout();

        // The open branch leaves lastClickTime unchanged. A third quick click on the same position
        // is still measured from the first click, so it opens the entry again while inside the
        // timeout. The first click of a pair has already changed the selection; the second click
        // leaves it as it is.
        if (lastPosition == position &&  (time - lastClickTime) < doubleClickTimeout) {
            activateItem(parent, view, position, id);

        } else  {
            lastClickTime = time;
            lastPosition = position;

            if (view == null || parent == null) return;
            if (position >= 0 && position < parent.getCount()) {
                FileEntry item = (FileEntry) parent.getItemAtPosition(position);
                if (item != null) {
                    // This is read before the selection is cleared, so it still gives the anchor
                    // for a shift range.
                    int lastSelectedPosition = ((SelectableFileAdapter)parent.getAdapter()).getFirstSelectedPosition();

                    // The && binds first: the selection is cleared in single-choice mode, or when
                    // neither ctrlPressed nor shiftPressed is set.
                    if (((ItemSelector)parent).getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE || !ClipboardChangeListener.ctrlPressed && !ClipboardChangeListener.shiftPressed)
                        ((ItemSelector)parent).setAllSelected(false);

                    if (ClipboardChangeListener.shiftPressed && ((ItemSelector)parent).getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {

                        Log.d(getClass().getSimpleName(), "Selection with SHIFT pressed detected ("+lastSelectedPosition+" <--> "+position+")");

                        // Example: with the anchor at 2, a click at 5 selects 2 through 5 and a
                        // click at 0 selects 0 through 2.
                        for (int i = Math.min(lastSelectedPosition, position); i <= Math.max(lastSelectedPosition, position); i++) {
                            ((ItemSelector) parent).setItemSelected(i, true);
                        }

                    } else {
                        ((ItemSelector) parent).setItemSelected(position, !item.selected);
                    }
                }
            }
        }
    }

}
