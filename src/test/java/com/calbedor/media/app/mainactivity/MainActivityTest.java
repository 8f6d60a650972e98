/*
 * Walks the home screen after the app config has loaded from the stub server. It covers the
 * four-page pager with its first page's title and rows, a picture tap routed through Dispatcher, a
 * round button that opens its module after a delay, and the update dialog. It also covers the side
 * menu's cache and settings entries and the back-twice exit. Waits combine real sleeps, for work
 * off the main thread, with main-looper idling, for posted UI work.
 */
package com.calbedor.media.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.media.app.news.ReaderMainActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentServer.start();
		// No callback is passed here; readiness is polled through hasConfig instead, for up to 200
		// rounds.
		ApplicationConfig.getInstance().initAppConfig(RuntimeEnvironment.getApplication(), null);
		for (int i = 0; i < 200 && !ApplicationConfig.getInstance().hasConfig(); i++) {
			idle(25);
		}
	}

	/**
	 * Moves the main looper's clock 20 ms on, running anything due, then sleeps the given real
	 * time so background loads can finish; idle(0) only moves the looper.
	 */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(millis);
	}

	/**
	 * Takes the next started activity off the queue and gives its class name, or null when there
	 * is none.
	 */
	private static String startedClass(ShadowApplication app) {
		Intent next = app.getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void homePagerButtonsMenuUpdateAndDoubleBack() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowApplication app = shadowOf(home.getApplication());
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		// Waits until the pager has both an adapter and at least one page view, since pages exist
		// only once the data has arrived.
		for (int i = 0; i < 200 && (pager.getAdapter() == null || pager.getChildCount() == 0); i++) {
			idle(25);
		}
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, pager.getVisibility());
		View page = pager.getChildAt(0);
		assertEquals("Shoton festival opens in Lhasa",
				((TextView) page.findViewById(R.id.main_viewpager_image_title)).getText().toString());
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.indexPage_linearlayout);
		assertTrue(rows.getChildCount() > 0);
		assertEquals("Morning in Lhasa",
				((TextView) rows.getChildAt(0).findViewById(R.id.main_viewpager_itme_tv)).getText().toString());

		// the page picture goes through Dispatcher (type 2: news)
		page.findViewById(R.id.index_center_img).performClick();
		Intent news = app.getNextStartedActivity();
		assertEquals(ReaderDetailWebActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("http://m.media-portal.example/index/news/shoton.json", news.getStringExtra("url"));

		// a round button opens its module after the halo
		home.findViewById(R.id.info_btn).performClick();
		idle(0);
		// Adds 700 ms of looper time so the delayed opening scheduled by the button click can run
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(ReaderMainActivity.class.getName(), startedClass(app));

		// the update check against the config's update url offers version 1.1
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(update);
		assertEquals(home.getString(R.string.main_update_title), shadowOf(update).getTitle().toString());

		// side menu: opens, shows the cache size, opens settings
		home.findViewById(R.id.index_menu).performClick();
		View menu = home.findViewById(R.id.menu_layout);
		// A right margin of zero places the menu fully in view.
		assertEquals(0, ((RelativeLayout.LayoutParams) menu.getLayoutParams()).rightMargin);
		home.findViewById(R.id.main_menu_clearcache_layout).performClick();
		assertEquals(home.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.main_menu_setting_layout).performClick();
		assertEquals(MainSettingActivity.class.getName(), startedClass(app));

		// back twice exits
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(down);
		home.dispatchKeyEvent(up);
		assertEquals(home.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// No looper time passes between the first press and these two pairs, so they count as the
		// second press that ends the activity.
		home.dispatchKeyEvent(down);
		home.dispatchKeyEvent(up);
		home.dispatchKeyEvent(down);
		home.dispatchKeyEvent(up);
		assertTrue(home.isFinishing());
	}
}
