/*
 * Floating window that lists one folder's entries, sorted, under a breadcrumb bar. buildSpacer
 * builds the views and starts in the public Downloads folder. Every later move, whether from the
 * bar, a double-tapped folder or setContent, goes through changeDirectory. That method is the only
 * place that swaps the list adapter, bar position, title and content string together, so they
 * always describe the same folder.
 */
package de.calrimex.leena.browser;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.listener.DoubleTapItemClickListener;
import de.calrimex.leena.widget.BreadcrumbBar;
import de.calrimex.leena.widget.ItemListView;
import de.calrimex.leena.widget.ThemedButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder listing under a breadcrumb bar. A double tap changes into a folder or hands a file to
 * AppManager.openFile.
 */
public class FileManager extends FloatingWindow
{
	public static Drawable icon = AppManager.genericFolderIcon;
	public static String title = "File Manager";

	/**
	 * Both views are created in buildSpacer; changeDirectory and setScaleFactor dereference them,
	 * so neither may run before it.
	 */
	BreadcrumbBar breadcrumbBar = null;
	ItemListView fileList = null;

	@Override
	public void buildSpacer(int number)
	{
		titleView.setText(title);

		LinearLayout contentLayout = new LinearLayout(MainActivity.instance);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Rooted at the file system root, so every crumb down to the current folder is offered; a
		// tapped crumb comes back through changeDirectory.
		breadcrumbBar = new BreadcrumbBar(MainActivity.instance, new File(File.separator)) {
			@Override
			public void navigateTo(File dir) {
				changeDirectory(dir);
			}
		};
		contentLayout.addView(breadcrumbBar);

		fileList = new ItemListView(MainActivity.instance, false, false);
		fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		fileList.setOnItemClickListener(new DoubleTapItemClickListener() {
			@Override
			public void openItem(FileEntry item) {
				File file = new File(item.path);
				if (file.isDirectory())
					changeDirectory(file);
				else
					AppManager.openFile(file);
			}
		});
		contentLayout.addView(fileList);

		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
		// number is the grid child index the content takes inside the window.
		addView(contentLayout, number, layoutParams);

		changeDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
	}

	/**
	 * An unreadable folder shows a toast and keeps the current listing. The folder shown is the
	 * window's content, so a recreated window opens it again.
	 */
	public void changeDirectory(File dir)
	{
		// listFiles gives null when dir is not a folder or cannot be read, which is the case
		// handled below.
		File[] files = dir.listFiles();
		if (files == null) {
			Toast.makeText(MainActivity.instance, MainActivity.instance.getString(R.string.permissions_insufficuent), Toast.LENGTH_SHORT).show();
			return;
		}
		// File order compares path names, so on this platform upper case sorts first: Zoo comes
		// before apple.
		Arrays.sort(files);
		ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
		for (File file : files)
			entries.add(new FileEntry(file));
		// A fresh adapter each time, so checked items from the previous folder are not carried
		// over.
		fileList.setAdapter(new SelectableFileAdapter(MainActivity.instance, R.layout.litem_layout_list, entries));
		breadcrumbBar.setFile(dir);
		// For example /storage/emulated/0/Download shows as File Manager - Download.
		titleView.setText(title + " - " + dir.getName());
		content = dir.getAbsolutePath();
	}

	@Override
	public void setContent(String path)
	{
		changeDirectory(new File(path));
	}

	@Override
	public Drawable getIcon()
	{
		return icon;
	}

	@Override
	public void setScaleFactor(float scale)
	{
		super.setScaleFactor(scale);
		// Only ThemedButton crumbs are rescaled; other children of the bar keep their size.
		for (int i = 0; i < breadcrumbBar.getChildCount(); i++)
			if (breadcrumbBar.getChildAt(i) instanceof ThemedButton)
				((ThemedButton) breadcrumbBar.getChildAt(i)).setScaleFactor(scale);
	}
}
