/*
 * Hooks for a view's selection and index changes; both do nothing by default.
 */
package de.calrimex.leena.listener;

import android.view.View;

public abstract class ViewCallbacks {

    public void onViewSelectedChanged(View view, boolean selected) {}
    public void onViewIndexChanged(View view, int new_index) {}

}
