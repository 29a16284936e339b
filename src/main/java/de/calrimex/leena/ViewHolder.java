/*
 * Caches the views of one list row and the position it currently shows.
 */
package de.calrimex.leena;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
    public TextView text;
    public ImageView image;
    public int position;
    public RelativeLayout background;
}
