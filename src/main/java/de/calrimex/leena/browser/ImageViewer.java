/*
 * Displays a single image file in a floating window. buildSpacer creates the ImageView.
 * canOpenFile fills it by decoding the file, records the path as content and puts the file name in
 * the title. setContent sends a saved path back through canOpenFile.
 */
package de.calrimex.leena.browser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ImageViewer extends FloatingWindow 
{
	ImageView imageView = null;
	GridLayout.LayoutParams layoutParams = null;
	
	public static Drawable icon = AppManager.galleryIcon;
	public static String title = "Image Viewer";	
	/**
	 * The extensions are listed in upper case.
	 */
	public static List<String> supportedTypes = Arrays.asList("PNG","BMP","TIF","TIFF","JPG","JPEG","GIF");
	
	
	@Override
	public boolean canOpenFile(File file)
	{
		// Any existing file is accepted; false is returned only when the file is missing.
		// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the view
		// without an image. imageView must already exist from buildSpacer.
		if (!file.exists())
		{
			return false;
		}

		Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		imageView.setImageBitmap(myBitmap);
		
		content = file.getAbsolutePath();
		
		titleView.setText(title + " - " + file.getName());
		
		return true;
	}
	
	@Override
	public void buildSpacer(int number)
	{			
		titleView.setText(title);
		
		imageView= new ImageView(MainActivity.instance);
		
		
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				
				
			}
		});
		
		layoutParams = new GridLayout.LayoutParams();
	    layoutParams.setMargins(1, 0, 1, 0);
	    layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
	    // Zero width and height with FILL gravity let GridLayout size the view by its cell rather
	    // than by the bitmap.
	    layoutParams.height = 0;
	    layoutParams.width = 0;
		addView(imageView,number,layoutParams);
	}

	@Override
	public String getContent() 
	{
		return content;
	}
	
	@Override
	public Drawable getIcon()
	{
		return icon;
	}
	
	@Override
	public List<String> getSupportedFiletypes()
	{
		return supportedTypes;
	}
	
	@Override
	public void setContent(String filePath)
	{
		canOpenFile(new File(filePath));
	}
}
