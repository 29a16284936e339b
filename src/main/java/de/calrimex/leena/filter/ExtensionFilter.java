/*
 * Accepts a file name when it ends, ignoring case, in a dot plus one of the given extensions. A
 * null array accepts every name and an empty array accepts none.
 */
package de.calrimex.leena.filter;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {

    String[] extensions = null;
    public ExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File directory, String filename) {
        boolean fileOK = true;

        if (extensions != null) {
            fileOK = false;
            for (int i = 0; i < extensions.length; i++) {
                // Example: extension "PNG" matches "photo.png" but not a bare "png" or "xpng",
                // because the dot is required.
                if (filename.toLowerCase().endsWith('.' + (extensions[i]).toLowerCase())) {
                    fileOK = true;
                    break;
                }
            }
        }

        return fileOK;
    }
}
