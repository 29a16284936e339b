/*
 * Shows PDF files through the pdf.js viewer page bundled in the app's assets, inside the WebView
 * that WebViewer builds. canOpenFile and setContent both go through openUrl, which records the
 * path as content and loads the viewer with that path as its file parameter. init turns on the
 * WebView settings the viewer page needs. It also applies the TEXTSIZE_SCALING preference to the
 * font size and the zoom.
 */
package de.calrimex.leena.browser;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.MainActivity;
import de.calrimex.leena.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PdfViewer extends WebViewer  
{
	public static Drawable icon = AppManager.pdfIcon;
	public static String title = "PDF Viewer";
		
	public static List<String> supportedTypes = Arrays.asList("PDF");
	
	public PdfViewer(){
		// "leena.pdf" is passed to WebViewer as the name of this window's preferences.
		super("leena.pdf");
	}

	private boolean openUrl(String url){		
		content = url;

		// Uri.encode escapes the whole path, slashes included, so "/sdcard/a b.pdf" becomes
		// "%2Fsdcard%2Fa%20b.pdf" and stays a single query value.
		String fileParam = Uri.encode(content);			
		webView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file="+fileParam);

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						
		// Reapplies the zero-size FILL layout so the WebView fills its cell after the new page is
		// set.
		onGeometryChanged();
		return true;  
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
	public String getContent() {
		return content;
	}

	@Override
	public List<String> getSupportedFiletypes() {
		return supportedTypes;
	}

	@Override	
	public boolean canOpenFile(File file){
		Log.v(getClass().getSimpleName(),"openFile(): Open file "+file.getAbsolutePath());
		if (!file.exists()){
			return false;
		} else {
			titleView.setText(title + " - " + file.getName());
			return openUrl(file.getAbsolutePath());
		}			
	}
	
	@Override	
	public void init(){		
		super.init();
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// These let the viewer page, itself loaded from a file URL, read the local PDF path it is
		// given.
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setDefaultFontSize((int) (getContext().getResources().getDimension(R.dimen.leena_text_font_size) * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		// The initial scale is a percentage, so a scaling of 1.5 gives 150.
		webView.setInitialScale((int) (100 * MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling)));
		Log.v(getClass().getSimpleName(),"openFile(): Open with scale "+MainActivity.prefs.getFloat("TEXTSIZE_SCALING", MainActivity.defaultTextScaling));		
	}	
	
	@Override	
	public void setContent(String contentUrl){
		openUrl(contentUrl);
	}

	@Override
	public Drawable getIcon() {
		// Always returns the PDF icon and skips WebViewer's preference-based lookup.
		return AppManager.pdfIcon;
	}
	
	@Override
	public void setScaleFactor(float scaleFactor){
		super.setScaleFactor(scaleFactor);		
		// A scale factor of 1.25 becomes an initial scale of 125 percent.
		webView.setInitialScale((int) (100 * scaleFactor));
	}
}
