package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.time.Duration;

@RunWith(PagesRunner.class)
public class ColumnFragmentTest {

    @Before
    public void setUp() {
        PagesJobs.startServer();
    }

    private static long pageRequests(String page) {
        return ContentServer.requests().stream()
                .filter(r -> r.contains("programa_lists.json") && r.contains("channelID=p200") && r.contains("pageindex=" + page)).count();
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void columnPagesItsProgrammesAndStopsAtTheLastPage() {
        ContentActivity activity = PagesJobs.open(PagesJobs.item("3", "p200", "", PagesJobs.BASE + "p200", "p200"));
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        PagesJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.voice_item_title);
        assertEquals("Morning programme 1", first.getText().toString());

        scrollToEnd(list);
        PagesJobs.waitFor(() -> list.getAdapter().getCount() == 25);
        long before = pageRequests("2");
        scrollToEnd(list);
        PagesJobs.waitFor(() -> true);
        assertEquals(0, before + pageRequests("2"));
        assertEquals(1, pageRequests("1"));
        assertEquals(25, list.getAdapter().getCount());
    }
}
