/*
 * Opens and closes a full-screen app drawer that sits over the launcher's root window. refresh()
 * flips the static appDrawerShown flag through setAppDrawerShown(), which either builds fresh
 * views or tears down the current ones. All state is static: appsLayout and closeButton point to
 * the views of the drawer that is open now, and tabSelector is shared with the grid's change
 * listener. Each opening builds a new close button, a segmented tab row and a scrolling
 * ItemGridView, then fills the grid with the app list for the chosen tab.
 */
package de.calrimex.leena.actions;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.calrimex.leena.AbstractRefresher;
import de.calrimex.leena.AppManager;
import de.calrimex.leena.AppManager.AppType;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;
import de.calrimex.leena.listener.ViewCallbacks;
import de.calrimex.leena.widget.ItemGridView;
import de.calrimex.leena.widget.SegmentedSelector;
import de.calrimex.leena.widget.ThemedButton;

public class AppDrawer extends AbstractRefresher {
	public static Drawable icon=AppManager.paperPlaneIcon;
	public static String title="Show Apps";
	/**
	 * True while a drawer built by buildAppDrawer() is attached; the drag listener checks it so
	 * only the first drag event to reach the grid closes the drawer.
	 */
	public static boolean appDrawerShown=false;
	
	/**
	 * Replaced by a newly built layout on each opening and set to null on closing.
	 */
	public static LinearLayout appsLayout=new LinearLayout(MainActivity.instance);
	private static ThemedButton toolButton=null;		
	private static ThemedButton closeButton=null;
	
	private String tag = this.getClass().getSimpleName();
	private static SegmentedSelector tabSelector=null;
	
	@Override
	public void refresh() {
		// Each call toggles the drawer, so the same action both opens and closes it.
		setAppDrawerShown(!appDrawerShown);
	}

	/**
	 * Opening dims the wallpaper, hides the status bar and builds the views. Closing does the
	 * reverse and drops the static view references, so the next opening starts from new views.
	 */
	public static void setAppDrawerShown(boolean shown) {
		if(shown) {
			// The dark dim pairs with the default light status bar font (pref false), and the
			// light dim pairs with dark font.
			if(!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT",false)) {
				MainActivity.wallpaperView.setColorFilter(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_workingarea_dim_dark));
        	} else {
        		MainActivity.wallpaperView.setColorFilter(ContextCompat.getColor(MainActivity.instance, R.color.leena_window_workingarea_dim_light)); 
        	}
			AppManager.setStatusBarHidden(true);
			
			// The drawer is built before the flag is set, so the drag listener added during the
			// build only sees true once the drawer exists.
			buildAppDrawer();
			appDrawerShown=true;		
		} else {
			AppManager.setStatusBarHidden(false);

			appDrawerShown=false;
			// The views are hidden at once so the drawer vanishes within the current event, even
			// though the actual removal is posted.
			appsLayout.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
			// Removed once the current event is done: a drag that closes the drawer is still
			// being handed through its grid.
			final View oldLayout = appsLayout, oldCloseButton = closeButton;
			MainActivity.rootWindow.post(new Runnable() {
				@Override
				public void run() {
					MainActivity.rootWindow.removeView(oldLayout);
					MainActivity.rootWindow.removeView(oldCloseButton);
				}
			});
			// The views were captured in locals above because these fields are cleared before the
			// posted runnable runs.
			appsLayout=null;
			closeButton=null;
		}
	}	
	
	/**
	 * Adds the close button to the root window first, then builds appsLayout as a vertical stack
	 * of the tab row over a ScrollView that holds the grid. Once that stack is attached, it fills
	 * the grid with all apps.
	 */
	private static void buildAppDrawer() {  
		final ItemGridView grid=new ItemGridView(MainActivity.instance);
		
		closeButton=new ThemedButton(MainActivity.instance);
		closeButton.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));
		closeButton.setText(R.string.icon_window_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAppDrawerShown(false);
			}
		});	
				
   		// The button is square, with each side being the button dimension times the text scaling;
   		// for example 48 px × 1.25 gives a 60 × 60 px button at the top right.
   		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)), (int)(MainActivity.instance.getResources().getDimensionPixelSize(R.dimen.leena_button_size)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
   		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);					
   		MainActivity.rootWindow.addView(closeButton,params); 
				
		appsLayout=new LinearLayout(MainActivity.instance);
		appsLayout.setOrientation(LinearLayout.VERTICAL);
		appsLayout.setGravity(Gravity.CENTER);
		
		LinearLayout selectorLayout=new LinearLayout(MainActivity.instance);
		selectorLayout.setOrientation(LinearLayout.HORIZONTAL);


        tabSelector=new SegmentedSelector(MainActivity.instance, 0, MainActivity.instance.getString(R.string.icon_asterisk),MainActivity.instance.getString(R.string.icon_android), MainActivity.instance.getString(R.string.icon_leena_app)); 
        tabSelector.setScaleFactor(MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)*1.25f);
        tabSelector.setChangeListener(new ViewCallbacks() {
			@Override
			public void onViewIndexChanged(View view, int value) {
                int textColor;
                if(!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT",false)) {
					textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground);
					
	    		} else {
	    			textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark); 
	    		}
			
	    		
				if(tabSelector.getValue()==0) {
					grid.populate(AppManager.listAppsByType(AppType.TYPE_ALL), textColor, true);
				} else if(tabSelector.getValue()==1) {
					grid.populate(AppManager.listAppsByType(AppType.TYPE_ANDROID), textColor, true);
				} else if(tabSelector.getValue()==2) {
					grid.populate(AppManager.listAppsByType(AppType.TYPE_LEENA), textColor, true);
				}
         	}  
        });
        selectorLayout.addView(tabSelector);

    	
		int textColor;
        if(!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT",false)) {
			tabSelector.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground));
			closeButton.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground));
    		
    	} else {
    		tabSelector.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark));
			closeButton.setTextColor(ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark));  
		}
    	
        // The tab row only takes its natural size, and the scroll view below takes the rest of the
        // height.
        appsLayout.addView(selectorLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);    
        // The column count is the screen width divided by the scaled tile size, with the tile size
        // cut to an int first; for example 1080 px / (int)(120 × 1.5 = 180) gives 6 columns.
        grid.setNumColumns(metrics.widthPixels/(int)(MainActivity.instance.getResources().getDimension(R.dimen.leena_item_tile_size)*MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
        
        if(!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT",false)) {
			textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground);
    		
    	} else {
    		textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark);
		}
        
        // Any drag that reaches the grid closes the drawer, so a dragged app icon drops onto the
        // screen below. Returning false declines the drag for this view.
        grid.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				
				if(appDrawerShown) { 
					AppDrawer.setAppDrawerShown(false);
				}
				return false;
			}
		});
        
        Log.d(AppDrawer.class.getSimpleName(), "Added "+grid.getCount()+" apps items to gridview");
        
        ViewGroup.LayoutParams params2=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scrollView=new ScrollView(MainActivity.instance);
        // Fill-viewport stretches the grid to the visible height even when it holds only a few
        // apps.
        scrollView.setFillViewport(true);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setFadingEdgeLength(100);	
        scrollView.addView(grid);
        appsLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	RelativeLayout.LayoutParams drawerParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        drawerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The drawer fills the space between the status bar and the launcher bar, which are found
        // by their ids.
        drawerParams.addRule(RelativeLayout.BELOW, R.id.appStatusBar);
        drawerParams.addRule(RelativeLayout.ABOVE, R.id.appLauncherBar);
        MainActivity.rootWindow.addView(appsLayout, drawerParams); 
        
        if(!MainActivity.prefs.getBoolean("STATUSBAR_DARK_FONT",false)) {
			textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground);
    		
    	} else {
    		textColor=ContextCompat.getColor(MainActivity.instance, R.color.leena_statusbar_foreground_dark);
		}
        
        // The first fill always shows every app, the same list as tab 0.
        grid.populate(AppManager.listAppsByType(AppType.TYPE_ALL), textColor, true);

        Log.d(AppDrawer.class.getSimpleName(), "Added "+grid.getCount()+" apps items to gridview");
        
	}
	
}
