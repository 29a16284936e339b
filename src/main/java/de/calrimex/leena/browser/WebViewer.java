/*
 * Hosts a WebView in a floating window whose page, title and icon come from the window's own
 * preferences ("url", "name", "icon"). buildSpacer creates and configures the WebView, then loads
 * the saved url. Hiding or closing stores the current page in content and swaps in about:blank, so
 * the page stops playing; showing loads content again. Left and right D-pad keys and the Alt keys
 * are passed to MainActivity instead of the page. A progress bar tracks loading.
 */
package de.calrimex.leena.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridLayout;
import android.widget.ProgressBar;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;

public class WebViewer extends FloatingWindow
{
	WebView webView = null;
	/**
	 * Created in buildSpacer. onGeometryChanged mutates this same object, so it must run after
	 * buildSpacer.
	 */
	GridLayout.LayoutParams layoutParams = null;	
	String url = null;
	
	public WebViewer(String prefsName){
		super(prefsName);
	}
		
	@Override
	public void onGeometryChanged()
	{
		layoutParams.height = 0;
		layoutParams.width = 0;
		layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);		
		
		webView.setLayoutParams(layoutParams);
		recomputeViewAttributes(webView);
	}
	
	@Override
	public void buildSpacer(int number) 
	{
		webView = new WebView(MainActivity.instance);
		webView.setBackgroundColor(Color.LTGRAY);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.setWebViewClient(new WebViewClient() {

		    @Override 
		    public boolean shouldOverrideKeyEvent(WebView view,KeyEvent event)
		    {
		        // Variable to hold the return value
		        boolean handled;
		           
		        // Take action based on the key code
		        switch(event.getKeyCode())
		        {
		            // Left
		            case KeyEvent.KEYCODE_DPAD_LEFT:
		            // Right
		            case KeyEvent.KEYCODE_DPAD_RIGHT:
		            // Left Alt
		            case KeyEvent.KEYCODE_ALT_LEFT:
		            // Right Alt
		            case KeyEvent.KEYCODE_ALT_RIGHT:
		                /* When any of the above keys is pressed or released, propagate
		                 * the call to the main activity and let it handle the event.
		                 * Other actions get the default handling.
		                 */
		                // Perform the appropriate action
		                if(event.getAction() == KeyEvent.ACTION_DOWN)
		                {
		                    // Key-down and key-up go to the matching MainActivity handler, and its
		                    // result decides whether the WebView skips the key. Any other action
		                    // for these keys gets the default handling.
		                    handled = MainActivity.instance.onKeyDown(event.getKeyCode(), event);
		                }
		                else if(event.getAction() == KeyEvent.ACTION_UP)
		                {
		                    handled = MainActivity.instance.onKeyUp(event.getKeyCode(), event);
		                }
		                else
		                {
		                    handled = super.shouldOverrideKeyEvent(view,event);
		                }
		                break;
		               
		            default:
		                handled = super.shouldOverrideKeyEvent(view,event);
		        }
		   
		        return handled;
		    }
		});
		
		
		
		
		
		String browserUA = webView.getSettings().getUserAgentString();
		// Removes the tokens "Mobile", "Tablet" and "Android" from the WebView's own user agent
		// and leaves the rest, including the surrounding spaces, in place.
		String desktopUA = browserUA.replace("Mobile", "");		
		desktopUA = desktopUA.replace("Tablet", "");
		desktopUA = desktopUA.replace("Android", "");
		
		// The desktop user agent is the default; the mobile one is kept only when
		// STATUSBAR_MOBILEWEB is true in LEENA_OPTIONS.
		if (!MainActivity.instance.getSharedPreferences("LEENA_OPTIONS", Context.MODE_PRIVATE).getBoolean("STATUSBAR_MOBILEWEB",false))
		{
			//actually DO desktop user agent
			webView.getSettings().setUserAgentString(desktopUA);
		}
		
		webView.setInitialScale(WebViewer.this.initialScale);
			
		Log.v(getClass().getSimpleName()," Initialize with URL = " + preferences.getString("url", "(FAIL)"));
				
		final ProgressBar bar = progressBar;
		
		// Show the loading progress while a page loads
		webView.setWebChromeClient(new WebChromeClient()
		    {
				@Override 
		         public void onProgressChanged(WebView view, int progress) {
		             // The bar is shown only when a load is under way and the bar is hidden, and
		             // it is hidden again at 100. Repeated progress calls therefore just update
		             // the value.
		             if(progress < 100 && bar.getVisibility() == ProgressBar.INVISIBLE){
		                 bar.setVisibility(ProgressBar.VISIBLE);
		             }
		             bar.setProgress(progress);
		             if(progress == 100) {
		                 bar.setVisibility(ProgressBar.INVISIBLE);
		             }
		          }
		    });		
		
		layoutParams = new GridLayout.LayoutParams();
	    layoutParams.setMargins(1, 0, 1, 0);
	    layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
	    
		addView(webView,number,layoutParams);
		webView.loadUrl(preferences.getString("url", ""));
	}	
	
	@Override
	public void close() 
	{		
		// about:blank is what this class loads on hide and close, so it is never saved as content.
		// A null URL also keeps the earlier content.
		if (webView.getUrl() != null && !webView.getUrl().equals("about:blank"))
		{
			content=webView.getUrl();
		}
		
		Log.i(this.getClass().getSimpleName(), "onClose(): Stop audio");
		// Loading about:blank and reloading unloads the page, which stops any audio it was
		// playing.
		webView.loadUrl("about:blank");
		webView.reload();
		
		super.close();
	}
	
	@Override
	public void buildBottomBar(int number) 
	{
		super.buildBottomBar(number);
	}
	
	@Override
	public Drawable getIcon() 
	{
		String iconId = preferences.getString("icon", null);
	
		if (iconId != null)
		{
			// The icon preference holds a drawable resource id as a decimal string. A non-numeric
			// value makes parseInt throw NumberFormatException.
			int rid = Integer.parseInt(iconId);
			icon = MainActivity.instance.getResources().getDrawable(rid);	
		} else
		{
			icon = AppManager.blankIcon;
		}
		return icon;
	}
	
	@Override
	public void onHidden()
	{	
		if (webView.getUrl() != null && !webView.getUrl().equals("about:blank"))
		{
			content=webView.getUrl();
		}
		
		Log.i(this.getClass().getSimpleName(), "onPause(): Unload to stop audio "+content);		
		webView.loadUrl("about:blank");
		webView.reload();
		
		super.onHidden();
	}
	
	
	@Override
	public void onShown()
	{		
		Log.i(this.getClass().getSimpleName(), "onResume(): reload "+content);		
		super.onShown();		
		// Loads the page that onHidden or close saved.
		webView.loadUrl(content);
	}
	
	@Override
	public void init()
	{		
		super.init();
		// The title comes from the "name" preference, or "ERROR" when it is unset.
		titleView.setText(preferences.getString("name", "ERROR"));
	}
}
