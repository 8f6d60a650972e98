/*
 * Robolectric tests of the video home screen; setUp starts the stub server and builds a new
 * VideoMainActivity for each test. One test waits for one tab per channel and then presses the
 * side-menu buttons: clearing the cache shows a toast, search opens SearchActivity with the Video
 * type, and collection opens DownloadActivity. The other waits for the first channel page to load,
 * checks its topic pager and rows of three videos, loads a second page and opens a video's detail.
 */
package com.calbedor.media.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.components.download.DownloadActivity;
import com.calbedor.media.app.tv.Jobs;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoMainActivityTest {

	private VideoMainActivity act;

	@Before
	public void setUp() {
		Jobs.startServer();
		act = Robolectric.buildActivity(VideoMainActivity.class).setup().get();
	}

	@Test
	public void homeHasATabPerChannelAndTheSideMenuOpensItsScreens() {
		TabHost host = (TabHost) act.findViewById(R.id.tabhost);
		// The tab count is waited for, since it reaches two only after the channel data has
		// loaded.
		Jobs.waitFor(() -> host.getTabWidget().getTabCount() == 2);
		assertEquals("Featured", ((TextView) host.getTabWidget().getChildTabViewAt(0).findViewById(R.id.navigation_title)).getText().toString());
		assertEquals("Documentaries", ((TextView) host.getTabWidget().getChildTabViewAt(1).findViewById(R.id.navigation_title)).getText().toString());

		act.findViewById(R.id.btn_clearcache).performClick();
		assertEquals(act.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.btn_search).performClick();
		Intent search = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), Jobs.target(search));
		// The default of -1 makes a missing type extra fail the check.
		assertEquals(SearchActivity.Type.Video.ordinal(), search.getIntExtra(SearchActivity.EXTRA_TYPE, -1));
		act.findViewById(R.id.btn_collection).performClick();
		Intent download = shadowOf(act).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), Jobs.target(download));
		// The default of 0 makes a missing download_type extra fail the check.
		assertEquals(1, download.getIntExtra("download_type", 0));
	}

	@Test
	public void channelPageShowsTopicsAndRowsOfThreeLoadsMoreAndOpensTheDetail() {
		final ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		// Ready means the loading view is gone and a known video title is on the page.
		Jobs.waitFor(() -> act.findViewById(R.id.loading_layout).getVisibility() == View.GONE
				&& Jobs.findText(pager, "Snow Lion") != null);
		final ListView list = (ListView) pager.findViewById(R.id.list);
		ViewPager topics = (ViewPager) list.findViewById(R.id.view_pager);
		assertEquals(2, topics.getAdapter().getCount());
		assertEquals("Lhasa Story, all episodes", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertNotNull(Jobs.findText(list, "Latest videos"));
		// the first row holds the first three videos
		View yak = (View) Jobs.findText(list, "Yak Herders").getParent();
		// Title text sits in a tile and tiles sit in a row, so equal grandparent and parent mean
		// both videos share the first row.
		assertEquals(Jobs.findText(list, "Lhasa Story").getParent().getParent(), yak.getParent());
		assertEquals("431", ((TextView) yak.findViewById(R.id.click_rate)).getText().toString());

		// load more: the footer is the last row
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Waits for an item from the second page, then checks that the request asked for
		// documents_1.json.
		Jobs.waitFor(() -> Jobs.findText(list, "Tibet Today, 10 May") != null);
		assertTrue(ContentServer.requests().contains("m.media-portal.example/video/featured/documents_1.json"));

		// The tile captured before the second page loaded still opens the detail screen with its
		// own JSON address.
		yak.performClick();
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(TvPlaysDetailActivity.class.getName(), Jobs.target(detail));
		assertEquals(Jobs.HOST + "tv/detail/yak_herders.json", detail.getStringExtra("url"));
	}
}
