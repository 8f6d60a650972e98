/*
 * Robolectric tests that open the TV home screen on data from the stub server, switch its tab host
 * to tabs 0 to 3 and check the loaded lists and the intents that taps start. Each test starts the
 * server in setUp. showTab then builds a fresh activity and waits for the chosen list to fill, and
 * tapTile clicks a tile's picture and returns whatever activity that started. Follow-on screens
 * are built from those intents, so each path from a tab to a list or detail screen is checked in
 * turn. The live test moves the default time zone so the clock reads 22:30, and restores it
 * afterwards.
 */
package com.calbedor.media.app.tv.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.media.app.tv.Jobs;
import com.calbedor.media.app.tv.TvLiveSecondActivity;
import com.calbedor.media.app.tv.TvMainActivity;
import com.calbedor.media.app.tv.TvNewsListActivity;
import com.calbedor.media.app.tv.TvPeopleSecondActivity;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.media.app.tv.TvPlaysListActivity;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The four tabs of the TV home, each on the data in stubs/server/data/m.media-portal.example/tv. */
@RunWith(RobolectricTestRunner.class)
public class TvTabsTest {

	/**
	 * Activity from the latest showTab call; tapTile reads the started intents from it, so showTab
	 * must run first.
	 */
	private TvMainActivity act;

	@Before
	public void setUp() {
		// Runs before every test, so every load the screens make is answered from the stub data.
		Jobs.startServer();
	}

	/**
	 * Builds a new TvMainActivity on each call, so no state carries over from an earlier tab.
	 */
	private View showTab(int tab, int listId) {
		act = Robolectric.buildActivity(TvMainActivity.class).setup().get();
		((TabHost) act.findViewById(R.id.tabhost)).setCurrentTab(tab);
		final View list = act.findViewById(listId);
		// Blocks until the list is visible and more than two child views are laid out, so text
		// lookups that follow see loaded rows.
		Jobs.waitFor(() -> list.getVisibility() == View.VISIBLE && ((ListView) list).getChildCount() > 2);
		return list;
	}

	/**
	 * The title text and its picture share a parent, and the picture id is chosen from the title's
	 * id: program_title_1 gives program_pic_1, program_title_2 gives program_pic_2 and any other
	 * id gives program_pic_3. Returns the next started intent, or null if the click started
	 * nothing.
	 */
	private Intent tapTile(View list, String title) {
		TextView text = Jobs.findText(list, title);
		// The title is the failure message, so a missing tile names itself.
		assertNotNull(title, text);
		View tile = (View) text.getParent();
		View pic = tile.findViewById(text.getId() == R.id.program_title_1 ? R.id.program_pic_1
				: text.getId() == R.id.program_title_2 ? R.id.program_pic_2 : R.id.program_pic_3);
		pic.performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void recommendedShowsTheSlidesAndGroupsAndATileOpensTheDetail() {
		View list = showTab(0, R.id.tv_recommand_groups_listview);
		ViewPager slides = (ViewPager) act.findViewById(R.id.top_pic_vp);
		// The stub data has two slides for the top pager.
		assertEquals(2, slides.getAdapter().getCount());
		assertEquals("New series: Lhasa Story", ((TextView) act.findViewById(R.id.top_title)).getText().toString());
		assertNotNull(Jobs.findText(list, "Series"));
		assertNotNull(Jobs.findText(list, "Documentaries"));
		assertNotNull(Jobs.findText(list, "1520"));

		Intent detail = tapTile(list, "Snow Lion");
		assertEquals(TvPlaysDetailActivity.class.getName(), Jobs.target(detail));
		// The detail screen gets the tile's detail JSON address under Jobs.HOST as its url extra.
		assertEquals(Jobs.HOST + "tv/detail/snow_lion.json", detail.getStringExtra("url"));
	}

	/** Late in the evening the day's last programme is on air, until the first one starts. */
	@Test
	public void liveShowsWhatIsOnAirAndOpensThePlayerAndTheSchedule() {
		TimeZone zone = TimeZone.getDefault();
		// Minutes from 00:00 UTC to now come from the epoch millis modulo 1440, and 22*60+30 =
		// 1350 minus that is the zone offset at which local time reads 22:30. For example, at
		// 03:00 UTC the offset is 1350 - 180 = 1170.
		int offset = 22 * 60 + 30 - (int) (System.currentTimeMillis() / 60000 % 1440);
		// Folds the offset into the range from -720 exclusive to 720 inclusive: 1170 becomes -270,
		// so local time is 03:00 - 4:30 = 22:30 on the day before.
		offset = offset > 720 ? offset - 1440 : offset <= -720 ? offset + 1440 : offset;
		// Builds a custom ID such as GMT-04:30 from the sign, the hours and the leftover minutes
		// of the offset.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
		// The finally block restores the default zone even when an assertion fails, so later tests
		// keep the real zone.
		try {
			liveAt2230();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * At 22:30 the channel row should show "Drama" as the programme on air. That same title must
	 * then be the red row in the schedule screen.
	 */
	private void liveAt2230() {
		View list = showTab(1, R.id.tv_live);
		TextView channel = Jobs.findText(list, "Xizang TV 1");
		View row = (View) channel.getParent();
		String onAir = ((TextView) row.findViewById(R.id.tv_live_title)).getText().toString();
		assertEquals("Drama", onAir);

		// The play button starts the video player, and the task carries type 3 and mas id 8001
		// from the stub data.
		row.findViewById(R.id.tv_live_first_play).performClick();
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), Jobs.target(play));
		VideoPlayerTask task = (VideoPlayerTask) play.getSerializableExtra(VideoPlayerActivity.EXTRA_PLAY_TASK);
		assertEquals(3, task.getType());
		assertEquals(Integer.valueOf(8001), task.getMasid().get(0));

		row.findViewById(R.id.tv_live_list_pic).performClick();
		Intent schedule = shadowOf(act).getNextStartedActivity();
		assertEquals(TvLiveSecondActivity.class.getName(), Jobs.target(schedule));
		TvLiveSecondActivity second = Robolectric.buildActivity(TvLiveSecondActivity.class, schedule).setup().get();
		ListView lines = (ListView) second.findViewById(R.id.tv_live_second_list);
		Jobs.waitFor(() -> lines.getChildCount() > 0);
		// getCount counts every adapter item, while the loop below checks only the rows that are
		// laid out.
		assertEquals(6, lines.getCount());
		// the programme on air is the one in red
		TextView red = null;
		// If several titles were red, the last one wins; the asserts then need one red row on
		// screen, with the on-air title.
		for (int i = 0; i < lines.getChildCount(); i++) {
			TextView t = (TextView) lines.getChildAt(i).findViewById(R.id.tv_live_title);
			if (t.getCurrentTextColor() == Color.RED) {
				red = t;
			}
		}
		assertNotNull(red);
		assertEquals(onAir, red.getText().toString());
	}

	@Test
	public void programmesOpenNewsAndSeriesListsThatOpenTheDetail() {
		View list = showTab(2, R.id.tv_program_groups_listview);
		// tapTile is called twice on the same activity, and each getNextStartedActivity call takes
		// the next intent in order.
		Intent news = tapTile(list, "Tibet Today");
		assertEquals(TvNewsListActivity.class.getName(), Jobs.target(news));
		Intent series = tapTile(list, "Drama series");
		assertEquals(TvPlaysListActivity.class.getName(), Jobs.target(series));

		TvNewsListActivity newsList = Robolectric.buildActivity(TvNewsListActivity.class, news).setup().get();
		ListView rows = (ListView) newsList.findViewById(R.id.news_listview);
		Jobs.waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0);
		assertEquals("Tibet Today", ((TextView) newsList.findViewById(R.id.title)).getText().toString());
		// load more: the footer is the last row
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		// getView on the last adapter position builds the footer view, and clicking it asks for
		// the next page. The wait ends once a row from that page shows up.
		Jobs.waitFor(() -> Jobs.findText(rows, "Tibet Today, 10 May") != null);
		// Clicks the item at position 2, which the stub data makes the 11 May edition.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Intent detail = shadowOf(newsList).getNextStartedActivity();
		assertEquals(Jobs.HOST + "tv/detail/tibet_today_0511.json", detail.getStringExtra("url"));

		TvPlaysListActivity playsList = Robolectric.buildActivity(TvPlaysListActivity.class, series).setup().get();
		ListView plays = (ListView) playsList.findViewById(R.id.plays_listview);
		Jobs.waitFor(() -> plays.getVisibility() == View.VISIBLE && plays.getChildCount() > 0);
		assertNotNull(Jobs.findText(plays, "Lhasa Story"));
		plays.performItemClick(plays.getChildAt(1), 1, 1);
		assertEquals(Jobs.HOST + "tv/detail/lhasa_story.json", shadowOf(playsList).getNextStartedActivity().getStringExtra("url"));
	}

	/** A news list whose first page fails to load says so, and a tap on the loading view asks again. */
	@Test
	public void newsListThatFailsToLoadSaysSoAndRetriesOnATap() {
		// No programme by this name exists in the stub data, so the first page load fails.
		String url = Jobs.HOST + "tv/news/no_such_programme/documents.json";
		TvNewsListActivity news = Robolectric.buildActivity(TvNewsListActivity.class,
				new Intent().putExtra("title", "Gone").putExtra("url", url)).setup().get();
		String message = news.getString(R.string.internet_unavailable);
		Jobs.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Counts the requests so far, so the wait can tell that the tap on the loading view sent a
		// new one.
		int asked = asked("no_such_programme");
		news.findViewById(R.id.loading_layout).performClick();
		Jobs.waitFor(() -> asked("no_such_programme") > asked);
	}

	/**
	 * Counts every entry in the server's request log that contains part; repeated requests each
	 * count.
	 */
	private static int asked(String part) {
		int n = 0;
		for (String r : ContentServer.requests()) {
			n += r.contains(part) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void hostsListOpensTheHostPage() {
		View list = showTab(3, R.id.tv_people);
		TextView name = Jobs.findText(list, "Pema Yangzom");
		View row = (View) name.getParent();
		assertEquals("Breakfast", ((TextView) row.findViewById(R.id.tv_people_first_program)).getText().toString());
		ListView lv = (ListView) list;
		// Clicks the row at the position the list reports for it, with id 0.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals(TvPeopleSecondActivity.class.getName(), Jobs.target(page));

		TvPeopleSecondActivity host = Robolectric.buildActivity(TvPeopleSecondActivity.class, page).setup().get();
		TextView intro = (TextView) host.findViewById(R.id.tv_people_second_introduction);
		// Waits until the introduction text is filled in by the host page's load, before the other
		// fields are checked.
		Jobs.waitFor(() -> intro.getText().length() > 0);
		assertEquals("Pema Yangzom", ((TextView) host.findViewById(R.id.tv_people_second_name)).getText().toString());
		assertEquals("Female", ((TextView) host.findViewById(R.id.tv_people_second_sex)).getText().toString());
		assertTrue(intro.getText().toString().startsWith("Pema presents"));
	}
}
