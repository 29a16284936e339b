/*
 * Selection contract that ItemGridView and ItemListView implement: choice mode, selecting one
 * position, and selecting or clearing all items.
 */
package de.calrimex.leena.widget;

public interface ItemSelector {
    int getChoiceMode();

    void setItemSelected(int pos, boolean selected);

    void setAllSelected(boolean selected);
}
