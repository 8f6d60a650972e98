package com.calbedor.components.push_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.news.ReaderDetailActivity;
import com.calbedor.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/**
 * Job 3: with push on, the service polls the config's notify URLs; a new number in lpt.txt makes
 * it fetch notify.xml and post the first notice, which opens the screen of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void aNewNoticeIsPostedAndOpensItsScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
		Application app = RuntimeEnvironment.getApplication();
		final boolean[] configured = new boolean[1];
		ApplicationConfig.getInstance().initAppConfig(app, new Runnable() {
			@Override
			public void run() {
				configured[0] = true;
			}
		});
		for (int i = 0; i < 100 && !configured[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// The server asks for a poll every ten seconds; a second keeps the test short.
		SharedPreferences.Editor config = app.getSharedPreferences("application_config", Context.MODE_PRIVATE).edit();
		ApplicationConfig.getInstance().setConfigValue("pushIntervalTime", "1", config);
		config.commit();

		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		for (int i = 0; i < 200 && posted.isEmpty(); i++) {
			Thread.sleep(50);
			posted = shadowOf(nm).getAllNotifications();
		}
		// Push off, so the poll thread only waits from now on.
		app.getSharedPreferences("push_info", Context.MODE_PRIVATE).edit().putBoolean("isOpen", false).commit();

		assertEquals(1, posted.size());
		assertTrue(ContentServer.requests().contains("m.media-portal.example/push/notify.xml"));
		assertEquals("1001", app.getSharedPreferences(PushService.PUSH, 0).getString("lpt", null));
		Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(ReaderDetailActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("http://m.media-portal.example/news/shoton.html", opens.getStringExtra("url"));
	}
}
