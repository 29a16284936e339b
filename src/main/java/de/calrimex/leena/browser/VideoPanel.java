/*
 * Plays an audio or video file in a floating window through a VideoView with media controls.
 * buildSpacer creates the view and must run before canOpenFile or setContent, which set the path,
 * store it as the window's content and start playback at once.
 */
package de.calrimex.leena.browser;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.FloatingWindow;
import de.calrimex.leena.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoPanel extends FloatingWindow {
    public static Drawable icon = AppManager.filmIcon;
    public static String title = "Player";
    public static List<String> supportedTypes = Arrays.asList(
            "MP3", "MID", "OGG", "WAV",
            "3GP", "MP4", "WEBM");
    VideoView videoView = null;
    GridLayout.LayoutParams layoutParams = null;

    @Override
    public void onGeometryChanged() {
		
    	// Resetting both sizes to zero with FILL gravity on each geometry change makes the grid
    	// stretch the video over the window's new free area.
    	this.layoutParams.height = 0;
		
		this.layoutParams.width = 0;
		
		this.layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
        videoView.setLayoutParams(this.layoutParams);

        recomputeViewAttributes(videoView);
	}
    
    /**
     * Returns true for any path; playback is started right after the path is set.
     */
    @Override
    public boolean canOpenFile(File file) {
        System.out.println(">>>>>>>>>>>>> " +(videoView==null));
        
    	videoView.setVideoPath(file.getPath());
        
        // content keeps the absolute path, while the player gets the path as given.
        this.content = file.getAbsolutePath();
        
        videoView.requestFocus();
        videoView.start();

        titleView.setText(title + " - " + file.getName());

        // Loading was successful
        return true;
    }

    @Override
    public void buildSpacer(int index) {
        titleView.setText(title);
        this.videoView = new VideoView(MainActivity.instance){

			@Override
	        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
			}
        	
        };
        
        
        MediaController mediaController = new MediaController(MainActivity.instance);
        // Anchoring to the video view places the play, pause and seek controls over it.
        mediaController.setAnchorView(this.videoView);
        videoView.setMediaController(mediaController);
        
        this.layoutParams = new GridLayout.LayoutParams();
        this.layoutParams.setMargins(1, 0, 1, 0);
        this.layoutParams.setGravity(Gravity.FILL | Gravity.CLIP_VERTICAL);
        // Zero sizes with FILL gravity let the grid stretch the view to its cell.
        layoutParams.height = 0;
        layoutParams.width = 0;
        
        // Add view to grid layout
        addView(this.videoView, index, layoutParams);
    }
    

    @Override
    public void buildBottomBar(int index) {
    	super.buildBottomBar(index);
    }

    
    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public Drawable getIcon() {
        return VideoPanel.icon;
    }

    @Override
    public List<String> getSupportedFiletypes() {
        return supportedTypes;
    }

    /**
     * path must not be null, since new File(null) throws NullPointerException.
     */
    @Override
    public void setContent(String path) {
        canOpenFile(new File(path));
    }
}
