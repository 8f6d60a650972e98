/*
 * Checks that the message list shows the feed picked by the global language value and that tapping
 * a row opens a different screen depending on the row's type. setUp starts the app through the
 * shared test support and saves the current value of the static VtibetApplication.zh_CN. The test
 * then overwrites it, and tearDown puts it back. After the rows load, the test lays them out,
 * reads the first row's title and time, and clicks each of the three rows in turn, matching every
 * click to the next started activity.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.calbedor.xizang.voice.XvDlSearchSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMessageFragmentTest {
    private Application app;
    /**
     * Holds the value of the static language field from before the test, so that tearDown can
     * restore it.
     */
    private int language;

    @Before
    public void setUp() throws Exception {
        app = XvDlSearchSupport.start();
        language = VtibetApplication.zh_CN;
    }

    @After
    public void tearDown() {
        // zh_CN is static, so without this restore the value 0 set by the test would stay in place
        // for later tests in the same process.
        VtibetApplication.zh_CN = language;
    }

    @Test
    public void feedOfTheLanguageOpensItemsByType() throws Exception {
        // The feed served for value 0 is the one whose first title ends in "(Tibetan feed)".
        VtibetApplication.zh_CN = 0;
        MyMessageFragment page = (MyMessageFragment) XvDlSearchSupport.openPack("2007", "Messages");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // The adapter fills in asynchronously, so this polls until all three messages have
        // arrived; reading rows any earlier could fail.
        await(() -> list.getAdapter().getCount() == 3);
        // The list is never laid out in this test, so getChildAt would return null until its rows
        // are built here.
        shadowOf(list).populateItems();
        assertEquals("Festival schedule (Tibetan feed)", text(list, 0, R.id.msg_title));
        assertEquals("2026-12-15", text(list, 0, R.id.msg_time));

        list.getChildAt(0).performClick();
        // Started intents are taken from a queue in the order they were started, so each click is
        // followed by exactly one read.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The row of the first type opens the web view and passes the page address in the "url"
        // extra.
        assertEquals("http://www.radio-portal.example/xydmh/xxts/page0.html", web.getStringExtra("url"));
        list.getChildAt(1).performClick();
        assertEquals(AudioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(2).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(ListView list, int row, int id) {
        // Only works once populateItems has built the row; the id must name a TextView inside that
        // row.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
