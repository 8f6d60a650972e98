package com.calbedor.xizang.voice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calbedor.stubs.server.ContentServer;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the content-page tests share: the content server, waiting for answers, opening items. */
public final class PagesJobs {

    public static final String BASE = "http://m.media.example/vtibet/xvpages/";

    private PagesJobs() {
    }

    /** Starts the content server and waits until the app holds AudioService's binder. */
    public static void startServer() {
        ContentServer.start();
        waitFor(() -> VtibetApplication.app().getMediaHandleAidl() != null);
    }

    /** Lets Robolectric's MediaPlayer play a stream address (a minute long, prepared at once). */
    public static void playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Runs the main looper, its clock moving 10 ms a turn, until the condition holds (answers
     * come back on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs a user in through the LeanCloud stand-in. */
    public static void signIn() {
        AVUser.loginWithAuthData(MyUser.class, new AVUser.AVThirdPartyUserAuth("token", "0", "qq", "reader"),
                new LogInCallback<MyUser>() {
                    @Override
                    public void done(MyUser user, AVException e) {
                    }
                });
        waitFor(() -> AVUser.getCurrentUser() != null);
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text a share sheet started from the activity offers. */
    public static String shared(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    public static ListItem item(String type, String docid, String docurl, String chnlurl, String channelID) {
        ListItem item = new ListItem();
        item.setType(type);
        item.setDocid(docid);
        item.setDocurl(docurl);
        item.setChnlurl(chnlurl);
        item.setChannelID(channelID);
        item.setTitle("item " + docid);
        return item;
    }

    /** ContentActivity as a tapped row opens it. */
    public static ContentActivity open(ListItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("item", item);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /** The class an intent starts. */
    public static String target(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
