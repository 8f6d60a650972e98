package com.calbedor.music;

import static com.calbedor.music.MusicTestSupport.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.calbedor.media.app.music.mediaplayer.WriteLocalFileListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The song cache behind the streaming proxy, told of each connection as the proxy tells it (the
 * proxy's fixed port may be held by another process, so it is not started here).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCacheTest {
    private static final byte[] SONG = {1, 2, 3, 4};
    private WriteLocalFileListener listener;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        listener = new WriteLocalFileListener(new File(RuntimeEnvironment.getApplication().getCacheDir(), "music").getPath());
    }

    private void stream(String url, boolean isSeek, int from) {
        listener.onConnect(url, isSeek, SONG.length - from);
        listener.onReceive(SONG, from, SONG.length - from);
        listener.onDisconnect();
    }

    @Test
    public void aSeekAfterTheSongIsCachedKeepsTheCacheFile() {
        String url = HOST + "music/audio/song1.wav";
        stream(url, false, 0);
        File cached = listener.getCacheFile(url);
        assertEquals(SONG.length, cached.length());

        stream(url, true, 2);
        assertEquals(SONG.length, cached.length());
    }

    @Test
    public void aSongWhoseTempFileCannotBeMadeStillStreams() {
        // A signed URL: its last part is longer than a file name may be, so no temp file is made.
        String url = HOST + "music/audio/song1.wav?sign=" + "0123456789abcdef".repeat(16);
        stream(url, false, 0);
        assertFalse(listener.getCacheFile(url).exists());
    }
}
