/*
 * Shows installed applications in a floating window, with a column of category buttons on the left
 * and a grid of app tiles on the right. buildSpacer builds both columns and wires each button to
 * reload the grid through setAppList. It then fills the grid with every app. setAppList sorts the
 * list and installs a fresh adapter, so the grid always shows the last category chosen. The column
 * count is set in two places: a layout-change listener derives it from the window width, and
 * setScaleFactor switches to auto-fit with a scaled tile width; whichever runs last wins.
 */
package de.calrimex.leena.browser;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FileEntry;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.SelectableFileAdapter;
import de.calrimex.leena.widget.HomeButtonRow;
import de.calrimex.leena.widget.ItemGridView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListViewer extends FloatingWindow
{	
	/**
	 * Read once when the class is initialised, so it holds whatever AppManager.thumbnailsIcon is
	 * at that moment.
	 */
	public static Drawable icon = AppManager.thumbnailsIcon;
	public static String title = "Applications";
	
	SelectableFileAdapter adapter = null;
	
	HomeButtonRow allAppsButton = null;
	HomeButtonRow androidAppsButton = null;
	HomeButtonRow favoriteButton = null;
	HomeButtonRow nativeAppsButton = null;
	GridView appGrid = null;
	
	@Override
	public void buildSpacer(int number)
	{	
		Log.v(getClass().getSimpleName()," Creating contents");
		
		titleView.setText(title);

		GridLayout contentLayout = new GridLayout(MainActivity.instance);
		// The category list takes the first column and the scroll view holding the grid takes the
		// second.
		contentLayout.setColumnCount(2);
				
		GradientDrawable treeHighlightDrawable = new GradientDrawable();
		treeHighlightDrawable.setColor(Color.TRANSPARENT);
		treeHighlightDrawable.setCornerRadius(5);
        treeHighlightDrawable.setStroke(1, Color.TRANSPARENT);
        
		GradientDrawable treeDrawable = new GradientDrawable();
		treeDrawable.setColor(Color.TRANSPARENT);
		treeDrawable.setStroke(1, Color.LTGRAY);

		LinearLayout categoryLayout = new LinearLayout(MainActivity.instance);
		categoryLayout.setOrientation(LinearLayout.VERTICAL);
		categoryLayout.setPadding(5, 5, 15, 5);
		categoryLayout.setGravity(Gravity.TOP | Gravity.LEFT);
		
        categoryLayout.setBackground(treeDrawable);
		this.allAppsButton = new HomeButtonRow(MainActivity.instance);
		allAppsButton.setText(MainActivity.instance.getResources().getString(R.string.filemanager_favorite_all_apps));
		allAppsButton.setIcon(R.string.icon_asterisk);
		allAppsButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// Every category button follows this pattern: it asks AppManager for one app type
				// and hands the list to setAppList, which replaces the grid's adapter.
				setAppList(AppManager.listAppsByType(AppManager.AppType.TYPE_ALL));
			}
		});
		
		categoryLayout.addView(allAppsButton);
		
		this.nativeAppsButton = new HomeButtonRow(MainActivity.instance);
		nativeAppsButton.setText(MainActivity.instance.getResources().getString(R.string.filemanager_favorite_native_apps));
		nativeAppsButton.setIcon(R.string.icon_leena_app);
		nativeAppsButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				setAppList(AppManager.listAppsByType(AppManager.AppType.TYPE_LEENA));
			}
		});
		categoryLayout.addView(nativeAppsButton);
		
		this.androidAppsButton = new HomeButtonRow(MainActivity.instance);
		androidAppsButton.setText(MainActivity.instance.getResources().getString(R.string.filemanager_favorite_android_apps));
		androidAppsButton.setIcon(R.string.icon_android);
		androidAppsButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				setAppList(AppManager.listAppsByType(AppManager.AppType.TYPE_ANDROID));
			}
		});
		categoryLayout.addView(androidAppsButton);
		
		contentLayout.addView(categoryLayout);
				
		// *** start app drawer
		appGrid = new ItemGridView(MainActivity.instance){
			  // Measuring with AT_MOST and the largest size the mask allows makes the grid report
			  // the full height of all its rows. Writing that height into its layout params makes
			  // the grid as tall as its content, so the surrounding ScrollView does the scrolling
			  // instead of the grid.
			  @Override
			  public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
			    // Set the height based on content height
			    super.onMeasure(widthMeasureSpec,
			      View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST));
			    // Set parent height based on GV height
			    getLayoutParams().height = getMeasuredHeight();
			  }
		};
		
		
		
		// *** on resize
		final GridView grid = appGrid;
		addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
			  @Override
			  public void onLayoutChange(View v, int left, int top, int right, int bottom,
			    int oldLeft, int oldTop, int oldRight, int oldBottom) {
			    // A layout with all four edges at zero is skipped, so a pass made before the
			    // window has a real position does not reset the column count.
			    if( ( left     != 0 ) ||
			        ( top      != 0 ) ||
			        ( right    != 0) ||
			        ( bottom   != 0)    ) {
			      // The width comes from the window's layout params, not its measured width, and
			      // the tile width is the tile dimension times TEXTSIZE_SCALING. For example, a
			      // width of 1000 and a tile width of 200 give 1000/200 - 1 = 4 columns.
			      int width = v.getLayoutParams().width;
			      int item_width = (int) (getResources().getDimension(R.dimen.leena_item_tile_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
			      // One column less than the tiles that fit into the width
			      grid.setNumColumns((width / item_width)-1);
			    }
			  }
		});

		GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		layoutParams.setMargins(0, 0, 1, 0);
		layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
		
		GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
		gridLayoutParams.width = GridLayout.LayoutParams.MATCH_PARENT;
		gridLayoutParams.height = GridLayout.LayoutParams.MATCH_PARENT;		
		gridLayoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
		
		ScrollView sv = new ScrollView(MainActivity.instance.getApplicationContext()){
			@Override
	        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Capping the scroll view's own height at zero stops the tall grid inside it from
				// driving the window's height. The FILL gravity in gridLayoutParams then gives the
				// scroll view the space of its cell.
				super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
			}
			
		};
		sv.setFillViewport(true);
	    sv.addView(grid);		
		
		contentLayout.addView(sv,gridLayoutParams);
		addView(contentLayout,number,layoutParams);

		// The grid starts with all apps, matching the first category button.
		setAppList(AppManager.listAppsByType(AppManager.AppType.TYPE_ALL));
	}
	
	@Override
	public Drawable getIcon()
	{
		return icon;
	}

	/**
	 * Sorts the caller's list in place using String.compareTo on the names. This comparison is
	 * case-sensitive, so "Zebra" sorts before "apple". An empty list gives an empty grid.
	 */
	public void setAppList(List<FileEntry> apps){		
		Collections.sort(apps, new Comparator<FileEntry>() {
		    @Override
		    public int compare(FileEntry app1, FileEntry app2) {
		        return app1.name.compareTo(app2.name);
		    }
		});
		
		Log.d(this.getClass().getSimpleName(),"Found "+apps.size()+" installed apps");

		SelectableFileAdapter gridAdapter = new SelectableFileAdapter(MainActivity.instance, R.layout.litem_layout_grid, apps);
		appGrid.setAdapter(gridAdapter);
	}

	@Override
	public void setScaleFactor(float scale){
		super.setScaleFactor(scale);
		// Relies on buildSpacer having created the buttons and the grid; before that, these
		// references are null.
		androidAppsButton.setScaleFactor(scale);
		nativeAppsButton.setScaleFactor(scale);
		allAppsButton.setScaleFactor(scale);
		// This uses the passed scale, not the TEXTSIZE_SCALING preference. AUTO_FIT fits as many
		// columns of that width as possible and replaces the listener's count until the next
		// layout change.
		appGrid.setColumnWidth((int) (getResources().getDimension(R.dimen.leena_item_tile_size) * scale));
		appGrid.setNumColumns(GridView.AUTO_FIT);
	}
}
