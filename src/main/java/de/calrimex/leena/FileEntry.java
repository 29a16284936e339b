/*
 * Describes one file or folder shown in the lists, with its name, path, icon, kind and selection
 * flag. An entry can be built from a File, which picks the folder icon or a name-based one, or
 * rebuilt from the text that toString writes. Identity is kind plus path, compared without regard
 * to case.
 */
package de.calrimex.leena;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

public class FileEntry implements Serializable {

    public int kind = -1;             // 1=file, 2=directory; kind 8 cannot be selected
    public Drawable icon = null;
    public String name = null;
    public String path = null;
    public boolean selected = false;

    public FileEntry( File file ) {
        loadFromFile( file );
    }

    public FileEntry( String name, Drawable icon, String path, int kind ) {
        this.kind = kind;
        this.name = name;
        this.icon = icon;
        this.path = path;
    }

    public static FileEntry fromString( String strRepresentation ) {
        // Parses the form toString writes, such as "[a.txt, /sdcard/a.txt, 1, null]": the brackets
        // are cut off and the rest is split on ", ", giving name, path and kind, and the trailing
        // "null" is ignored. This requires that neither name nor path contains ", ".
        String[] parts = strRepresentation.substring( 1, strRepresentation.length() - 1 ).split( ", " );
        return new FileEntry( parts[0], AppManager.getIcon( parts[1], Integer.parseInt( parts[2] ) ), parts[1], Integer
                .parseInt( parts[2] ) );
    }

    public void loadFromFile( File file ) {
        name = file.getName();
        path = file.getPath();
        // If fetching the icon throws, the error is printed while name and path are already set
        // and kind keeps its previous value, which is -1 in a new entry.
        try {
            if( file.isDirectory() ) {
                icon = AppManager.folderIcon;
                kind = 2;
            } else {
                icon = AppManager.getIcon( file.getName(), 1 );
                kind = 1;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are equal if kind and path match, ignoring case.
     */
    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof FileEntry) )
            return false;
        FileEntry fe = (FileEntry) obj;
        // Example: kind 1 with "/sdcard/A.txt" equals kind 1 with "/sdcard/a.txt", but not kind 2
        // with the same path; name, icon and selected are ignored.
        return ("[" + kind + "]" + path).equalsIgnoreCase("[" + fe.kind + "]" + fe.path);
    }

    @Override
    public int hashCode() {
        // Lower-cased as equals ignores case, so equal entries hash alike.
        return ("[" + kind + "]" + path).toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return Arrays.toString( new String[] { name, path, kind + "", null } );
    }

}
