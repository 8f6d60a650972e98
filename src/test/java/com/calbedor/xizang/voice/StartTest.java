package com.calbedor.xizang.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command plays Android's part for services: a started service is created once and gets
 * each later start until it is stopped; what the app bound is left to the binding.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startedServicesRunOnceUntilStoppedAndBindsStayBinds() throws Exception {
        MusicTestSupport.setUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Start start = new Start();
        // The older splash starts PushService with a plain intent; the application binds AudioService.
        start.open(new Intent(app, SplashActivity.class));
        start.run(1000, 250);
        assertTrue(start.running.containsKey(PushService.class.getName()));
        assertFalse(start.running.containsKey(AudioService.class.getName()));

        AudioItem2 song = new AudioItem2();
        song.setType(AudioItem2.Type.Music);
        song.setSongName("Morning Light");
        song.setSingerName("Dolma");
        song.setSongPath(MusicTestSupport.HOST + "music/audio/song1.wav");
        MusicService2.playMusic(app, song);
        start.run(2000, 500);
        Service music = start.running.get(MusicService2.class.getName()).get();
        // The player page drives the one service: pause, resume, seek to the middle, play mode.
        start.open(new Intent(app, MusicPlayerActivity.class));
        Activity page = start.top();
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
        assertSame(music, start.running.get(MusicService2.class.getName()).get());

        MusicService2.stopService(app);
        start.run(1000, 250);
        assertFalse(start.running.containsKey(MusicService2.class.getName()));
    }
}
