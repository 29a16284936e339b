/*
 * Lists FileEntry items in a grid or list layout and tracks which of them are selected. Selection
 * is kept twice: as the selected flag on each entry, which getView uses for the highlight, and as
 * a set of shown positions, which drives counts and lookups. Removing an entry shifts the stored
 * positions after it, while clearing drops them all. Sizes of tiles, icons and labels scale with
 * the TEXTSIZE_SCALING preference.
 */
package de.calrimex.leena;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectableFileAdapter extends FilterableArrayAdapter {

    private int textColor = Color.BLACK;
    /**
     * Layout inflated in getView; it also decides which sizing branch applies there.
     */
    private int layoutResource = -1;

    /**
     * Holds positions in the list as shown. Removing an item renumbers those after it; filtering
     * does not.
     */
    private Set<Integer> selectedPositions = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     *                 instantiating views.
     * @param objects  The objects to represent in the ListView.
     */
    public SelectableFileAdapter( Context context, int resource, List objects ) {
        // This constructor leaves textColor at black.
        super( context, resource, objects );
        this.layoutResource = resource;
    }

    public SelectableFileAdapter( Context context, int layoutResource, List<FileEntry> objects, int textColor ) {
        super( context, layoutResource, objects );
        this.textColor = textColor;
        this.layoutResource = layoutResource;
    }

    @Override
    public void clear() {
        selectedPositions.clear();
        // The set of positions is emptied, but the entries themselves keep their selected flag.
        super.clear();
    }

    public void removeAt( int position ) {
        removeItem( (FileEntry) getItem( position ) );
    }

    public void setSelected( int position, boolean selected ) {
        FileEntry fileEntry = (FileEntry) getItem( position );
        // Entries of kind 8 cannot be selected, so the call does nothing for them. The position is
        // used as given, so it must be a position in the list as currently shown.
        if( fileEntry.kind != 8 ) {
            fileEntry.selected = selected;
            if( selected )
                selectedPositions.add( new Integer( position ) );
            else
                selectedPositions.remove( new Integer( position ) );
        }
    }

    public void removeItem( FileEntry fileEntry ) {
        // Position in the shown list, or -1 if the entry is not shown; this int is boxed when
        // passed to remove, so that Integer is dropped from the set, and -1 removes nothing.
        int removed = super.getPosition( fileEntry );
        selectedPositions.remove( removed );
        super.remove( fileEntry );
        // Later selections move up by one, in ascending order so none is overwritten.
        Integer[] positions = selectedPositions.toArray( new Integer[selectedPositions.size()] );
        Arrays.sort( positions );
        for( Integer pos : positions ) {
            // Example: with {1, 3, 5} selected, removing the entry at 3 leaves {1, 5}, then 5
            // becomes 4, giving {1, 4}. When the entry was not shown, nothing is shifted.
            if( removed >= 0 && pos > removed ) {
                selectedPositions.remove( pos );
                selectedPositions.add( pos - 1 );
            }
        }
    }

    @Override
    public void remove( Object object ) {
        removeItem( (FileEntry) object );
    }

    /**
     * Returns 0 both for an empty selection and for a selection starting at position 0;
     * getSelectedCount tells the two apart.
     */
    public int getFirstSelectedPosition() {
        if( selectedPositions.size() == 0 ) {
            return 0;
        }
        Integer[] positions = selectedPositions.toArray( new Integer[selectedPositions.size()] );
        Arrays.sort( positions );

        Log.d( getClass().getSimpleName(), "getFirstPositionOfSelection(): pos=" + positions[0] );
        return positions[0];
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public List<FileEntry> getSelectedItems() {
        ArrayList<FileEntry> selectedItems = new ArrayList<FileEntry>();
        Integer[] positions = selectedPositions.toArray( new Integer[selectedPositions.size()] );
        // Positions at or past the current count are skipped, as happens when filtering has
        // shortened the shown list. Items come in the set's iteration order, which is not sorted.
        for( int i = 0; i < positions.length; i++ ) {
            if( positions[i] < getCount() )
                selectedItems.add( (FileEntry) getItem( positions[i] ) );
        }
        return selectedItems;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        if( position >= getCount() ) {
            return null;
        }
        FileEntry currentFileEntry = (FileEntry) getItem( position );
        if( currentFileEntry == null ) {
            return null;
        }

        ViewHolder holder;
        // A new view gets a ViewHolder in its tag, so later reuse skips the findViewById lookups.
        if( convertView == null ) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from( getContext() ).inflate( layoutResource, parent, false );
            holder.text = (TextView) convertView.findViewById( R.id.item_text );
            holder.image = (ImageView) convertView.findViewById( R.id.item_image );
            holder.background = (RelativeLayout) convertView.findViewById( R.id.item_background );
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view without a ViewHolder tag is replaced by a freshly inflated one rather
        // than reused.
        if( holder == null ) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from( getContext() ).inflate( layoutResource, parent, false );
            holder.text = (TextView) convertView.findViewById( R.id.item_text );
            holder.image = (ImageView) convertView.findViewById( R.id.item_image );
            holder.background = (RelativeLayout) convertView.findViewById( R.id.item_background );
            convertView.setTag( holder );
        }

        // Grid tiles and their icons are square and scale by TEXTSIZE_SCALING, which is read from
        // the preferences on each call.
        if( layoutResource == R.layout.litem_layout_grid ) {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_tile_size )
                    * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            params.width = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_tile_size )
                    * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            convertView.setLayoutParams( params );

            ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();
            imgParams.height = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_icon_size )
                    * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            imgParams.width = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_icon_size )
                    * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            holder.image.setLayoutParams( imgParams );

        } else if( layoutResource == R.layout.litem_layout_list ) {
            ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();
            // List icons use half the icon size; the integer division comes first, so an odd size
            // such as 49 px gives 24, then 36 at a factor of 1.5.
            imgParams.height = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_icon_size )
                    / 2 * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            imgParams.width = (int) (getContext().getResources().getDimensionPixelSize( R.dimen.leena_item_icon_size )
                    / 2 * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING",
                    MainActivity.defaultTextScaling ));
            holder.image.setLayoutParams( imgParams );
        }

        holder.text.setText( currentFileEntry.name );
        holder.text.setTextSize( getContext().getResources().getDimension( R.dimen.leena_item_label_size )
                * MainActivity.prefs.getFloat( "TEXTSIZE_SCALING", MainActivity.defaultTextScaling ) );
        holder.text.setTextColor( textColor );

        holder.image.setImageDrawable( currentFileEntry.icon );

        // The holder records which row it currently shows.
        holder.position = position;
        // The highlight follows the entry's selected flag, not the position set.
        if( ((FileEntry) getItem( position )).selected ) {
            if( holder.background != null )
                holder.background.setBackgroundColor( android.support.v4.content.ContextCompat.getColor( MainActivity.instance,
                        R.color.colorAccent ) );
        } else {
            if( holder.background != null )
                holder.background.setBackgroundColor( Color.TRANSPARENT );
        }
        convertView.setTag( holder );
        return convertView;

    }

}
