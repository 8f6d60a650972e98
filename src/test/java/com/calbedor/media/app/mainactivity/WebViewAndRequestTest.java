/*
 * Covers two entry screens. WebViewActivity must show the title extra and load the url extra.
 * ReceiveRequestActivity takes a custom-scheme view link: type v opens the video player with a
 * task built from the query, and type a sends a play request to the music service. The activity
 * finishes itself in both cases, and the first request is also seen to leave the app config
 * loaded.
 */
package com.calbedor.media.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewAndRequestTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
	}

	@Test
	public void webViewShowsUrlWithTitle() {
		String url = "http://m.media-portal.example/index/ad/guide.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", url).putExtra("title", "Programme guide");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("Programme guide", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// The shadow records the last URL handed to the web view.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Builds the activity from a view intent whose data is the custom-scheme link with the given
	 * query; the class is set explicitly, so no intent resolution is involved.
	 */
	private ReceiveRequestActivity request(String query) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xizangvoice://play?" + query))
				.setClass(RuntimeEnvironment.getApplication(), ReceiveRequestActivity.class);
		return Robolectric.buildActivity(ReceiveRequestActivity.class, intent).setup().get();
	}

	@Test
	public void viewLinkStartsVideoOrAudio() throws Exception {
		ReceiveRequestActivity video = request("type=v&masid=9103&docid=5401&title=Namtso&isLive=1");
		ShadowApplication app = shadowOf(video.getApplication());
		Intent player = null;
		// The player opens asynchronously, so the loop polls up to 200 times, 25 ms apart, idling
		// the main looper each time.
		for (int i = 0; i < 200 && player == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			player = app.getNextStartedActivity();
			Thread.sleep(25);
		}
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		VideoPlayerTask task = (VideoPlayerTask) player.getSerializableExtra(VideoPlayerActivity.EXTRA_PLAY_TASK);
		assertEquals("Namtso", task.getName());
		// This live video request gives task type 3, and docid comes back parsed as the int 5401.
		assertEquals(3, task.getType());
		assertEquals(5401, task.getDocid());
		assertTrue(video.isFinishing());
		assertTrue(ApplicationConfig.getInstance().hasConfig());

		ReceiveRequestActivity audio = request("type=a&masid=9401&docid=5101&title=Morning");
		AudioItem2 item = null;
		// Drains the service queue and keeps the last play intent; the audio path is read right
		// after the build, with no wait loop.
		for (Intent s; (s = app.getNextStartedService()) != null;) {
			if (MusicService2.ACTION_PLAY.equals(s.getAction())) {
				item = (AudioItem2) s.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
			}
		}
		assertEquals(AudioItem2.Type.Music, item.getType());
		assertEquals("Morning", item.getSongName());
		// Masid stays a string on the audio item.
		assertEquals("9401", item.getMasid());
		assertTrue(audio.isFinishing());
	}
}
