/*
 * Robolectric tests of MusicService2 and AudioMediaPlayer2, run under XizangVoiceApplication.
 * Before each test MusicTestSupport.setUp runs and the service is created through a controller.
 * The static helpers' start intents are then passed to the service with deliverStarts, and
 * lastStatus gives the latest reported status. Private fields such as mMediaPlayer,
 * mCheckIsCompleteTask, sHttpGetProxy and sWriteLocalFileListener are read by reflection. Each
 * controller is destroyed in tearDown, and restart() does the same destroy, setup and create
 * within a test to stand for a process that was killed.
 */
package com.calbedor.music;

import static com.calbedor.music.MusicTestSupport.HOST;
import static com.calbedor.music.MusicTestSupport.deliverStarts;
import static com.calbedor.music.MusicTestSupport.lastStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.mediaplayer.WriteLocalFileListener;
import com.calbedor.music.types.AudioItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Playback through MusicService2 and AudioMediaPlayer2, driven by the static helpers the screens
 * call: play, pause, resume, seek, next/previous in the three modes, completion, the saved state
 * and the caching proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XizangVoiceApplication.class)
public class MusicService2Test {
    private Application app;
    /**
     * Owns the service lifecycle; restart() swaps both it and service for new ones.
     */
    private ServiceController<MusicService2> controller;
    private MusicService2 service;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MusicService2.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the service's status polling, which would otherwise keep reporting into later tests.
        controller.destroy();
    }

    /**
     * Builds a Music item from i: song(2, "B") points to music/audio/song2.wav with mas id m102. A
     * second call with the same i makes a new object with equal fields, which the next/previous
     * test uses as a song tapped again.
     */
    private static AudioItem2 song(int i, String name) {
        AudioItem2 item = new AudioItem2();
        item.setType(AudioItem2.Type.Music);
        item.setSongName(name);
        item.setSingerName("Dolma");
        item.setSongPath(HOST + "music/audio/song" + i + ".wav");
        item.setMasid("m" + (100 + i));
        item.setLanguageType("zh");
        return item;
    }

    /** What a list screen does on a tap: add to the play list, then play. */
    private void tap(AudioItem2 item) {
        MusicService2.addMusicToPlayList(app, item);
        MusicService2.playMusic(app, item);
        deliverStarts(service);
    }

    /**
     * Reads mMediaPlayer by reflection and returns its shadow, so tests can see which data source
     * the service chose.
     */
    private ShadowMediaPlayer player() throws Exception {
        Field f = MusicService2.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return shadowOf((android.media.MediaPlayer) f.get(service));
    }

    @Test
    public void playPauseResumeSeekAndSavedState() throws Exception {
        tap(song(1, "Morning Light"));
        MusicTestSupport.waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Playing);
        MusicPlayStatus status = lastStatus();
        assertEquals(AudioMediaPlayer2.Status.Playing, status.status);
        assertEquals("Morning Light", status.item.getSongName());
        // The stub song1 is 3 s long, so the reported duration is 3000.
        assertEquals(3000, status.duration);

        MusicService2.pauseMusicPlay(app);
        MusicTestSupport.waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Paused);
        assertEquals(AudioMediaPlayer2.Status.Paused, lastStatus().status);

        MusicService2.resumeMusicPlay(app);
        deliverStarts(service);
        MusicTestSupport.waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Playing);
        assertEquals(AudioMediaPlayer2.Status.Playing, lastStatus().status);

        MusicService2.seekToPosition(app, 2000);
        // Playback keeps going after the seek, so the position is checked as at least 2000 rather
        // than equal to it.
        MusicTestSupport.waitFor(() -> lastStatus().currentPosition >= 2000);
        assertEquals(AudioMediaPlayer2.Status.Playing, lastStatus().status);
        assertTrue(lastStatus().currentPosition >= 2000);

        // The saved current item must name the song, and the tap added exactly one entry to the
        // play list.
        String saved = app.getSharedPreferences(MusicService2.KEY_SP_NAME_CN, Context.MODE_PRIVATE)
                .getString(MusicService2.KEY_CURRENT_ITEM, "");
        assertTrue(saved, saved.contains("Morning Light"));
        assertEquals(1, PlayListManager2.getInstance().getAll(app).size());
    }

    @Test
    public void nextPreviousModesAndCompletion() throws Exception {
        AudioItem2 a = song(1, "A");
        AudioItem2 b = song(2, "B");
        AudioItem2 c = song(3, "C");
        MusicService2.addMusicToPlayList(app, a);
        MusicService2.addMusicToPlayList(app, b);
        MusicService2.addMusicToPlayList(app, c);
        // A song already in the list is tapped again from a freshly loaded screen.
        tap(song(2, "B"));
        assertEquals("B", lastStatus().item.getSongName());

        // In the default mode, next from B gives C and next from C wraps to A. Previous from A
        // then wraps back to C.
        MusicService2.playNextMusic(app);
        deliverStarts(service);
        assertEquals("C", lastStatus().item.getSongName());
        MusicService2.playNextMusic(app);
        deliverStarts(service);
        assertEquals("A", lastStatus().item.getSongName());
        MusicService2.playLastMusic(app);
        deliverStarts(service);
        assertEquals("C", lastStatus().item.getSongName());

        MusicService2.setPlayMode(app, MusicService2.PlayMode.SingleRecycle);
        deliverStarts(service);
        // In SingleRecycle mode, next keeps the same song, C.
        MusicService2.playNextMusic(app);
        deliverStarts(service);
        assertEquals("C", lastStatus().item.getSongName());
        assertEquals(MusicService2.PlayMode.SingleRecycle, lastStatus().playMode);

        MusicService2.setPlayMode(app, MusicService2.PlayMode.ListRecycle);
        deliverStarts(service);
        // The 3 s song ends: the list mode goes on to the next song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 s of looper time the 3 s song C has ended, and ListRecycle moves on to A.
        MusicTestSupport.waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Playing);
        assertEquals("A", lastStatus().item.getSongName());
        assertEquals(AudioMediaPlayer2.Status.Playing, lastStatus().status);

        MusicService2.setPlayMode(app, MusicService2.PlayMode.Random);
        deliverStarts(service);
        MusicService2.playNextMusic(app);
        deliverStarts(service);
        // Random picks any song, so the test checks only that the new item is in the play list.
        assertTrue(PlayListManager2.getInstance().getAll(app).contains(lastStatus().item));
    }

    @Test
    public void aSeekWhilePausedStaysPaused() throws Exception {
        tap(song(1, "Morning Light"));
        MusicTestSupport.waitFor(() -> lastStatus().status == AudioMediaPlayer2.Status.Playing);
        MusicService2.pauseMusicPlay(app);
        // The seek is sent while paused. Idling and a fresh status query then show the exact
        // target position, 2000, and the paused state.
        MusicService2.seekToPosition(app, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        MusicService2.queryPlayMusicStatus(app);
        deliverStarts(service);
        assertEquals(AudioMediaPlayer2.Status.Paused, lastStatus().status);
        assertEquals(2000, lastStatus().currentPosition);
    }

    /**
     * The service plays a virtual video: the prePlay answer for masid 7001 cuts a 3 s stream to its
     * 0.5-2.5 s clip.
     */
    private AudioMediaPlayer2 playClip() throws Exception {
        // With no song path and mas id 7001, the service must find the stream through prePlay.
        AudioItem2 item = song(1, "Morning Light");
        item.setSongPath(null);
        item.setMasid("7001");
        // The prePlay address comes from the app's configuration, loaded as at the splash.
        ApplicationConfig.getInstance().initAppConfig(app, null);
        // Waits for the configuration to load, since the prePlay address comes from it.
        MusicTestSupport.waitFor(() -> ApplicationConfig.getInstance().hasConfig());
        MusicService2.playMusic(app, item);
        // Passes the queued play intent straight to onStartCommand and then takes the player the
        // service made.
        service.onStartCommand(MusicTestSupport.nextStart(MusicService2.ACTION_PLAY), 0, 1);
        Field player = MusicService2.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        AudioMediaPlayer2 clip = (AudioMediaPlayer2) player.get(service);
        MusicTestSupport.waitFor(() -> clip.getStatus() == AudioMediaPlayer2.Status.Playing);
        return clip;
    }

    @Test
    public void aVirtualClipResumesWhereItPausedEndsOnTheMainThreadAndStopsPollingWhenReleased() throws Exception {
        AudioMediaPlayer2 clip = playClip();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MusicService2.pauseMusicPlay(app);
        shadowOf(Looper.getMainLooper()).idle();
        MusicService2.resumeMusicPlay(app);
        deliverStarts(service);
        // The position is counted from the clip's start: one second of looper time gives 1000, and
        // resuming keeps it.
        assertEquals(1000, clip.getCurrentPosition());

        // Past the clip's end the player goes back to its start and pauses.
        Thread[] completedOn = new Thread[1];
        clip.setOnCompletionListener(mp -> completedOn[0] = Thread.currentThread());
        // Another 1100 ms takes the position past 2000, the clip's 2.5 - 0.5 s length. The
        // completion listener must then run on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MusicTestSupport.waitFor(() -> completedOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), completedOn[0]);
        assertEquals(AudioMediaPlayer2.Status.Paused, clip.getStatus());

        Field task = AudioMediaPlayer2.class.getDeclaredField("mCheckIsCompleteTask");
        task.setAccessible(true);
        // Keeps the completion poller from the clip's player so the test can check it ends after
        // the release.
        AsyncTask<?, ?, ?> poller = (AsyncTask<?, ?, ?>) task.get(clip);
        // Another song gets a new player, and the clip's player is released with its poller.
        tap(song(2, "Evening Bell"));
        MusicTestSupport.waitFor(() -> poller.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(AsyncTask.Status.FINISHED, poller.getStatus());
    }

    @Test
    public void aSongSetAfterAVirtualClipHasItsOwnDuration() throws Exception {
        AudioMediaPlayer2 player = playClip();
        // The clip's duration is 2500 - 500 = 2000 ms. After reset and a new data source the full
        // 3000 ms song is reported, so the clip bounds are not kept.
        assertEquals(2000, player.getDuration());
        player.reset();
        player.setDataSource(song(2, "Evening Bell"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getDuration());
    }

    /** The process ends and the service is started again, as after the system killed it. */
    private void restart() {
        // Destroys the old service before building the new one, so its polling stops before setUp
        // runs again.
        controller.destroy();
        MusicTestSupport.setUp();
        controller = Robolectric.buildService(MusicService2.class).create();
        service = controller.get();
    }

    @Test
    public void aRestartGoesOnFromTheSavedSong() throws Exception {
        MusicService2.addMusicToPlayList(app, song(1, "A"));
        MusicService2.addMusicToPlayList(app, song(2, "B"));
        MusicService2.addMusicToPlayList(app, song(3, "C"));
        tap(song(2, "B"));

        restart();
        // After the restart, next goes from the saved song B to C. This shows the current item and
        // the list were both restored.
        MusicService2.playNextMusic(app);
        deliverStarts(service);
        assertEquals("C", lastStatus().item.getSongName());
    }

    @Test
    public void aRestartKeepsThePlayModeLastChosen() throws Exception {
        tap(song(1, "A"));
        MusicService2.setPlayMode(app, MusicService2.PlayMode.SingleRecycle);
        deliverStarts(service);

        restart();
        MusicService2.queryPlayMusicStatus(app);
        deliverStarts(service);
        // The play mode chosen before the restart is reported again after it.
        assertEquals(MusicService2.PlayMode.SingleRecycle, lastStatus().playMode);
    }

    @Test
    public void streamsGoThroughTheCachingProxyThenTheCacheFile() throws Exception {
        tap(song(5, "Lamp Song"));
        Field proxy = AudioMediaPlayer2.class.getDeclaredField("sHttpGetProxy");
        proxy.setAccessible(true);
        // If the proxy could not be made, the test checks only that the plain URL was used and
        // stops there.
        if (proxy.get(null) == null) {
            // Port 9090 is held by another process: the player falls back to the plain URL.
            assertEquals(DataSource.toDataSource(HOST + "music/audio/song5.wav"), player().getDataSource());
            return;
        }
        String proxied = "http://127.0.0.1:9090/music/audio/song5.wav";
        assertEquals(DataSource.toDataSource(proxied), player().getDataSource());

        // Fetch through the proxy as the platform player would.
        HttpURLConnection conn = (HttpURLConnection) new URL(proxied).openConnection();
        // Connection: close makes the proxy end the connection after the body, so the cache
        // listener sees the disconnect.
        conn.setRequestProperty("Connection", "close");
        byte[] body;
        try (InputStream in = conn.getInputStream()) {
            body = readAll(in);
        }
        File served = new File("stubs/server/data/m.media-portal.example/music/audio/song5.wav");
        // The body fetched through the proxy must have the stub file's full length.
        assertEquals(served.length(), body.length);
        // The proxy and its cache listener are made once per process; ask the listener where it keeps the song.
        Field listener = AudioMediaPlayer2.class.getDeclaredField("sWriteLocalFileListener");
        listener.setAccessible(true);
        File cached = ((WriteLocalFileListener) listener.get(null)).getCacheFile(HOST + "music/audio/song5.wav");
        // The cache file sits under music/ followed by the song URL's host and path.
        assertTrue(cached.getPath().endsWith("music/m.media-portal.example/music/audio/song5.wav"));
        // Waits for the cache file to reach the full length, since writing it may lag behind the
        // read.
        MusicTestSupport.waitFor(() -> cached.length() == served.length());
        assertTrue(Files.readAllBytes(served.toPath()).length == cached.length());

        tap(song(5, "Lamp Song"));
        assertNotNull(lastStatus().item);
        // A second tap on the same song must play the cached file's absolute path.
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), player().getDataSource());
    }

    /**
     * Reads in 4096-byte chunks until read returns -1 at the end of the stream, and returns all
     * the bytes read.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
