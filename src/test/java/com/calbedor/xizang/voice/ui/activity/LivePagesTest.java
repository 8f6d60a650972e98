/*
 * Opens the radio and TV live pages with type 7 items on the local page server. It checks the
 * station name, today's three programme rows, playback and the share text. Further cases cover
 * leaving the radio page before its answer arrives, releasing the TV player on pause, and loading
 * without the audio service handle. The expected programme rows end with today's weekday, computed
 * by today() from the test's own clock.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

@RunWith(PagesRunner.class)
public class LivePagesTest {

    /**
     * Monday first, matching the index that today() computes.
     */
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    @Before
    public void setUp() {
        PagesJobs.startServer();
    }

    private static String today() {
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; (day + 5) % 7 maps Sunday 1 to 6, Monday 2
        // to 0 and Saturday 7 to 5.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return DAYS[(day + 5) % 7];
    }

    private static Intent live(Class<?> page, String docurl) {
        // A type 7 item whose detail address is the given file under live/ on the page server.
        return new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra("item", PagesJobs.item("7", "live", PagesJobs.BASE + "live/" + docurl, "", ""));
    }

    @Test
    public void radioPageShowsTheStationAndTodaysProgrammeAndPlaysTheStream() {
        PagesJobs.playable("http://m.media.example/vtibet/media/morning_news.mp3");
        RadioLiveActivity activity = Robolectric.buildActivity(RadioLiveActivity.class, live(RadioLiveActivity.class, "radio_1.json")).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.radio_name);
        PagesJobs.waitFor(() -> name.getText().length() > 0);
        // The two spaces between the frequency and the station name are part of the expected text.
        assertEquals("FM 93.3  Tibetan Radio", name.getText().toString());
        ListView programme = (ListView) activity.findViewById(R.id.listview);
        assertEquals(3, programme.getAdapter().getCount());
        assertEquals("06:00 Tibetan Radio morning " + today(), programme.getAdapter().getItem(0));

        // The page's own MediaPlayer field, read by reflection, since it is not exposed.
        final MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        PagesJobs.waitFor(() -> player.isPlaying());
        assertEquals(DataSource.toDataSource("http://m.media.example/vtibet/media/morning_news.mp3"), shadowOf(player).getDataSource());

        // The share button starts a chooser that wraps the text intent as EXTRA_INTENT.
        activity.findViewById(R.id.topbar_right_iv).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(PagesJobs.BASE + "article/radio_1.html"));
    }

    @Test
    public void radioPageLeftBeforeItsAnswerPlaysNothing() {
        PagesJobs.playable("http://m.media.example/vtibet/media/morning_news.mp3");
        // Only create is run, so the page is left while its request is still pending.
        ActivityController<RadioLiveActivity> controller = Robolectric.buildActivity(RadioLiveActivity.class, live(RadioLiveActivity.class, "radio_1.json")).create();
        RadioLiveActivity activity = controller.get();
        activity.onClickBack(null);   // the top bar's Back
        controller.destroy();
        final TextView name = (TextView) activity.findViewById(R.id.radio_name);
        // The name appears once the answer arrives, even on the destroyed page; after that, idling
        // runs any pending main-thread work.
        PagesJobs.waitFor(() -> name.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A page left before its answer must not have created a player.
        assertNull(ReflectionHelpers.getField(activity, "mMediaPlayer"));
    }

    @Test
    public void tvPageSetsUpThePlayerListsTodayAndReleasesOnPause() {
        ActivityController<TVLiveActivity> controller = Robolectric.buildActivity(TVLiveActivity.class, live(TVLiveActivity.class, "tv_3.json")).setup();
        TVLiveActivity activity = controller.get();
        final ListView programme = (ListView) activity.findViewById(R.id.tv_list);
        // The adapter is set only once the programme has loaded.
        PagesJobs.waitFor(() -> programme.getAdapter() != null);
        assertEquals(3, programme.getAdapter().getCount());
        // Index 2 is the third and last row, the evening slot.
        assertEquals("19:00 Lhasa TV evening " + today(), programme.getAdapter().getItem(2));
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) activity.findViewById(R.id.videoplayer);
        assertEquals("http://m.media.example/vtibet/media/namtso_winter.mp4", player.url);
        assertEquals("Lhasa TV", player.titleTextView.getText().toString());

        activity.findViewById(R.id.topbar_right_iv).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(PagesJobs.BASE + "article/tv_3.html"));

        // as if playing: leaving the page releases it
        JCVideoPlayerManager.setFirstFloor(player);
        player.currentState = JCVideoPlayer.CURRENT_STATE_PLAYING;
        controller.pause();
        // After pause no player is current and this one is back to its normal state.
        assertNull(JCVideoPlayerManager.getCurrentJcvd());
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void tvPageStillLoadsBeforeTheAudioServiceIsBound() {
        // Clearing the application's handle makes the page load as if the audio service had not
        // been bound yet.
        ReflectionHelpers.setField(VtibetApplication.app(), "mediaHandleAidl", null);
        TVLiveActivity tv = Robolectric.buildActivity(TVLiveActivity.class, live(TVLiveActivity.class, "tv_3.json")).setup().get();
        final ListView programme = (ListView) tv.findViewById(R.id.tv_list);
        PagesJobs.waitFor(() -> programme.getAdapter() != null);
        assertEquals(3, programme.getAdapter().getCount());
    }

    @Test
    public void radioPageStillLoadsBeforeTheAudioServiceIsBound() {
        PagesJobs.playable("http://m.media.example/vtibet/media/morning_news.mp3");
        ReflectionHelpers.setField(VtibetApplication.app(), "mediaHandleAidl", null);
        RadioLiveActivity radio = Robolectric.buildActivity(RadioLiveActivity.class, live(RadioLiveActivity.class, "radio_1.json")).setup().get();
        final TextView name = (TextView) radio.findViewById(R.id.radio_name);
        PagesJobs.waitFor(() -> name.getText().length() > 0);
        assertEquals("FM 93.3  Tibetan Radio", name.getText().toString());
    }
}
