/*
 * Robolectric tests of the music player page and the play list page, run against a real
 * MusicService2 that setUp creates and tearDown destroys. Start requests that the pages send are
 * routed through MusicTestSupport. deliverStarts is called after each step whose request the
 * service must handle before the page can show the result. nextStart fetches a sent request by its
 * action so the test can inspect it. Player state is read from the page's views and from
 * lastStatus. waitFor polls until a condition holds, because views and status change after the
 * triggering call returns.
 */
package com.calbedor.media.app.music;

import static com.calbedor.music.MusicTestSupport.HOST;
import static com.calbedor.music.MusicTestSupport.deliverStarts;
import static com.calbedor.music.MusicTestSupport.lastStatus;
import static com.calbedor.music.MusicTestSupport.nextStart;
import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.media.app.music.view.LyricView2;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.xizang.voice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The player page follows the service's status (title, singer, time, lyric scrolling) and drives
 * it (pause, next, play mode, play list); push mode loads and plays the item. The play list page
 * plays and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {
    private Application app;
    /**
     * The service under test. Its controller drives the lifecycle, so each test starts with a
     * newly created service.
     */
    private ServiceController<MusicService2> controller;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MusicService2.class).create();
        // The status query is handed to the service at once, so it has already been processed
        // before any test opens a page.
        MusicService2.queryPlayMusicStatus(app);
        deliverStarts(controller.get());
    }

    @After
    public void tearDown() {
        // Destroying the service here means the next test's setUp builds a fresh one rather than
        // reusing this one's playback.
        controller.destroy();
    }

    /**
     * Builds a music item whose masid, audio path and lyric path all derive from i. For example,
     * song(1, ...) gives masid "m101" and paths ending in song1.wav and song1.lrc. Every item
     * shares the same singer and song type 2.
     */
    private static AudioItem2 song(int i, String name) {
        AudioItem2 item = new AudioItem2();
        item.setType(AudioItem2.Type.Music);
        item.setSongName(name);
        item.setSingerName("- Dolma");
        item.setSongPath(HOST + "music/audio/song" + i + ".wav");
        item.setMasid("m" + (100 + i));
        item.setLrcURL(HOST + "music/lrc/song" + i + ".lrc");
        item.setSongTypeNo(2);
        return item;
    }

    /**
     * Reads a TextView's text. The cast fails if the id belongs to some other kind of view.
     */
    private static String text(MusicPlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followsAndDrivesPlayback() throws Exception {
        MusicService2.addMusicToPlayList(app, song(1, "Morning Light"));
        MusicService2.addMusicToPlayList(app, song(2, "River Song"));
        // Plays a newly built item whose fields equal those of the first play list entry.
        MusicService2.playMusic(app, song(1, "Morning Light"));
        // Delivered before the page opens, so the service is already playing when the page starts
        // asking for status.
        deliverStarts(controller.get());
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // This second delivery hands over the requests the new page sent while it was starting up.
        deliverStarts(controller.get());
        waitFor(() -> "Morning Light".equals(text(player, R.id.music_player_song_name))
                && lastStatus().status == AudioMediaPlayer2.Status.Playing);
        assertEquals("- Dolma", text(player, R.id.music_player_singer_name));

        // The lyric loads and scrolls with the position.
        LyricView2 lyric = (LyricView2) player.findViewById(R.id.music_lyric);
        assertEquals(View.VISIBLE, lyric.getVisibility());
        // Waits until the loaded lyric has scrolled away from offset zero, then keeps that offset
        // as the baseline.
        waitFor(() -> lyric.getOffsetY() != 0);
        float start = lyric.getOffsetY();
        // Advancing the main looper by 1.6 s lets the page's timers run, so the shown time reaches
        // 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> text(player, R.id.music_play_time).startsWith("0:01"));
        // The offset must have moved by more than 0.01 since the baseline, which shows the lyric
        // scrolls with playback.
        assertNotEquals(start, lyric.getOffsetY(), 0.01f);
        // At the current position (the clock shows 0:01, so between 1 and 2 seconds in), the
        // selected lyric line is index 1, the second line.
        assertEquals(1, lyric.SelectIndex(lastStatus().currentPosition));

        // The same button toggles playback. The status was Playing, so this click pauses.
        player.findViewById(R.id.music_player_play).performClick();
        waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Paused);
        assertEquals(AudioMediaPlayer2.Status.Paused, lastStatus().status);

        player.findViewById(R.id.music_player_play_mode).performClick();
        // The mode title only changes after the service has handled the mode request, hence the
        // delivery before the check.
        deliverStarts(controller.get());
        // One click moves from music_list_recycle, the title shown in aStatusWithoutAnItemIsShown,
        // to music_single_recycle.
        assertEquals(app.getString(R.string.music_single_recycle), text(player, R.id.music_player_play_mode_title));

        player.findViewById(R.id.music_player_next).performClick();
        // Only the sending of the request is checked. No deliverStarts follows, so the playing
        // item does not change in this test.
        assertEquals(MusicService2.ACTION_PLAY_NEXT, nextStart(MusicService2.ACTION_PLAY_NEXT).getAction());

        player.findViewById(R.id.music_player_play_list).performClick();
        assertEquals(MusicPlayListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStatusWithoutAnItemIsShown() throws Exception {
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        deliverStarts(controller.get());
        // With nothing played, the mode title shows music_list_recycle, the mode shown before any
        // change.
        assertEquals(app.getString(R.string.music_list_recycle), text(player, R.id.music_player_play_mode_title));
    }

    @Test
    public void pushModeLoadsAndPlaysTheItem() throws Exception {
        // Sign "push" puts the page in push mode. The url points at a JSON description that the
        // page loads itself.
        Intent push = new Intent(app, MusicPlayerActivity.class).putExtra("sign", "push")
                .putExtra("url", HOST + "music/push/song4.json");
        Robolectric.buildActivity(MusicPlayerActivity.class, push).setup();
        Intent[] play = new Intent[1];
        // A lambda cannot assign a local variable, so a one-element array carries the request out
        // of the polling condition.
        waitFor(() -> (play[0] = nextStart(MusicService2.ACTION_PLAY)) != null);
        AudioItem2 item = (AudioItem2) play[0].getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals("Evening Bell", item.getSongName());
        // The song path comes from the pushed JSON, not from the test.
        assertTrue(item.getSongPath().endsWith("music/audio/song4.wav"));
    }

    /** The play list page over two songs. */
    private ListView openPlayList() {
        // The same two songs as in the player test, in the same order.
        MusicService2.addMusicToPlayList(app, song(1, "Morning Light"));
        MusicService2.addMusicToPlayList(app, song(2, "River Song"));
        MusicPlayListActivity page = Robolectric.buildActivity(MusicPlayListActivity.class).setup().get();
        return (ListView) page.findViewById(R.id.music_play_list_list);
    }

    @Test
    public void playListPagePlaysAndDeletes() throws Exception {
        ListView list = openPlayList();
        // A count of 2 shows this adapter holds exactly the play list rows, with no header or
        // footer, so positions map straight to songs.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second song.
        list.performItemClick(null, 1, 0);
        AudioItem2 played = (AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals("River Song", played.getSongName());

        // The delete button inside the view built for row 0 removes the first song from both the
        // play list store and the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.music_player_delete).performClick();
        assertEquals(1, PlayListManager2.getInstance().getAll(app).size());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aTapAfterADeletePlaysTheRowShown() throws Exception {
        ListView list = openPlayList();
        // After the first row is deleted, the second song moves to position 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.music_player_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());

        // A tap at 0 must play the song now shown there, not the one that used to be at that
        // position.
        list.performItemClick(null, 0, 0);
        AudioItem2 played = (AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
        assertEquals("River Song", played.getSongName());
    }
}
