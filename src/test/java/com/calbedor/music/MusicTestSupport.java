package com.calbedor.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.calbedor.stubs.server.ContentServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the music and radio tests share: the content server, media that the shadow player knows
 * (every source lasts 3 s and prepares at once), a fresh play list per test and the last status
 * broadcast.
 */
public final class MusicTestSupport {
    public static final String HOST = "http://m.media-portal.example/";

    private MusicTestSupport() {
    }

    public static void setUp() {
        ContentServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The play list cache and the current item are static: each test starts from its own store.
        setStatic(PlayListManager2.class, "mInstance", null);
        setStatic(MusicService2.class, "mCurrentItem", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background answers arrive meanwhile). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest status the service broadcast, or null. */
    public static MusicPlayStatus lastStatus() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (MusicService2.ACTION_NOTIFY_PLAY_STATUS.equals(sent.get(i).getAction())) {
                return (MusicPlayStatus) sent.get(i).getSerializableExtra(MusicService2.EXTRA_PLAY_STATUS);
            }
        }
        return null;
    }

    /** The next service start with this action (other starts, such as status queries, are skipped). */
    public static Intent nextStart(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Hands every start command the app sent (static helpers use action-only intents) to the service. */
    public static void deliverStarts(MusicService2 service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getAction() != null && intent.getAction().startsWith("com.calbedor.music.action.")) {
                service.onStartCommand(intent, 0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
