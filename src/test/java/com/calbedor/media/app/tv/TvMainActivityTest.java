/*
 * Starts the stub content server, builds TvMainActivity and reads the four tab titles in order.
 * After switching to tab 2, it checks that the selected title has the select colour and tab 0 has
 * the unselect colour. It then clicks each side menu item and checks the activity started and its
 * extras. Clear cache is checked through the toast it shows.
 */
package com.calbedor.media.app.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvMainActivityTest {

	@Before
	public void setUp() {
		// The content server is started before each test, so the activity's loads get answers.
		Jobs.startServer();
	}

	@Test
	public void homeHasFourTabsAndTheSideMenuOpensItsScreens() {
		TvMainActivity act = Robolectric.buildActivity(TvMainActivity.class).setup().get();
		TabHost host = (TabHost) act.findViewById(R.id.tabhost);
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++) {
			titles[i] = ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.navigation_title)).getText().toString();
		}
		// Joining the titles checks all four and their order in one assertion.
		assertEquals("Recommended,Live,Programmes,Hosts", String.join(",", titles));

		// the selected tab is coloured, the one left is not
		host.setCurrentTab(2);
		// With a condition that is already true, Jobs.waitFor idles the main looper for one 20 ms
		// step and returns, which lets the tab switch run its pending work.
		Jobs.waitFor(() -> true);
		assertEquals(act.getResources().getColor(R.color.channel_nv_title_select), title(host, 2).getCurrentTextColor());
		assertEquals(act.getResources().getColor(R.color.channel_nv_title_unselect), title(host, 0).getCurrentTextColor());

		act.findViewById(R.id.tv_menu_setting_layout).performClick();
		// Jobs.target turns a missing intent into null, so a click that starts nothing fails the
		// assertion instead of throwing.
		assertEquals(TvSettingActivity.class.getName(), Jobs.target(shadowOf(act).getNextStartedActivity()));
		act.findViewById(R.id.tv_menu_clearcache_layout).performClick();
		assertEquals(act.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.tv_menu_search_layout).performClick();
		Intent search = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), Jobs.target(search));
		assertEquals(SearchActivity.Type.TV.ordinal(), search.getIntExtra(SearchActivity.EXTRA_TYPE, -1));
		act.findViewById(R.id.tv_menu_collection_layout).performClick();
		Intent collection = shadowOf(act).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), Jobs.target(collection));
		// assertSame works because the extra comes back as the same enum constant.
		assertSame(AppConstants.ModuleType.TV, collection.getSerializableExtra("collection_module_type"));
		act.findViewById(R.id.tv_menu_download_layout).performClick();
		Intent download = shadowOf(act).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), Jobs.target(download));
		// The default of 0 means a missing extra fails this check.
		assertEquals(1, download.getIntExtra("download_type", 0));
	}

	/**
	 * Reads tab title views through the TabWidget's indicators.
	 */
	private static TextView title(TabHost host, int tab) {
		return (TextView) host.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.navigation_title);
	}
}
