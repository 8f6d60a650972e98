/*
 * Drives the splash screen against the stub content server with external storage reported as
 * mounted. When online, it checks the top view's shape, that the push service was started, and
 * that home opens and the splash finishes, and then it checks what the stored config and the
 * seeded play list hold. When offline, it checks that a toast shows and that home opens only once
 * the main looper is moved on by the splash's wait.
 */
package com.calbedor.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calbedor.components.push_info.PushService;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Runs before each test: storage must read as mounted and the stub server must be up before
	 * any splash is built.
	 */
	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
	}

	/**
	 * Polls for the next started activity up to 300 times, idling the main looper and then
	 * sleeping 25 ms, so the wait is about 7.5 s plus idle time. Returns null if none appears,
	 * which the caller asserts against.
	 */
	private static Intent waitForStartedActivity(ShadowApplication app) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = app.getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	public void onlineSeedsSongsLoadsConfigAndOpensHome() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		View top = splash.findViewById(R.id.topView);
		// Height must equal width times 750/640 in integer arithmetic; for example, a width of 640
		// needs a height of 750 and a width of 320 needs 375.
		assertEquals(top.getLayoutParams().width * 750 / 640, top.getLayoutParams().height);

		ShadowApplication shadowApp = shadowOf(splash.getApplication());
		boolean pushStarted = false;
		// Drains every started service intent, since push may not be the first or only one; once a
		// match sets the flag, later non-matches cannot clear it.
		for (Intent service; (service = shadowApp.getNextStartedService()) != null;) {
			pushStarted |= PushService.class.getName().equals(service.getComponent().getClassName());
		}
		assertTrue(pushStarted);

		Intent home = waitForStartedActivity(shadowApp);
		assertNotNull(home);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// config keys are stored upper-cased and read case-insensitively
		assertEquals("http://m.media-portal.example/mas", ApplicationConfig.getInstance().getConfigValue("masurl"));
		// The value is the server's poll interval kept as a string, the ten seconds the push test
		// later overrides.
		assertEquals("10", app.getSharedPreferences("application_config", 0).getString("PUSHINTERVALTIME", null));
		// the default play list is seeded once
		StringBuilder songs = new StringBuilder();
		for (AudioItem2 song : PlayListManager2.getInstance().getAll(app)) {
			songs.append(song.getSongName()).append('/').append(song.getSingerName()).append(';');
		}
		assertTrue(songs.toString(), songs.indexOf("Morning in Lhasa/Tsering Dolma;") >= 0);
		assertTrue(songs.toString(), songs.indexOf("Song of the Yak Herders/Dawa;") >= 0);
		// The flag defaults to true when absent, so reading false proves the seeding step stored
		// it.
		assertFalse(app.getSharedPreferences("default_add_songs", 0).getBoolean("flag", true));
	}

	@Test
	public void offlineShowsToastThenHome() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what puts the splash on its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		assertNotNull(ShadowToast.getTextOfLatestToast());
		// the splash and its toast stay up for the wait; home opens once it is over
		assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
		// Moves the looper's clock three seconds on, so the delayed switch to home runs without a
		// real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent home = shadowOf(splash.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
