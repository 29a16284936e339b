package de.calrimex.leena.browser;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.dialog.ConfirmDialog;
import de.calrimex.leena.dialog.ConfirmDialog2;
import de.calrimex.leena.dialog.FileChooserDialog;
import de.calrimex.leena.widget.LineNumberEditText;
import de.calrimex.leena.widget.ThemedButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Floating text editor window. The inherited content field holds the absolute path of the open
 * file, or null while the document is unnamed. Undo history entries past the starting text
 * double as the "has unsaved changes" flag for the close and new-file prompts.
 */
public class EditorPanel extends FloatingWindow {

    public static Drawable icon = AppManager.noteIcon;
    public static String title = "Editor";

    /**
     * Upper-case extensions. They filter the open and save choosers and are reported as the
     * supported file types.
     */
    public static List<String> textExtensions = Arrays.asList(
            // Text files
            "TXT", "ASCII", "README", "INFO", "NFO",
            "CSV", "TSV", "DAT", "LOG", "MANIFEST",
            "DB", "DBF", "SAV", "ERR", "CFG",
            // Programming source code files
            "CMD", "CONF", "BAT",
            "XML", "XSL", "XSLT", "DTD",
            "C", "H", "SH", "SWIFTH", "CPP", "JAVA",
            "BAS", "DBT", "PHP", "PL", "ASP", "ASPX",
            "CGI", "PL", 
            // Web design
            "CSS", "JS", "JSP", "PHP", "PY", "RSS", "XHTML");

    /**
     * Full copies of the text, one per edit, oldest at the head. The head starts as the text the
     * history begins from, so the first edit can be undone.
     */
    LinkedList<String> undoHistory = new LinkedList<String>(Arrays.asList(""));

    /**
     * Cap on stored snapshots. When an 11th is added, the oldest is dropped, so at most 10 remain.
     */
    int undoLimit = 10;
    LineNumberEditText textArea = null;
    GridLayout.LayoutParams textParams = null;

    ThemedButton saveAsButton = null;
    ThemedButton newButton = null;
    ThemedButton openButton = null;
    ThemedButton saveButton = null;

    /**
     * Every line gets a "\n" terminator, so "a\r\nb" comes back as "a\nb\n". A missing or
     * unreadable file yields "", the same as an empty file.
     */
    private String readTextFile(File file) {
        Log.d(getClass().getSimpleName(), "readTextFromFile(): Open file " + file.getAbsolutePath());

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));

            String line;
            StringBuilder text = new StringBuilder();

            line = bufferedReader.readLine();
            while (line != null) {
                text.append(line);
                text.append("\n");
                line = bufferedReader.readLine();
            }

            bufferedReader.close();
            return text.toString();

        } catch (FileNotFoundException e) {
            Log.e(EditorPanel.class.getSimpleName(), "readFromFile(): File " + file + " not found " + e);
        } catch (IOException e) {
            Log.e(EditorPanel.class.getSimpleName(), "readFromFile(): Failed to read file " + e);
        }

        return "";
    }

    /**
     * The text always goes to the public Downloads directory under sourceFile's name; sourceFile
     * only supplies that name and becomes the current path. The text is encoded with the platform
     * default charset. Write errors are only logged.
     */
    private void saveToDownloads(File sourceFile) {
        try {
            //if the file doesnt exists then create it
            if (!sourceFile.exists()) {
                sourceFile.createNewFile();
            }

            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  //Saving file to download Folder below
            File destinationFile = new File(downloadDir, sourceFile.getName());

            FileOutputStream fos = new FileOutputStream(destinationFile);  //write to FILE
            fos.write(textArea.getText().toString().getBytes());
            fos.close();

            // Later saves reuse this path through getContent, so they skip the chooser.
            content = sourceFile.getAbsolutePath();
            titleView.setText(title + " - " + sourceFile.getName());

            // Display a short notice
            Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.status_file_saved).replace("#1#", sourceFile.getName()), Toast.LENGTH_SHORT)
                    .show();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * The chooser starts in Downloads and lists only textExtensions.
     */
    private void openFile() {
        Log.d(getClass().getSimpleName(), "openFile(): Open file ");

        AppManager.showDialog(this, new FileChooserDialog(MainActivity.instance.getString(R.string.dialog_open_file_title),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), false, true, false,
                1, null, textExtensions.toArray(new String[textExtensions.size()])) {

            @Override
            public void onClose() {

                // Upon closing the dialog, store the selected filename
                String filename = getValue().trim();

                // A blank selection leaves the current document untouched.
                if (filename.length() > 0) {
                    FileEntry entry = FileEntry.fromString(filename);

                    Log.d(getClass().getSimpleName(), "openFile(): Found the following file " + Uri.parse(filename) + " path=" + entry.path);
                    EditorPanel.this.canOpenFile(new File(entry.path));
                }
            }
        });
    }

    /**
     * An unnamed document asks for a target and confirms before replacing an existing file. A
     * named one is written again without asking.
     */
    private void saveFile() {
        Log.d(getClass().getSimpleName(), "writeToFile(): Will save file <" + getContent() + ">");

        // Check of the current file is unnamed, file does not exist
        if (getContent() == null) {

            // Open the save to file dialog
            final EditorPanel panel = this;
            AppManager.showDialog(this, new FileChooserDialog(MainActivity.instance.getString(R.string.dialog_save_file_title),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), false, true, false,
                    3, null, textExtensions.toArray(new String[textExtensions.size()])) {

                @Override
                public void onClose() {

                    String filename = getValue().trim();
                    if (filename.length() > 0) {
                        Log.d(EditorPanel.class.getSimpleName(), "writeToFile(): Save to " + getValue());

                        // Check if file already exists
                        final File file = new File(getValue());

                        if (file.exists()) {
                            ConfirmDialog2 confirmDialog = new ConfirmDialog2(MainActivity.instance.getString(R.string.dialog_save_file_title),
                                    MainActivity.instance.getString(R.string.dialog_file_copy_exists_desc).replace("#1#", file.getName())) {

                                @Override
                                public void onClose() {

                                    // Upon closing the dialog, read the user's answer
                                    String overwrite = getValue().trim();

                                    // Only the answer "true", in any case, overwrites; anything
                                    // else keeps the existing file.
                                    if (overwrite.length() > 0 && overwrite.equalsIgnoreCase("true")) {

                                        // Confirmed that the file may be overwritten
                                        Log.v(getClass().getSimpleName(), "Will overwrite ");
                                        saveToDownloads(file);
                                    }
                                }
                            };

                            // Display dialog to confirm overwrite
                            AppManager.showDialog(panel, confirmDialog);

                        } else {

                            // Write content to target file
                            saveToDownloads(file);
                        }
                    }
                }
            });

        } else {

            // Overwrite the current file
            File file = new File(getContent());
            saveToDownloads(file);
        }
    }

    public void showFile(String filename, String content) {

        // Set content
        textArea.setText(content);

        // After setText, whose text watcher enables Save and adds a snapshot
        saveButton.setEnabled(false);
        undoHistory.clear();
        undoHistory.add(content);

        // Update title
        titleView.setText(title + " - " + filename);
    }

    /**
     * Returns false and changes nothing when the file is missing. A file that exists but cannot be
     * read still opens, showing an empty text.
     */
    @Override
    public boolean canOpenFile(File file) {
        boolean opened = false;

        // Check whether the file exists
        if (file.exists()) {

            // Write content to text area
            String content = readTextFile(file);
            textArea.setText(content);

            // Set current file or null if unnamed
            super.setContent(file.getAbsolutePath());
            titleView.setText(title + " - " + file.getName());
            // Must follow setText: the text watcher fires on setText, adds a snapshot and enables
            // Save, so clearing afterwards marks the fresh file as unchanged.
            saveButton.setEnabled(false);
            undoHistory.clear();
            undoHistory.add(content);
            opened = true;
        }

        return opened;
    }

    @Override
    public void buildContentArea(int index) {

        // Define row layout
        LinearLayout controls = new LinearLayout(MainActivity.instance);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.FILL_HORIZONTAL);
        // Setting a listener, even an empty one, makes the row clickable, so taps between the
        // buttons are consumed by the row.
        controls.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        newButton = new ThemedButton(MainActivity.instance);
        newButton.setText(R.string.icon_new_file);
        controls.addView(newButton);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newFile();
            }
        });

        openButton = new ThemedButton(MainActivity.instance);
        openButton.setText(R.string.icon_open);
        controls.addView(openButton);
        openButton.setEnabled(true);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile();
            }
        });

        saveButton = new ThemedButton(MainActivity.instance);
        saveButton.setText(R.string.icon_save);
        controls.addView(saveButton);
        // Save stays disabled until the first text change.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        saveAsButton = new ThemedButton(MainActivity.instance);
        saveAsButton.setText(R.string.icon_save_as);
        controls.addView(saveAsButton);
        saveAsButton.setEnabled(false);

        // Configure row layout, keeping max. available width
        GridLayout.LayoutParams rowParams = new GridLayout.LayoutParams();
        rowParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
        rowParams.width = GridLayout.LayoutParams.MATCH_PARENT;
        rowParams.setGravity(Gravity.FILL_HORIZONTAL);

        // Add row to window
        addView(controls, index, rowParams);
    }

    /**
     * setContent(null) only sets the title and path, so it can run before textArea exists.
     */
    @Override
    public void buildSpacer(int index) {

        // Mark the document as unnamed
        setContent(null);

        // Define text area
        textArea = new LineNumberEditText(MainActivity.instance) {

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                return super.onKeyDown(keyCode, event);
            }

            // Keeps the line/column display in step with the caret.
            @Override
            protected void onSelectionChanged(int selStart, int selEnd) {
                updateStatusBar();
            }

        };

        textArea.setSingleLine(false);
        textArea.setScrollContainer(true);
        textArea.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing to do
            }

            // Every change, including programmatic setText, appends a full copy of the text and
            // enables Save.
            @Override
            public void afterTextChanged(Editable s) {

                // Add text to undo history
                undoHistory.add(s.toString());
                saveButton.setEnabled(true);

                // Limit the size of the undo history
                if (undoHistory.size() > undoLimit) {
                    // Removes the head, i.e. the oldest snapshot.
                    undoHistory.poll();
                }
            }
        });

        // Configure layout, keeping max. available width
        textParams = new GridLayout.LayoutParams();
        textParams.setMargins(1, 0, 1, 0);
        textParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);

        // Stretch requested, equal dimensions cut off
        textParams.height = 0;
        textParams.width = 0;

        // Add row to grid layout
        addView(textArea, index, textParams);
    }

    /**
     * A history holding more than its starting text counts as unsaved changes. "true" saves and
     * closes, "false" closes without saving, and any other answer keeps the window open.
     */
    @Override
    public void close() {
        Log.d(getClass().getSimpleName(), "onClose(): Will close " + title);

        // Display optional save dialog in case the document has been changed
        if (undoHistory.size() > 1) {

            // Open the save to file dialog
            final EditorPanel panel = this;
            AppManager.showDialog(this, new ConfirmDialog2(MainActivity.instance.getString(R.string.dialog_file_save_changes_title),
                    MainActivity.instance.getString(R.string.dialog_file_save_changes_desc).replace("#1#",
                            content == null ? MainActivity.instance.getString(R.string.editor_unnamed) : content)) {

                @Override
                public void onClose() {

                    // Upon closing the dialog, read the user's answer
                    String confirmed = getValue().trim();

                    if (confirmed.length() > 0 && (confirmed.equalsIgnoreCase("true") || confirmed.equalsIgnoreCase("false"))) {

                        if (confirmed.equalsIgnoreCase("true")) {

                            // Confirmed that the file should be saved
                            Log.v(getClass().getSimpleName(), "Will save file");
                            save();
                        }

                        // Close the active application
                        AppManager.closeApp(panel);
                    }
                }
            });

        } else {
            AppManager.closeApp(this);
        }
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public List<String> getSupportedFiletypes() {
        return textExtensions;
    }

    /**
     * Ctrl+S calls saveFile directly, so the undo history and the Save button state are left as
     * they are. Ctrl+O is consumed without any action. Keys without Ctrl fall through to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Flag this message as handled
        boolean handled = true;
        Log.d(getClass().getSimpleName(), "onKeyDown(): " + event.getDisplayLabel() + " " + event.getEventTime());

        // Check for context modifiers
        if (keyCode == KeyEvent.KEYCODE_N) {
            if (event.isCtrlPressed()) {
                // Open a new editor
                AppManager.openApp(EditorPanel.class);
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_S) {

            if (event.isCtrlPressed()) {
                saveFile();
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_O) {

            if (event.isCtrlPressed()) {
                return handled;
            }
        } else if (keyCode == KeyEvent.KEYCODE_Z) {

            if (event.isCtrlPressed()) {
                undo();
                return handled;
            }
        }

        // Unknown key code
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * The newest snapshot is the current text, so it is dropped and the one before it restored.
     * The caret goes back to its previous start offset, or to the end of a shorter text.
     */
    public void undo() {

        if (undoHistory.size() > 1) {
            int selection = textArea.getSelectionStart();
            undoHistory.removeLast();
            textArea.setText(undoHistory.removeLast());
            textArea.setSelection(Math.min(selection, textArea.length()));
        }
    }

    public void save() {

        // The two literals differ, so this branch is never taken and the not-licensed dialog is
        // always shown.
        if ("de.calrimex.leena".equals("de.calrimex.leena.prof")) {

            // Document has been saved, clear undo history
            undoHistory.clear();
            undoHistory.add(textArea.getText().toString());
            saveFile();
            saveButton.setEnabled(false);

        } else {

            // User has not issued a valid license to enable this feature
            AppManager.showDialog(this, new ConfirmDialog(MainActivity.instance.getString(R.string.dialog_not_licensed_title),
                    MainActivity.instance.getString(R.string.dialog_not_licensed_desc)));
        }
    }

    /**
     * Uses the same prompt rules as close. The reset clears the history after setText, because
     * setText itself adds a snapshot.
     */
    public void newFile() {

        // Display optional save dialog in case the document has been changed
        if (undoHistory.size() > 1) {

            // Open the save to file dialog
            AppManager.showDialog(this, new ConfirmDialog2(MainActivity.instance.getString(R.string.dialog_file_save_changes_title),
                    MainActivity.instance.getString(R.string.dialog_file_save_changes_desc).replace("#1#",
                            content == null ? MainActivity.instance.getString(R.string.editor_unnamed) : content)) {

                @Override
                public void onClose() {

                    // Upon closing the dialog, read the user's answer
                    String confirmed = getValue().trim();

                    if (confirmed.length() > 0 && (confirmed.equalsIgnoreCase("true") || confirmed.equalsIgnoreCase("false"))) {

                        if (confirmed.equalsIgnoreCase("true")) {

                            // Confirmed that the file should be saved
                            Log.v(getClass().getSimpleName(), "Will save file");
                            save();
                        }

                        // Reset objects
                        textArea.setText("");
                        undoHistory.clear();
                        undoHistory.add("");
                        saveButton.setEnabled(false);
                        EditorPanel.this.setContent(null);
                    }
                }
            });

        } else {

            // Reset objects
            textArea.setText("");
            undoHistory.clear();
            undoHistory.add("");
            saveButton.setEnabled(false);
            setContent(null);
        }
    }

    /**
     * null marks the document unnamed, with a title like "Editor - (" + unnamed text + ")". Any
     * other path is loaded through canOpenFile; a path that does not exist leaves everything
     * unchanged.
     */
    @Override
    public void setContent(String path) {

        if (path == null) {
            titleView.setText(title + " - (" + MainActivity.instance.getString(R.string.editor_unnamed) + ")");
            super.setContent(null);

        } else {
            canOpenFile(new File(path));
        }
    }

    /**
     * Requires the toolbar and text area to have been built, otherwise this throws.
     */
    @Override
    public void setScaleFactor(float newScaleFactor) {
        super.setScaleFactor(newScaleFactor);

        newButton.setScaleFactor(newScaleFactor);
        openButton.setScaleFactor(newScaleFactor);
        saveButton.setScaleFactor(newScaleFactor);
        saveAsButton.setScaleFactor(newScaleFactor);
        textArea.setScaleFactor(newScaleFactor);
    }

    protected void updateStatusBar() {

        // textArea is still null while the EditText constructor reports its first selection, and
        // getLayout is null before the first layout pass.
        if (textArea != null && textArea.getLayout() != null) {
            int line = textArea.getLayout().getLineForOffset(textArea.getSelectionStart());
            int start = textArea.getSelectionStart() - textArea.getLayout().getLineStart(line);

            statusLabel.setText(MainActivity.instance.getString(R.string.editor_statusbar).replace("#1#", "" + (line + 1)).replace("#2#", "" + (start + 1)));
        }
    }
}
