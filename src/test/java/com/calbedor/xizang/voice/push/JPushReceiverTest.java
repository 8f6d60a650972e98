/*
 * Sends the broadcast for a tapped push notification and checks which screen each item type opens.
 * It also checks that an audio item is handed to the application and which opened items reach the
 * browse history. Each call to open sends one broadcast, idles the main looper so the receiver
 * runs, and returns the class of the one activity it started. The history is read once, after all
 * five taps.
 */
package com.calbedor.xizang.voice.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.RadioLiveActivity;
import com.calbedor.xizang.voice.ui.activity.TVLiveActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = XvDlSearchSupport.start();
    }

    @Test
    public void openedNotificationOpensItsItemByTypeAndRecordsHistory() {
        // Type 1 opens a web page, 4 audio, 7 radio live, 8 TV live and 5 the content page; keep
        // this order, because the history assertion below depends on it.
        assertEquals(WebViewActivity.class, open("{\"type\":\"1\",\"url\":\"http://www.radio-portal.example/xydmh/xxts/page0.html\",\"title\":\"Festival\"}"));
        assertEquals(AudioActivity.class, open("{\"type\":\"4\",\"docid\":\"a1\",\"title\":\"Morning News\"}"));
        // Opening an audio item also stores it as the application's current audio item.
        assertEquals("a1", VtibetApplication.app().getAudioItem().getDocid());
        assertEquals(RadioLiveActivity.class, open("{\"type\":\"7\",\"docid\":\"r1\"}"));
        assertEquals(TVLiveActivity.class, open("{\"type\":\"8\",\"docid\":\"tv1\"}"));
        assertEquals(ContentActivity.class, open("{\"type\":\"5\",\"docid\":\"v1\",\"title\":\"Namtso\"}"));

        // Types 4 to 6 are recorded in the history; web pages and live channels are not.
        StringBuilder ids = new StringBuilder();
        for (ListItem item : DBManagerToBrowse.get(app)) {
            ids.append(item.getDocid()).append(' ');
        }
        // Only a1 and v1 are recorded, and v1, opened after a1, comes first; the trailing space is
        // there because the loop appends one after every docid.
        assertEquals("v1 a1 ", ids.toString());
    }

    /** Sends the broadcast the JPush SDK sends for a tapped notification; returns what opened. */
    private Class<?> open(String extra) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The package name is added as a category, as on the broadcast the SDK sends for the app.
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Xizang Voice");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "New item");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // The broadcast is delivered through the main looper; idling it runs the receiver before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Each tap must start exactly one activity, so a second started intent fails the test
        // here.
        assertNull(shadowOf(app).getNextStartedActivity());
        try {
            // The component's class name is turned back into a Class so callers can compare it
            // with the activity types; an unknown name fails the test.
            return Class.forName(started.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
