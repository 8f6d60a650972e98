/*
 * Opens ContentActivity on programme column p200 and checks how it pages through
 * programa_lists.json on the stub server. pageRequests counts requests for a given pageindex, and
 * scrollToEnd jumps to the last row so the list sees its end. One case checks that the column
 * stops asking after its last page. The other routes a malformed first reply for pageindex 1 and
 * checks that a pull-up asks for that page again.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(PagesRunner.class)
public class ColumnFragmentTest {

    @Before
    public void setUp() {
        PagesJobs.startServer();
    }

    /**
     * Counts recorded requests for the p200 programme list that carry the given pageindex.
     */
    private static long pageRequests(String page) {
        return ContentServer.requests().stream()
                .filter(r -> r.contains("programa_lists.json") && r.contains("channelID=p200") && r.contains("pageindex=" + page)).count();
    }

    /**
     * Selects the last row, then idles the main looper 100 ms so the list's scroll callback sees
     * the end.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void columnPagesItsProgrammesAndStopsAtTheLastPage() {
        ContentActivity activity = PagesJobs.open(PagesJobs.item("3", "p200", "", PagesJobs.BASE + "p200", "p200"));
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        PagesJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Gives the list a layout pass so its first child exists before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.voice_item_title);
        assertEquals("Morning programme 1", first.getText().toString());

        scrollToEnd(list);
        // Reaching the end loads five more rows, taking the count from 20 to 25.
        PagesJobs.waitFor(() -> list.getAdapter().getCount() == 25);
        long before = pageRequests("2");
        scrollToEnd(list);
        PagesJobs.waitFor(() -> true);
        // Both counts must be zero: neither reaching the end nor doing it again at 25 rows asked
        // for pageindex 2, so the column stops at 25.
        assertEquals(0, before + pageRequests("2"));
        // Page index 1 was requested only once.
        assertEquals(1, pageRequests("1"));
        assertEquals(25, list.getAdapter().getCount());
    }

    @Test
    public void aPageWithABrokenEntryIsAskedForAgain() throws Exception {
        // Takes the stub server's own page handler by reflection so the replacement route can pass
        // every other request on to it.
        Method page = Class.forName("com.calbedor.stubs.server.XvPagesRoutes").getDeclaredMethod("page", ContentServer.Request.class);
        page.setAccessible(true);
        AtomicBoolean broken = new AtomicBoolean(true);
        ContentServer.route("m.media.example", "/vtibet/programa_lists.json", request -> {
            // getAndSet lets only the first pageindex 1 request get the broken body; later ones
            // fall through to the normal handler.
            if (request.param("pageindex", "0").equals("1") && broken.getAndSet(false)) {
                // A datas entry that is a plain string rather than an item object.
                return "{\"code\":0,\"message\":\"\",\"page_info\":{\"count\":3},\"datas\":[\"broken\"]}".getBytes("UTF-8");
            }
            try {
                return (byte[]) page.invoke(null, request);
            } catch (ReflectiveOperationException e) {
                // The handler may throw IOException, so reflective failures are wrapped in one.
                throw new IOException(e);
            }
        });
        // Baseline of earlier pageindex 1 requests, so only this case's requests are counted.
        long before = pageRequests("1");
        ContentActivity activity = PagesJobs.open(PagesJobs.item("3", "p200", "", PagesJobs.BASE + "p200", "p200"));
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        final View pull = activity.findViewById(R.id.pulltorefreshview);
        PagesJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);

        scrollToEnd(list);
        // Waits until the broken reply has been served and the pull view's private loading flag is
        // back to false, so a new load can start.
        PagesJobs.waitFor(() -> !broken.get() && !(Boolean) ReflectionHelpers.getField(pull, "loading"));
        // pulling up again at the end
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // The second request gets the normal page, five more rows.
        PagesJobs.waitFor(() -> list.getAdapter().getCount() == 25);
        // Two requests for pageindex 1: the broken one and the retry.
        assertEquals(before + 2, pageRequests("1"));
    }
}
