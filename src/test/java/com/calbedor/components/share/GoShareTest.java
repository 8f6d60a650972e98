/*
 * Checks that sharing a title, text and link starts a panel activity whose wrapped intent carries
 * the title as subject and the text plus link as body, and that a toast follows. The app config is
 * loaded from the stub content server first, so the configured values are present when the share
 * is built.
 */
package com.calbedor.components.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: a share hands the title, text and link to the share panel under the configured app key
 * and tells the user when it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class GoShareTest {

	@Test
	public void sharesTitleTextAndLink() throws Exception {
		ContentServer.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous callback set a flag that the wait loop below can
		// read, since a captured local must stay final.
		final boolean[] configured = new boolean[1];
		ApplicationConfig.getInstance().initAppConfig(screen, new Runnable() {
			@Override
			public void run() {
				configured[0] = true;
			}
		});
		// Pumps the main looper up to 100 times, 50 ms apart (about five seconds at most), until
		// the config callback fires; the test carries on even if it never does.
		for (int i = 0; i < 100 && !configured[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		new GoShare(screen, "Song of the highlands", "A folk song from Shigatse.",
				"http://m.media-portal.example/music/highlands.json", null).shareStart();
		// Runs posted main-thread work so the started panel and the toast are recorded before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		Intent panel = shadowOf(screen).getNextStartedActivity();
		// The started intent is the panel itself; the shared content sits in its EXTRA_INTENT
		// extra.
		Intent shared = panel.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Song of the highlands", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("A folk song from Shigatse. http://m.media-portal.example/music/highlands.json",
				shared.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
