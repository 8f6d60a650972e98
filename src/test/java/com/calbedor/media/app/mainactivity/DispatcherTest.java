/*
 * Exercises Dispatcher, which turns a link plus a numeric or enum type into a screen to open or an
 * item to play. Types that open a screen are checked at once by reading the next started activity.
 * Music and radio types are looked up on the stub server first, so the test polls for the play
 * intent sent to the music service and records the loading listener's start and stop calls in
 * order.
 */
package com.calbedor.media.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

	/**
	 * Base of every link the stub content server answers for.
	 */
	private static final String H = "http://m.media-portal.example/";

	private Activity host;
	private ShadowApplication app;
	/**
	 * Collects listener calls in order, so the final string shows whether each lookup was
	 * bracketed by one start and one stop.
	 */
	private final StringBuilder loading = new StringBuilder();

	private final Dispatcher.OnLoadingListener listener = new Dispatcher.OnLoadingListener() {
		@Override
		public void startLoading() {
			loading.append("start ");
		}

		@Override
		public void stopLoading() {
			loading.append("stop ");
		}
	};

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		app = shadowOf(host.getApplication());
	}

	/**
	 * Dispatches and returns the activity it started at once, or null when none was started.
	 */
	private Intent dispatch(String link, int type, String title) {
		new Dispatcher(host, link, type, title, listener).dispatch();
		return app.getNextStartedActivity();
	}

	/** Plays a type that is looked up first, and returns the item handed to the music service. */
	private AudioItem2 play(String link, DispatcherType type) throws InterruptedException {
		// Empties the queue of started services, so only intents from this dispatch are examined;
		// the loop body is empty because the call itself consumes an entry.
		while (app.getNextStartedService() != null) {
		}
		new Dispatcher(host, link, type, "t", listener).dispatch();
		// Up to 200 tries 25 ms apart. Other started services are skipped and only a play action
		// is taken; the method returns null on timeout.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = app.getNextStartedService();
			if (service != null && MusicService2.ACTION_PLAY.equals(service.getAction())) {
				return (AudioItem2) service.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void eachTypeOpensItsScreenOrPlays() throws Exception {
		Intent ad = dispatch(H + "index/ad/guide.html", 10, "Programme guide");
		assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(H + "index/ad/guide.html", ad.getStringExtra("url"));
		assertEquals("Programme guide", ad.getStringExtra("title"));

		// Types 0, 1 and 7 all lead to the TV detail screen, with the link passed on unchanged as
		// url.
		for (int tv : new int[] { 0, 1, 7 }) {
			Intent i = dispatch(H + "tv/detail/snow_lion.json", tv, "x");
			assertEquals(TvPlaysDetailActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(H + "tv/detail/snow_lion.json", i.getStringExtra("url"));
		}

		Intent pic = dispatch(H + "album.json", 6, "x");
		assertEquals(CircleViewFlowExample.class.getName(), pic.getComponent().getClassName());
		// This screen reads its link from the extras bundle under its own key rather than "url".
		assertEquals(H + "album.json", pic.getExtras().getString("mMainOther_URL"));

		Intent album = dispatch(H + "music/album.json", 8, "Folk songs");
		assertEquals(MusicMyPlayListActivity_2.class.getName(), album.getComponent().getClassName());
		// Type 8 passes a fixed songTypeNo of 2 and the title as topTitle.
		assertEquals(2, album.getIntExtra("songTypeNo", 0));
		assertEquals("Folk songs", album.getStringExtra("topTitle"));

		AudioItem2 song = play(H + "index/audio/song_1.json", DispatcherType.MUSIC);
		assertEquals(AudioItem2.Type.Music, song.getType());
		assertEquals("Morning in Lhasa", song.getSongName());
		assertEquals("Tsering Dolma", song.getSingerName());
		AudioItem2 live = play(H + "index/audio/live_1.json", DispatcherType.RADIO_ZB);
		assertEquals(AudioItem2.Type.RadioLive, live.getType());
		assertEquals("FM 93.3", live.getSingerName());
		// Two lookups, each marked by exactly one start and then one stop.
		assertEquals("start stop start stop ", loading.toString());

		// an unknown type starts nothing and says there is no content
		assertNull(dispatch(H + "x", 42, "x"));
		// Compared with the resource string, so the check holds whatever the device language.
		assertEquals(host.getString(R.string.pic_detail_des_nodata), ShadowToast.getTextOfLatestToast());
	}
}
