/*
 * Checks which drawable AppManager picks for files, folders and links, and that its extension and
 * icon arrays stay in step.
 */
package de.calrimex.leena;

import static de.calrimex.leena.AppManager.getIcon;
import static de.calrimex.leena.AppManager.getIconForExtension;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class FileIconsTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Link entries are two-layer drawables: the kind's base icon under the shared shortcut arrow.
     */
    private static void assertLayers(Drawable icon, Drawable base) {
        assertSame(base, ((LayerDrawable) icon).getDrawable(0));
        assertSame(AppManager.shortcutArrowIcon, ((LayerDrawable) icon).getDrawable(1));
    }

    @Test
    public void iconsFollowExtensionFolderLinkAndKind() throws Exception {
        // A dot in the folder name must not make it look like a file type.
        File dir = tmp.newFolder("docs.v2");
        // entries as the file manager lists them
        assertSame(AppManager.archiveIcon, new FileEntry(new File(dir, "a.tar.gz")).icon);
        // Upper case PNG still matches, so extensions are compared ignoring case.
        assertSame(AppManager.imageFileIcon, new FileEntry(new File(dir, "photo.PNG")).icon);
        assertSame(AppManager.folderIcon, new FileEntry(dir).icon);
        // Kind 1 with a path that has no extension gives the plain file icon.
        assertSame(AppManager.fileIcon, getIcon(dir.getPath() + "/notes", 1));
        // dock entries as they are read back from the stored list
        assertLayers(FileEntry.fromString("[song, /music/song.mp3, 9, null]").icon, AppManager.audioFileIcon);
        assertLayers(FileEntry.fromString("[docs, " + dir.getPath() + ", 10, null]").icon, AppManager.folderIcon);
        // An unknown kind falls back to the blank icon.
        assertSame(AppManager.blankIcon, getIcon("x", 42));
    }

    @Test
    public void extensionIconsLineUpWithTheirExtensions() {
        assertEquals(AppManager.fileExtensions.length, AppManager.fileExtensionIcons.length);
        String[][] groups = { { "jpeg", "png" }, { "pdf" }, { "txt", "readme" }, { "mp3", "ogg" }, { "html", "json" },
                { "mpeg", "3gp" }, { "zip", "7z" } };
        Drawable[] icons = { AppManager.imageFileIcon, AppManager.pdfFileIcon, AppManager.documentIcon, AppManager.audioFileIcon,
                AppManager.codeFileIcon, AppManager.videoFileIcon, AppManager.archiveIcon };
        // Each extension is the failure message, naming the one that maps wrong.
        for (int i = 0; i < groups.length; i++)
            for (String extension : groups[i])
                assertSame(extension, icons[i], getIconForExtension(extension));
    }
}
