/*
 * Opens ContentActivity on channel c100 from the pages stub server. It checks the channel header
 * texts, the tab strip that appears once the header scrolls off, paging with a pull-up, switching
 * sub-channel tabs, and subscribe, like and share. A second visit checks that subscribe and like
 * state come back from storage. Subscribing while signed out only shows the sign-in toast.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(PagesRunner.class)
public class ChannelFragmentTest {

    @Before
    public void setUp() {
        // Each case gets the stub server running before it opens a page.
        PagesJobs.startServer();
    }

    @Test
    public void channelPageShowsHeaderTabsAndListAndKeepsSubscribeAndPraise() {
        // Subscribing needs a signed-in user; the second case shows what happens without one.
        PagesJobs.signIn();
        ListItem item = PagesJobs.item("2", "c100", "", PagesJobs.BASE + "c100", "c100");
        ContentActivity activity = PagesJobs.open(item);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // Twenty channel entries plus two further rows in the adapter.
        PagesJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1 + 20);
        assertEquals("Lhasa Today", PagesJobs.text(activity, R.id.channel_top_title));
        assertEquals("Lhasa City Channel", PagesJobs.text(activity, R.id.channel_top_name));
        assertEquals("News, music and stories from Lhasa, every day.", PagesJobs.text(activity, R.id.channel_top_desc));
        assertEquals("Subscribers 0", PagesJobs.text(activity, R.id.txt_subscribe));

        // the strip is pinned once the header scrolls away; at the end, pulling up loads the next page
        View strip = activity.findViewById(R.id.channel_tab_layout);
        // While the header is still on screen the pinned strip stays hidden.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        list.setSelection(list.getAdapter().getCount() - 1);
        // Lets the list's scroll callbacks run so the strip's visibility updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, strip.getVisibility());
        View pull = activity.findViewById(R.id.pulltorefreshview);
        // Down at y 300, move to y 100, then release: an upward drag of 200 px at the list's end,
        // which the pull view takes as load-more.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
        // The next page adds five entries, taking the count from 20 to 25.
        PagesJobs.waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 25);
        // the pinned strip names the sub-channels; its second tab loads that list
        ViewGroup pinned = (ViewGroup) strip.findViewById(R.id.tab);
        ViewGroup tabs = (ViewGroup) pinned.getChildAt(0);
        // Two tabs, one per sub-channel.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // The second sub-channel's list has three entries, still behind the same two rows.
        PagesJobs.waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 3);

        activity.findViewById(R.id.layout_subscribe).performClick();
        activity.findViewById(R.id.layout_praise).performClick();
        // Both counts go from 0 to 1 once the server calls return.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_subscribe).equals("Subscribers 1")
                && PagesJobs.text(activity, R.id.txt_praise).equals("Likes 1"));
        assertTrue(activity.findViewById(R.id.image_subscribe).isSelected());

        activity.findViewById(R.id.layout_share).performClick();
        // The share text carries the channel's article page address.
        assertTrue(PagesJobs.shared(activity).contains(PagesJobs.BASE + "article/c100.html"));

        // a second visit reads the stored rows back
        final ContentActivity again = PagesJobs.open(item);
        // A fresh activity for the same item must show the saved subscription and its count
        // without any click.
        PagesJobs.waitFor(() -> PagesJobs.text(again, R.id.txt_subscribe).equals("Subscribers 1")
                && again.findViewById(R.id.image_subscribe).isSelected());
        assertEquals("Likes 1", PagesJobs.text(again, R.id.txt_praise));
    }

    @Test
    public void subscribingSignedOutToastsSignInFirst() {
        // No signIn here, so the subscribe tap stops at the toast.
        ContentActivity activity = PagesJobs.open(PagesJobs.item("2", "c100", "", PagesJobs.BASE + "c100", "c100"));
        activity.findViewById(R.id.layout_subscribe).performClick();
        assertEquals(activity.getString(R.string.login_tips), ShadowToast.getTextOfLatestToast());
    }
}
