/*
 * Builds a file or folder picker as a one-column grid whose rows, in the order they are added, are
 * a title bar with a close button, a breadcrumb bar, a scrolling item list, an optional file-name
 * field and a confirm button. refreshList is the only place the listing changes: the constructor,
 * breadcrumb taps and double-tapped entries all go through it, and it moves the breadcrumb before
 * it replaces the list adapter. The mode number sets the button label, whether a name field exists
 * and whether breadcrumb taps reload the list. Confirming turns the selection, or the breadcrumb
 * folder plus the typed name, into the dialog value and hides the dialog.
 */
package de.calrimex.leena.dialog;

import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.widget.BreadcrumbBar;
import de.calrimex.leena.widget.CommandEditText;
import de.calrimex.leena.widget.ItemListView;
import de.calrimex.leena.widget.ThemedButton;
import de.calrimex.leena.listener.DoubleTapItemClickListener;
import de.calrimex.leena.filter.ExtensionFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooserDialog extends DialogBase {
	/**
	 * Created only in modes 3 to 6 and null in every other mode; the confirm handler reads it
	 * outside modes 1 and 2.
	 */
	CommandEditText fileName;
	/**
	 * Holds the folder being shown; refreshList sets it, and in modes 3 to 6 the confirm handler
	 * builds the result path from it.
	 */
	BreadcrumbBar breadcrumbBar;
	/**
	 * Its adapter is swapped for a new SelectableFileAdapter on each refresh, and the confirm
	 * handler reads the selection through that adapter.
	 */
	ItemListView fileList;

	/**
	 * Opens the public Downloads directory in mode 1 with directoriesOnly set, so only directories
	 * are listed and only one entry can be chosen.
	 */
	public FileChooserDialog() {
		this(MainActivity.instance.getString(R.string.dialog_filechooser_title), Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				true, true, false, 1);
	}

	public FileChooserDialog(String title, File dir, boolean directoriesOnly, boolean listAll,
			boolean multiSelect, int mode) {
		// The file name and extension list both go on as null; a null name makes the constructor
		// fall back to the default name below.
		this(title, dir, directoriesOnly, listAll, multiSelect, mode, null, null);
	}

	/**
	 * directoriesOnly lists only directories. Otherwise listAll lists every entry. With both false
	 * the list stays empty. With multiSelect set, several rows can be checked.
	 */
	public FileChooserDialog(String title, File dir, boolean directoriesOnly,
			boolean listAll, boolean multiSelect, int mode, String filename, String[] acceptedExtensions) {
		// DialogBase builds the view with MainActivity.instance as its context, so the activity
		// instance must be set before any chooser is made.
		super();

		// Inside the anonymous listeners below, this refers to the listener, so this alias is what
		// they hand to AppManager.hideDialog.
		final DialogBase dialog = this;

		setColumnCount(1);

		// Setting any listener makes the grid clickable, so taps on its empty areas end here and
		// go no further.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consume event
			}
		});

		LinearLayout titleLayout = new LinearLayout(MainActivity.instance);

		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setHorizontalGravity(Gravity.LEFT);

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();

		params.width = GridLayout.LayoutParams.MATCH_PARENT;
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;
		params.setGravity(Gravity.FILL_HORIZONTAL);

		// Each side gets the default spacing times the TEXTSIZE_SCALING preference, cut to an int;
		// for example 8 px times 1.3 gives 10.4, stored as 10.
		titleLayout.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		TextView titleView = new TextView(MainActivity.instance);

		titleView.setText(title);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
		titleView.setTextSize(
				MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
				MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		titleView.setGravity(Gravity.LEFT);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		titleView.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
					MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		titleLayout.addView(titleView);

		Space spc = new Space(MainActivity.instance);
        LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        // With weight 1 the empty space takes all leftover width in the title row, which pushes
        // the close button to the right edge.
        sparams.weight = 1.0f;
        sparams.gravity = Gravity.FILL_HORIZONTAL;
        titleLayout.addView(spc, sparams);

		ThemedButton close = new ThemedButton(MainActivity.instance);

		close.setText(R.string.icon_window_close);
		close.setGravity(Gravity.CENTER);
		close.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the value before hiding matches the ESC path in DialogBase.onKeyDown,
				// so both ways of closing leave a null value.
				setValue(null);
				AppManager.hideDialog(dialog);
			}
		});

		titleLayout.addView(close);

		addView(titleLayout, params);

		LinearLayout locationLayout = new LinearLayout(MainActivity.instance);

		locationLayout.setOrientation(LinearLayout.HORIZONTAL);
		locationLayout.setHorizontalGravity(Gravity.LEFT);

		GridLayout.LayoutParams locationLayoutParams = new GridLayout.LayoutParams();

		locationLayoutParams.width = GridLayout.LayoutParams.MATCH_PARENT;
		locationLayoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
		locationLayoutParams.setGravity(Gravity.FILL_HORIZONTAL);

		locationLayout.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		TextView locationLabel = new TextView(MainActivity.instance);

		locationLabel.setText(MainActivity.instance.getString(R.string.dialog_filechooser_location_label));
		locationLabel.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
		locationLabel.setTextSize(
				MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
				MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		locationLabel.setGravity(Gravity.LEFT);
		locationLabel.setSingleLine(true);
		locationLabel.setEllipsize(TextUtils.TruncateAt.END);

		locationLabel.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		LinearLayout.LayoutParams locationLabelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		locationLayout.addView(locationLabel, locationLabelParams);

		TextView locationName = new TextView(MainActivity.instance);
		String path = MainActivity.instance.getString(R.string.permissions_insufficuent);

		try {
			path = dir.getCanonicalPath();
		} catch (IOException e) {
			// Swallow exception, so path stays the insufficient permissions message
		}

		locationName.setText(path);
		locationName.setTextColor(MainActivity.instance.getResources().getColor(R.color.leena_window_title));
		locationName.setTextSize(
				MainActivity.instance.getResources().getDimension(R.dimen.leena_text_font_size) *
				MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));

		locationName.setGravity(Gravity.LEFT);
		locationName.setSingleLine(true);
		locationName.setEllipsize(TextUtils.TruncateAt.END);

		locationName.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		LinearLayout.LayoutParams locationNameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		locationNameParams.weight = 1.0f;
		locationNameParams.gravity = Gravity.FILL_HORIZONTAL;
		locationLayout.addView(locationName, locationNameParams);

		breadcrumbBar = new BreadcrumbBar(MainActivity.instance, dir) {
			@Override
			public void navigateTo(File dir) {
				// In modes 5 and 6 a breadcrumb tap does not reload the list. In the other modes
				// it reuses the flags and extensions given to the constructor.
				if ((mode != 5) && (mode != 6)) {
					FileChooserDialog.this.refreshList(dir, directoriesOnly, listAll, acceptedExtensions);
				}
			}
		};
		addView(breadcrumbBar);

		String[] data = { "Test1", "Test1", "Test3" };

		fileList = new ItemListView(MainActivity.instance, false, false);
		fileList.setPadding(
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
					(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
							MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
					);

		fileList.setScrollContainer(false);

		// Multiple choice lets several rows stay checked, while single choice unchecks the
		// previous row when a new one is picked.
		if (multiSelect) {
			fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			fileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		// A double-tapped entry reaches openItem, and refreshing there keeps the constructor's
		// flags and extensions, so the filtering stays the same while browsing.
		fileList.setOnItemClickListener(new DoubleTapItemClickListener() {
			@Override
			public void openItem(FileEntry item) {
				// Only a folder is entered; a file keeps the breadcrumb on its folder.
				if (item.kind == 2)
					FileChooserDialog.this.refreshList(
							new File(item.path), directoriesOnly, listAll, acceptedExtensions);
			}
		});

		GridLayout.LayoutParams fileListScrollParams = new GridLayout.LayoutParams();

		fileListScrollParams.width = GridLayout.LayoutParams.MATCH_PARENT;
		// Fill-vertical lets the scroll area take the grid row's height, and clip-vertical trims
		// it rather than letting it overflow the row.
		fileListScrollParams.setGravity(Gravity.FILL_VERTICAL | Gravity.CLIP_VERTICAL);

		final ScrollView fileListScroll = new ScrollView(MainActivity.instance) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			  int heightMode = MeasureSpec.AT_MOST;
			  // This reads the dialog's maxHeight field, so the list grows only as tall as set
			  // through setMaxHeight before layout.
			  int height = maxHeight;
			  double heightScale = 0.75;
			  // Three quarters of the dialog's cap becomes an AT_MOST bound; for example a
			  // maxHeight of 800 gives 600, whatever the parent offered.
			  height = (int) (heightScale * height);
			  super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightMode));
			}
		};

		// fillViewport stretches the list to the viewport when it has fewer rows than fit. The
		// scrollbar stays visible without fading.
		fileListScroll.setFillViewport(true);
		fileListScroll.setVerticalScrollBarEnabled(true);
		fileListScroll.setScrollbarFadingEnabled(false);
		// The minimum height of three button sizes keeps a few rows visible however small the cap
		// works out.
		fileListScroll.setMinimumHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size) * 3);
		fileListScroll.addView(fileList);

		addView(fileListScroll, fileListScrollParams);

		// A name is typed only in modes 3 to 6; modes 1 and 2 take their result from the list
		// selection instead.
		if ((mode == 4)
				|| (mode == 3)
				|| (mode == 5)
				|| (mode == 6)) {
			fileName = new CommandEditText(MainActivity.instance);

			if (filename != null) {
				fileName.setText(filename);
			} else {
				// Without a given name the field starts as the unnamed-editor string followed by
				// ".txt".
				fileName.setText(MainActivity.instance.getString(R.string.editor_unnamed) + ".txt");
			}

			fileName.setMinimumHeight(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size));

			GridLayout.LayoutParams fileNameParams = new GridLayout.LayoutParams();

			fileNameParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
			fileNameParams.width = GridLayout.LayoutParams.MATCH_PARENT;
			fileNameParams.setGravity(Gravity.FILL_HORIZONTAL);

			addView(fileName, fileNameParams);
		}

		LinearLayout buttonlayout = new LinearLayout(MainActivity.instance);

		buttonlayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonlayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		GridLayout.LayoutParams buttonLayoutParams = new GridLayout.LayoutParams();

		buttonLayoutParams.width = GridLayout.LayoutParams.MATCH_PARENT;
		buttonLayoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;

		buttonlayout.setPadding(
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)),
				(int) (MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_default_spacing) *
						MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling))
				);

		buttonLayoutParams.setGravity(Gravity.FILL_HORIZONTAL);

		ThemedButton confirmButton = new ThemedButton(MainActivity.instance, false);

		// Modes 1 and 2 get the select label and modes 3 and 4 the save label; for any other mode
		// this code sets no label text.
		if ((mode == 1) || (mode == 2)) {
			confirmButton.setText(R.string.dialog_select);
		} else if ((mode == 3) || (mode == 4)) {
			confirmButton.setText(R.string.dialog_save);
		}

		confirmButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
		confirmButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		confirmButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In modes 1 and 2 the value is the string form of the first selected item. Every
				// other mode joins the breadcrumb folder and the typed name.
				if ((mode == 1) || (mode == 2)) {
					// If nothing is selected, or nothing could be listed, the previous value is kept
					// and the dialog still hides.
					if (fileList.getAdapter() != null && ((SelectableFileAdapter) fileList.getAdapter()).getSelectedCount() > 0) {
						Log.d(FileChooserDialog.class.getSimpleName(), "onClick(): value=" + ((SelectableFileAdapter) fileList.getAdapter()).getFirstSelectedPosition());
						// Prefixing "" turns the adapter item into a String through its toString,
						// and with several rows checked only the first selected one is used.
						FileChooserDialog.this.setValue("" + ((SelectableFileAdapter) fileList.getAdapter())
								.getItem(((SelectableFileAdapter) fileList.getAdapter()).getFirstSelectedPosition()));
					}
				} else {
					Log.d(FileChooserDialog.class.getSimpleName(), "onClick(): value=" + breadcrumbBar.getFile().getAbsolutePath() + File.separator + fileName.getText().toString());
					// For example, a breadcrumb folder of /sdcard/Download and a typed name of
					// notes.txt give /sdcard/Download/notes.txt.
					FileChooserDialog.this.setValue(breadcrumbBar.getFile().getAbsolutePath() + File.separator + fileName.getText().toString());
				}

				// Hiding happens in every mode, including the case in modes 1 and 2 where the
				// value was left unchanged.
				AppManager.hideDialog(dialog);
			}

		});

		// This later setGravity call replaces the one made above, so the label ends up centred.
		confirmButton.setGravity(Gravity.CENTER);
		buttonlayout.addView(confirmButton);

		addView(buttonlayout, buttonLayoutParams);

		// This must come last: refreshList uses breadcrumbBar and fileList, which only exist at this
		// point.
		refreshList(dir, directoriesOnly, listAll, acceptedExtensions);
	}

	/**
	 * Moves the breadcrumb to dir first, then lists the folder and installs a fresh adapter; the
	 * flags and extensions decide which entries appear.
	 */
	public void refreshList(final File dir, final boolean directoriesOnly, final boolean listAll, final String[] acceptedExtensions) {
		breadcrumbBar.setFile(dir);

		// run() is called directly rather than start(), so the body executes on the calling thread
		// before refreshList returns, and that is the thread the Toast and setAdapter calls run
		// on.
		new Thread() {
			@Override
			public void run() {
				Log.d(FileChooserDialog.class.getSimpleName(), "run(): refresh list of files");
				ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

				ExtensionFilter filter = new ExtensionFilter(acceptedExtensions);
				// The ExtensionFilter decides which entries listFiles returns, and listFiles gives
				// null rather than an empty array when the folder cannot be read.
				File[] files = dir.listFiles(filter);

				if (files == null) {
					// the directory could not be read
					Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.permissions_insufficuent), Toast.LENGTH_SHORT).show();
				} else {
					// File.compareTo orders by pathname; on Unix-like systems that comparison is
					// case-sensitive, so "B.txt" sorts before "a.txt".
					Arrays.sort(files);

					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							// directoriesOnly is tested first, so with both flags set only
							// directories are shown.
							if (directoriesOnly) {
								if (files[i].isDirectory()) {
									FileEntry entry = new FileEntry(files[i]);
									entries.add(entry);
								}
							} else if (listAll) {
								FileEntry entry = new FileEntry(files[i]);
								entries.add(entry);
							}
						}
					}

					// Each refresh builds a new adapter from the fresh entries, so any rows
					// checked before navigating are no longer selected.
					fileList.setAdapter(new SelectableFileAdapter(
							MainActivity.instance, R.layout.litem_layout_list,
							entries));
				}
			}
		}.run();
	}

}
