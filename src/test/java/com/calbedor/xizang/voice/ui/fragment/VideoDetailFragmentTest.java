/*
 * Tests the video detail screen. Audio is already playing when the screen opens, and the test
 * checks that it gets paused. It then checks the item's title, source, time, article page and
 * video address, along with the favourite, like and share actions. Finally it checks that back
 * from full screen only leaves full screen. setUp starts the content server and marks the audio
 * address as playable. The test starts that audio through the app's media handle before signing in
 * and opening an item of type "5".
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calbedor.xizang.voice.MediaHandleAidl;
import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(PagesRunner.class)
public class VideoDetailFragmentTest {
    /**
     * The same address is passed to both PagesJobs.playable and the media handle, so the prepared
     * audio can actually play.
     */
    private static final String AUDIO = "http://m.media.example/vtibet/media/morning_news.mp3";

    @Before
    public void setUp() {
        PagesJobs.startServer();
        PagesJobs.playable(AUDIO);
    }

    @Test
    public void videoPagePausesTheAudioShowsTheItemAndBackLeavesFullScreenFirst() throws Exception {
        final MediaHandleAidl audio = VtibetApplication.app().getMediaHandleAidl();
        audio.init();
        audio.prepared(AUDIO);
        // Playback starts asynchronously, so the test waits until it is playing; otherwise the
        // pause check below would prove nothing.
        PagesJobs.waitFor(() -> playing(audio));

        PagesJobs.signIn();
        final ContentActivity activity = PagesJobs.open(PagesJobs.item("5", "v1", PagesJobs.BASE + "detail/v1.json", "", ""));
        // Opening the video page must stop the audio that was playing.
        assertFalse(audio.isPlaying());
        // Title, source and time come from the detail JSON, which loads asynchronously, so the
        // test waits for the title first.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.video_title).equals("Winter at Namtso"));
        assertEquals("Source: Xizang Television", PagesJobs.text(activity, R.id.video_source));
        assertEquals("2026-12-11 18:30:00", PagesJobs.text(activity, R.id.video_data));
        assertEquals(PagesJobs.BASE + "article/v1.html", shadowOf((WebView) activity.findViewById(R.id.video_detail_webview)).getLastLoadedUrl());
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) activity.findViewById(R.id.videoplayer);
        // The player is given the video file address taken from the item's detail.
        assertEquals("http://m.media.example/vtibet/media/namtso_winter.mp4", player.url);

        activity.findViewById(R.id.layout_collect).performClick();
        activity.findViewById(R.id.layout_praise).performClick();
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_collect).equals("Favourites 1")
                && PagesJobs.text(activity, R.id.txt_praise).equals("Likes 1"));
        // Besides the count, the favourite icon changes to its selected state.
        assertTrue(activity.findViewById(R.id.image_collect).isSelected());
        activity.findViewById(R.id.layout_share).performClick();
        assertTrue(PagesJobs.shared(activity).contains(PagesJobs.BASE + "article/v1.html"));

        // full screen: the first back only leaves it
        JCVideoPlayerManager.setFirstFloor(player);
        player.currentScreen = JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The first back leaves full screen and clears the first-floor player, but does not finish
        // the activity.
        assertNull(JCVideoPlayerManager.getFirstFloor());
        activity.onBackPressed();
        // With no player in full screen left, the second back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * isPlaying can throw a checked exception, which the waitFor lambda cannot throw, so it is
     * rethrown as an AssertionError that fails the test.
     */
    private static boolean playing(MediaHandleAidl audio) {
        try {
            return audio.isPlaying();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
