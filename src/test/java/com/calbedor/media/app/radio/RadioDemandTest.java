/*
 * Robolectric tests drive RadioMainActivity's on-demand tab and RadioDBActivity with a
 * MusicService2 that is created before each test and destroyed after it. nextStart returns the
 * started service intent for a given action, which lets the tests read the item a click asks to
 * play. One test hands that intent to the service through onStartCommand to reach the playing
 * state. waitFor pumps until a condition holds, and every server path is built on HOST. Grid data
 * rows are the adapter count less header and footer views; gridRows answers -1 for them until the
 * fragment, its view and the adapter exist.
 */
package com.calbedor.media.app.radio;

import static com.calbedor.music.MusicTestSupport.HOST;
import static com.calbedor.music.MusicTestSupport.lastStatus;
import static com.calbedor.music.MusicTestSupport.nextStart;
import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.PlatformTabHost;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.radio.db.RadioDBActivity;
import com.calbedor.media.app.radio.fragment.RadioDemandFragment;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The on-demand tab (topic pager through Dispatcher, two-column grid whose cells open the
 * programme) and the programme screen RadioDBActivity: channels, years, the paged date list and the
 * player bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XizangVoiceApplication.class, shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class RadioDemandTest {
    private Application app;
    // Created in setUp and destroyed in tearDown, so every test gets its own service.
    private ServiceController<MusicService2> service;

    @Before
    public void setUp() {
        // MusicTestSupport is prepared before the service exists; then the status query goes out,
        // and the starts collected so far are delivered to the new service.
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService2.class).create();
        MusicService2.queryPlayMusicStatus(app);
        MusicTestSupport.deliverStarts(service.get());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void topicsAndGridOpenTheProgramme() throws Exception {
        RadioMainActivity activity = Robolectric.buildActivity(RadioMainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 holds the on-demand fragment, found under the tag "radio_demand" once the tab
        // switch has run.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("radio_demand") != null);
        RadioDemandFragment demand = (RadioDemandFragment) activity.getSupportFragmentManager().findFragmentByTag("radio_demand");
        XListView grid = (XListView) demand.getView().findViewById(R.id.list);
        // Two data rows: the adapter total less header and footer views.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount() == 2);
        // The topic pager is looked up inside the grid's own view tree.
        ViewPager topics = (ViewPager) grid.findViewById(R.id.view_pager);
        assertEquals(1, topics.getAdapter().getCount());
        topics.performClick();
        // peekNextStartedActivity waits without consuming, so the following getNextStartedActivity
        // still receives the intent.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MusicMyPlayListActivity_2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The first data row is a group of cells; its first cell shows the programme and opens it
        // when clicked.
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        View first = row.getChildAt(0);
        assertEquals("Story Hour", ((TextView) first.findViewById(R.id.title)).getText().toString());
        first.performClick();
        Intent programme = shadowOf(app).getNextStartedActivity();
        assertEquals(RadioDBActivity.class.getName(), programme.getComponent().getClassName());
        // The title extra carries a channel prefix ahead of the programme name shown in the cell.
        assertEquals("FM 93.2 Story Hour", programme.getStringExtra("title"));
    }

    // Launches the programme screen as a grid cell does, with a title and the channels address
    // under HOST.
    private RadioDBActivity openStoryHour() {
        Intent intent = new Intent(app, RadioDBActivity.class).putExtra("title", "FM 93.2 Story Hour")
                .putExtra("url", HOST + "radio/db/story/channels.json");
        return Robolectric.buildActivity(RadioDBActivity.class, intent).setup().get();
    }

    @Test
    public void programmeScreenChannelsYearsDatesAndPlayer() throws Exception {
        RadioDBActivity activity = openStoryHour();
        Gallery channels = (Gallery) activity.findViewById(R.id.radio_db_channel);
        ListView dates = (ListView) activity.findViewById(R.id.list);
        // At least eight dates mean the first page is shown.
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() >= 8);
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("2015", ((TextView) activity.findViewById(R.id.year_text)).getText().toString());
        TextView firstDate = (TextView) dates.getAdapter().getView(0, null, dates);
        // Each date row starts with month/day; the assertion message is the row text.
        assertTrue(firstDate.getText().toString(), firstDate.getText().toString().startsWith("03/01 "));
        // Scrolling near the end of the first page loads the next one.
        waitFor(() -> dates.getAdapter().getCount() == 12);
        assertEquals(12, dates.getAdapter().getCount());

        // Item position 2 is the third date; the screen answers by starting the service with
        // ACTION_PLAY, which nextStart returns.
        dates.performItemClick(null, 2, 2);
        Intent play = nextStart(MusicService2.ACTION_PLAY);
        AudioItem2 item = (AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals(AudioItem2.Type.RadioDemand, item.getType());
        assertEquals("Story Hour", item.getSongName());
        // The item's singer name carries the programme's date.
        assertEquals("2015-03-03", item.getSingerName());
        // The test hands the intent to the service itself, then waits for the Playing status.
        service.get().onStartCommand(play, 0, 1);
        waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Playing);
        TextView duration = (TextView) activity.findViewById(R.id.text_duration);
        // The duration leaves its "-" placeholder once playback reports, and the pattern accepts
        // 00 : 00 through 00 : 03.
        waitFor(() -> !"-".equals(duration.getText().toString()));
        assertTrue(duration.getText().toString(), duration.getText().toString().matches("00 : 0[0-3]"));

        // The next button asks to play the following date.
        activity.findViewById(R.id.btn_next).performClick();
        AudioItem2 next = (AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals("2015-03-04", next.getSingerName());

        activity.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull(menu);
        menu.getContentView().findViewById(R.id.btn_myfavourite).performClick();
        // The favourite entry in the menu popup collects the playing audio's address under the
        // radio module.
        assertTrue(new CollectionManager(app).isCollected(AppConstants.ModuleType.RADIO, HOST + "radio/audio/demand1.wav"));
    }

    @Test
    public void switchingChannelAfterALaterYearShowsTheNewChannelsYearsAndDates() throws Exception {
        RadioDBActivity activity = openStoryHour();
        ListView dates = (ListView) activity.findViewById(R.id.list);
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() >= 8);
        ((ViewPager) activity.findViewById(R.id.view_pager_year)).setCurrentItem(1, false);
        // Year page 1, set without smooth scrolling, holds three dates.
        waitFor(() -> dates.getAdapter().getCount() == 3);
        ((Gallery) activity.findViewById(R.id.radio_db_channel)).setSelection(1);
        // Channel 1 holds two dates.
        waitFor(() -> dates.getAdapter().getCount() == 2);
        // The year picker scrolls back as the screen draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Nothing draws in the test, so computeScroll is called by hand after the one-second idle
        // to let the year pager finish scrolling back to the first year.
        activity.findViewById(R.id.view_pager_year).computeScroll();
        assertEquals("2015", ((TextView) activity.findViewById(R.id.year_text)).getText().toString());
        // Position 1 now plays a date from the new channel's first year.
        dates.performItemClick(null, 1, 1);
        assertEquals("2015-03-03", ((AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM)).getSingerName());
    }

    @Test
    public void theGridComesBackFromTheSavedAnswerWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept so the screen can be recreated.
        ActivityController<RadioMainActivity> screen = Robolectric.buildActivity(RadioMainActivity.class).setup();
        ((FragmentTabHost) screen.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> gridRows(screen.get()) == 2);
        assertEquals(2, gridRows(screen.get()));
        // recreate rebuilds the activity from saved state, and the grid must come back with the
        // same two rows.
        screen.recreate();
        waitFor(() -> gridRows(screen.get()) == 2);
        assertEquals(2, gridRows(screen.get()));
    }

    // Answers -1 until the fragment, its view and the grid adapter exist, so waitFor keeps waiting
    // rather than throwing.
    private static int gridRows(RadioMainActivity activity) {
        RadioDemandFragment demand = (RadioDemandFragment) activity.getSupportFragmentManager().findFragmentByTag("radio_demand");
        if (demand == null || demand.getView() == null) return -1;
        XListView grid = (XListView) demand.getView().findViewById(R.id.list);
        return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount();
    }
}
