package com.calbedor.xizang.voice;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.db.DBHelper;
import com.calbedor.xizang.voice.download.DownloadDB;
import com.calbedor.xizang.voice.download.DownloadManager;
import com.calbedor.xizang.voice.download.DownloadService;
import com.calbedor.xizang.voice.download.DownloadTask;
import com.calbedor.xizang.voice.service.AudioService;
import com.calbedor.xizang.voice.ui.activity.PackActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests of the downloads and Mine pages share: the app's services, waiting, PackActivity. */
public final class XvDlSearchSupport {

    private XvDlSearchSupport() {
    }

    /**
     * Starts the content server and answers the app's bindings with the real services, as the
     * system does in the app's own process (the application bound the audio service while
     * starting, before this could answer it).
     */
    public static Application start() throws Exception {
        ContentServer.start();
        // The app's singletons outlive a test's application; each test starts them afresh.
        for (Class<?> c : Arrays.asList(DownloadManager.class, DownloadTask.class, DownloadDB.class)) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DBHelper.sInstance = null;
        Application app = RuntimeEnvironment.getApplication();
        IBinder audio = null;
        for (Class<? extends Service> c : Arrays.asList(DownloadService.class, AudioService.class)) {
            Intent intent = new Intent(app, c);
            audio = Robolectric.buildService(c, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), audio);
        }
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, AudioService.class), audio);
        }
        return app;
    }

    /** Runs the main looper until the condition holds (background answers arrive meanwhile). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Opens PackActivity on a page type, as the Mine rows do, and returns its page. */
    public static Fragment openPack(String type, String title) {
        Application app = RuntimeEnvironment.getApplication();
        PackActivity activity = Robolectric.buildActivity(PackActivity.class,
                new Intent(app, PackActivity.class).putExtra("type", type).putExtra("titleTxt", title)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
