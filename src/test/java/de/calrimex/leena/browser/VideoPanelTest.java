/*
 * Opens an empty .mp3 file through AppManager.openFile and checks that the player window's
 * VideoView received the file path and was started, and that the title names the file.
 */
package de.calrimex.leena.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import de.calrimex.leena.AppManager;
import de.calrimex.leena.LauncherTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class VideoPanelTest extends LauncherTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mediaFilePlaysInThePlayer() throws Exception {
        File song = tmp.newFile("song.mp3");

        AppManager.openFile(song);
        idle();

        VideoPanel player = (VideoPanel) AppManager.getTopApp();
        ShadowVideoView video = shadowOf(player.videoView);
        // The shadow records the path and play state without decoding, so an empty file is enough.
        assertEquals(song.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("Player - song.mp3", player.getWindowTitle());
    }
}
