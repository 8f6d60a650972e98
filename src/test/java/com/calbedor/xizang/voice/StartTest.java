package com.calbedor.xizang.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.components.download.DownloadService;
import com.calbedor.components.push_info.PushService;
import com.calbedor.media.SplashActivity;
import com.calbedor.media.app.music.MusicPlayerActivity;
import com.calbedor.music.AudioMediaPlayer2;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.xizang.voice.service.AudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The start command plays Android's part for services: a service is created once and gets each
 * later start and bind until its starts have stopped and no bind is left.
 */
@RunWith(PagesRunner.class)
public class StartTest {

    @Test
    public void startedServicesRunOnceUntilStoppedAndBindsStayBinds() throws Exception {
        MusicTestSupport.setUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Start start = new Start();
        // The older splash starts PushService with a plain intent; the application binds AudioService.
        start.open(new Intent(app, SplashActivity.class));
        runUntil(start, () -> !(start.top() instanceof SplashActivity)); // its 3 s wait, then the home
        assertTrue(Start.AppServices.started.contains(PushService.class.getName()));
        assertFalse(Start.AppServices.started.contains(AudioService.class.getName()));
        assertTrue(Start.AppServices.instances.containsKey(AudioService.class.getName()));

        AudioItem2 song = new AudioItem2();
        song.setType(AudioItem2.Type.Music);
        song.setSongName("Morning Light");
        song.setSingerName("Dolma");
        song.setSongPath(MusicTestSupport.HOST + "music/audio/song1.wav");
        MusicService2.playMusic(app, song);
        start.run(2000, 500);
        Service music = Start.AppServices.instances.get(MusicService2.class.getName()).get();
        // The player page drives the one service: pause, resume, seek to the middle, play mode.
        int sent = shadowOf(app).getBroadcastIntents().size();
        start.open(new Intent(app, MusicPlayerActivity.class));
        Activity page = start.top();
        // its play button waits for the service's answer to the page's status query, and for playing
        runUntil(start, () -> shadowOf(app).getBroadcastIntents().subList(sent, shadowOf(app).getBroadcastIntents().size()).stream()
                .anyMatch(i -> MusicService2.ACTION_NOTIFY_PLAY_STATUS.equals(i.getAction()))
                && MusicTestSupport.lastStatus().status == AudioMediaPlayer2.Status.Playing);
        page.findViewById(R.id.music_player_play).performClick();
        start.run(1000, 250);
        assertEquals(AudioMediaPlayer2.Status.Paused, MusicTestSupport.lastStatus().status);
        page.findViewById(R.id.music_player_play).performClick();
        MusicService2.seekToPosition(app, 30000); // as the page's seek bar does
        page.findViewById(R.id.music_player_play_mode).performClick();
        start.run(1500, 1000);
        assertEquals(AudioMediaPlayer2.Status.Playing, MusicTestSupport.lastStatus().status);
        assertTrue(((TextView) page.findViewById(R.id.music_play_time)).getText().toString().startsWith("0:3"));
        assertEquals(app.getString(R.string.music_single_recycle),
                ((TextView) page.findViewById(R.id.music_player_play_mode_title)).getText().toString());
        assertSame(music, Start.AppServices.instances.get(MusicService2.class.getName()).get());

        MusicService2.stopService(app);
        start.run(1000, 250);
        assertFalse(Start.AppServices.instances.containsKey(MusicService2.class.getName()));
    }

    /**
     * The older Downloads page binds the download service that the app started, so a pause there
     * stops the running download, and a start resumes it from the stored size.
     */
    @Test
    public void theDownloadsPagePausesTheRunningDownloadAndResumesIt() throws Exception {
        byte[] source = new byte[2000000];
        new Random(1).nextBytes(source);
        CountDownLatch held = new CountDownLatch(1);
        List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        // Serves the file, holding a download from byte 0 after its first 100 KB until the pause.
        HttpServer slow = HttpServer.create(new InetSocketAddress(System.getProperty("server.address", "127.0.0.1"), 0), 0);
        slow.createContext("/film.mp4", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            ranges.add(range);
            ex.sendResponseHeaders(from == 0 ? 200 : 206, source.length - from);
            int first = range != null && from == 0 ? 100000 : 0;
            try (OutputStream out = ex.getResponseBody()) {
                out.write(source, 0, first);
                out.flush();
                held.await(first > 0 ? 10 : 0, TimeUnit.SECONDS);
                out.write(source, from + first, source.length - from - first);
            } catch (IOException | InterruptedException e) {
                // the size probe hangs up early
            }
        });
        slow.start();
        Application app = RuntimeEnvironment.getApplication();
        Config.setDownloadOnMobileNetwork(app, true);
        String link = "http://m.media-portal.example:" + slow.getAddress().getPort() + "/film.mp4";
        Bundle bundle = new Bundle();
        bundle.putString("downloadUrl", link);
        bundle.putInt("category", DownloadEntity.CATEGORY_TV);
        bundle.putString("title", "Evening film");
        Start start = new Start();
        start.open(new Intent(app, DownloadActivity.class)); // a screen to start from; the page lists rows it opens with
        app.startService(new Intent(app, DownloadService.class).putExtra("download_bundle", bundle));
        DownloadDao dao = new DownloadDao(app);
        runUntil(start, () -> dao.getEntity(link) != null && dao.getEntity(link).getCurrentSize() > 0);
        start.open(new Intent(app, DownloadActivity.class));
        start.run(1000, 250);
        ListView list = (ListView) start.top().findViewById(R.id.download_list);
        shadowOf(list).populateItems();
        View pause = list.getChildAt(0).findViewById(R.id.pause_download_btn);
        assertEquals(View.VISIBLE, pause.getVisibility());
        Service downloads = Start.AppServices.instances.get(DownloadService.class.getName()).get();
        pause.performClick();
        held.countDown();
        start.run(1500, 1000);
        DownloadEntity row = dao.getEntity(link);
        long stored = row.getCurrentSize();
        start.run(1500, 1000);
        assertTrue(stored < source.length);
        assertEquals(stored, new File(row.getFilePath()).length());

        list.getChildAt(0).findViewById(R.id.start_download_btn).performClick();
        runUntil(start, () -> dao.getEntity(link).getCurrentSize() == source.length);
        assertEquals("bytes=" + stored + "-" + source.length, ranges.get(ranges.size() - 1));
        assertArrayEquals(source, Files.readAllBytes(new File(row.getFilePath()).toPath()));
        // The paused service stopped itself, but the page's bind kept it for the start.
        assertSame(downloads, Start.AppServices.instances.get(DownloadService.class.getName()).get());
        slow.stop(0);
    }

    /** A second track asked for while the first one plays replaces it and plays. */
    @Test
    public void theAudioServicePlaysASecondTrackAfterTheFirst() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // calls a device refuses in the player's state throw, as on a device
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        MediaHandleAidl player = (MediaHandleAidl) service.onBind(new Intent());
        player.prepared("http://m.media.example/vtibet/media/morning_news.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        player.prepared("http://m.media.example/vtibet/media/namtso_winter.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getDuration());
    }

    /** Lets the app run until the condition holds, for at most 20 s. */
    private static void runUntil(Start start, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            start.run(250, 250);
        }
    }
}
