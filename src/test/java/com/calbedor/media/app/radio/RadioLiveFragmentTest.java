/*
 * Runs the live tab of RadioMainActivity against a MusicService2 instance created by Robolectric.
 * The test checks the five-child station strip, the first station's bill for today with the on-air
 * programme coloured, and the play intent. It then hands that intent to the service so the tab
 * sees Playing before the next button is pressed. Collecting from the popup menu is checked
 * through CollectionManager, and the volume popup through AudioManager. setUp creates the service
 * and passes it to MusicTestSupport, and tearDown destroys it, so each test has its own service.
 */
package com.calbedor.media.app.radio;

import static com.calbedor.music.MusicTestSupport.nextStart;
import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.PlatformTabHost;
import com.calbedor.media.app.radio.fragment.RadioProgramBillFragment;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.VerticalSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The live tab: stations over today's programme bills (the programme on air highlighted), play
 * through MusicService2, next station, collect from the menu, the volume popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XizangVoiceApplication.class, shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class RadioLiveFragmentTest {
    private Application app;
    private ServiceController<MusicService2> service;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // create() runs only onCreate. Start commands are not delivered automatically, which is
        // why the test later calls onStartCommand by hand.
        service = Robolectric.buildService(MusicService2.class).create();
        MusicService2.queryPlayMusicStatus(app);
        // The status query is issued after the service exists, and then the instance is passed to
        // MusicTestSupport.deliverStarts.
        MusicTestSupport.deliverStarts(service.get());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private static AudioItem2 played() {
        return (AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
    }

    @Test
    public void stationsBillsPlayNextCollectAndVolume() throws Exception {
        RadioMainActivity activity = Robolectric.buildActivity(RadioMainActivity.class).setup().get();
        ViewGroup stations = (ViewGroup) activity.findViewById(R.id.radio_live_station_layout);
        // Stations load in the background, so the test waits for the five children. The name check
        // reads child 1, not child 0.
        waitFor(() -> stations.getChildCount() == 5);
        assertEquals("Lhasa Radio", ((TextView) stations.getChildAt(1).findViewById(R.id.radio_live_station_name)).getText().toString());

        // Today's bill of the first station marks the programme on air.
        ViewPager bills = (ViewPager) activity.findViewById(R.id.radio_live_program_viewpager);
        assertEquals(3, bills.getAdapter().getCount());
        // instantiateItem gives the fragment for page 0, the first station's bill for today.
        RadioProgramBillFragment bill = (RadioProgramBillFragment) bills.getAdapter().instantiateItem(bills, 0);
        ListView programmes = (ListView) bill.getView();
        assertEquals(6, programmes.getAdapter().getCount());
        Calendar now = Calendar.getInstance();
        // Counts minutes since midnight, so 09:00 becomes 540.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int[] starts = {0, 360, 510, 720, 1080, 1260};
        int onAir = 0;
        // Keeps the last programme whose start has passed. At 540 minutes, starts 0, 360 and 510
        // qualify, so onAir ends as 2. The first start is 0, so every time of day maps to a row.
        for (int i = 0; i < starts.length; i++) {
            if (minute >= starts[i]) {
                onAir = i;
            }
        }
        int selected = app.getResources().getColor(R.color.radio_programbill_item_select);
        TextView onAirTitle = (TextView) programmes.getAdapter().getView(onAir, null, programmes)
                .findViewById(R.id.radio_live_program_item_title);
        // Only the on-air row is checked against the highlight colour.
        assertEquals(selected, onAirTitle.getCurrentTextColor());

        activity.findViewById(R.id.radio_player_play).performClick();
        // The play button sends ACTION_PLAY, and the live item is read from that intent.
        Intent play = nextStart(MusicService2.ACTION_PLAY);
        AudioItem2 live = (AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals(AudioItem2.Type.RadioLive, live.getType());
        assertEquals("Lhasa Radio", live.getSongName());
        assertTrue(live.getSongPath().endsWith("radio/audio/station1.wav"));

        // The service plays it; the tab follows the status and so plays the next station too.
        service.get().onStartCommand(play, 0, 1);
        waitFor(() -> MusicTestSupport.lastStatus().status == AudioMediaPlayer2.Status.Playing);
        activity.findViewById(R.id.radio_player_next).performClick();
        // peekNextStartedService does not remove the intent, so it is still queued for played().
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals("Highland Voice", played().getSongName());

        activity.findViewById(R.id.radio_player_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.radio_player_menu_collection_layout).performClick();
        CollectionManager collections = new CollectionManager(app);
        // The collected address is station 2's, the station reached by pressing next.
        assertTrue(collections.isCollected(AppConstants.ModuleType.RADIO, "http://m.media-portal.example/radio/audio/station2.wav"));

        activity.findViewById(R.id.radio_player_volume).performClick();
        // The popup's content view is the seek bar itself.
        VerticalSeekBar volume = (VerticalSeekBar) shadowOf(app).getLatestPopupWindow().getContentView();
        volume.setProgress(50);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The expected volume uses integer division: with a maximum of 15, 15 * 50 / 100 gives 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
