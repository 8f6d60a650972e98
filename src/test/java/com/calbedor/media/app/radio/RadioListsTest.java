/*
 * Drives RadioMainActivity under Robolectric through the recommended, hot and presenters tabs,
 * each time waiting for the tab's fragment and then its list to fill before touching rows. A row
 * click on the first two tabs is checked through the next MusicService2.ACTION_PLAY start and the
 * AudioItem2 it carries. A presenter click is checked through the next started activity, whose
 * intent is then used to build RadioPeopleSecondActivity and read the page it loads. Each test
 * starts from MusicTestSupport.setUp and a freshly built activity.
 */
package com.calbedor.media.app.radio;

import static com.calbedor.music.MusicTestSupport.nextStart;
import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.PlatformTabHost;
import com.calbedor.media.app.radio.fragment.RadioPeopleFragment;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The recommended and hot tabs (lists whose rows play; pull to refresh) and the
 * presenters tab with the presenter page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XizangVoiceApplication.class, shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class RadioListsTest {
    private Application app;
    private RadioMainActivity activity;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the tab host exists
        // before any test switches tabs.
        activity = Robolectric.buildActivity(RadioMainActivity.class).setup().get();
    }

    // Switching tabs does not attach the fragment at once, so this waits until the fragment with
    // that tag exists and has a view before looking up the list inside it by id.
    private XListView openTab(int index, String tag, int listId) throws InterruptedException {
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return (XListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
    }

    // Counts data rows only: the adapter count minus header and footer views. With an adapter
    // count of 4, one header and one footer, this gives 2. While no adapter is set it returns -1,
    // so a wait for 2 keeps polling.
    private static int rows(XListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    // Reads the item sent to the player: the next play start from MusicTestSupport, with the
    // AudioItem2 stored under EXTRA_MUSIC_ITEM.
    private static AudioItem2 played() {
        return (AudioItem2) nextStart(MusicService2.ACTION_PLAY).getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM);
    }

    @Test
    public void recommendedAndHotRowsPlayAndRefresh() throws Exception {
        XListView recommended = openTab(2, "radio_recommand", R.id.radio_recommand_list);
        waitFor(() -> rows(recommended) == 2);
        // Positions given to performItemClick index the adapter with header views included, so the
        // position is not the same as the data row index.
        recommended.performItemClick(null, 2, 0);
        AudioItem2 item = played();
        assertEquals("Herders Hour", item.getSongName());
        assertEquals(AudioItem2.Type.RadioDemand, item.getType());
        assertEquals("radio_recommand", item.getTag());

        XListView hot = openTab(3, "radio_hot", R.id.radio_hot_list);
        waitFor(() -> rows(hot) == 2);
        hot.performItemClick(null, 1, 0);
        AudioItem2 top = played();
        assertEquals("Top Requests", top.getSongName());
        assertEquals("FM 93.2", top.getSingerName());
        assertEquals("radio_hot", top.getTag());
        // The wait below needs both the row count and a filled title at position 1, so the
        // refreshed rows are in place before the footer is clicked.
        hot.startRefresh();
        waitFor(() -> rows(hot) == 2 && ((TextView) hot.getAdapter().getView(1, null, hot)
                .findViewById(R.id.radio_recommand_item_title)).getText().length() > 0);
        // The load-more footer appends the next page.
        hot.getAdapter().getView(hot.getAdapter().getCount() - 1, null, hot).performClick();
        waitFor(() -> rows(hot) > 2);
        assertTrue(rows(hot) > 2);
    }

    @Test
    public void presentersAndThePresenterPage() throws Exception {
        // The presenters tab is index 4, after recommended at 2 and hot at 3.
        XListView people = openTab(4, "radio_people", R.id.radio_people);
        waitFor(() -> rows(people) == 2);
        assertEquals("Dawa", ((TextView) people.getAdapter().getView(1, null, people)
                .findViewById(R.id.radio_people_first_name)).getText().toString());
        people.performItemClick(null, 2, 0);
        // The intent is read from the application shadow's queue of started activities.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(RadioPeopleSecondActivity.class.getName(), page.getComponent().getClassName());
        // The presenter page gets its data address from the "link" extra, and the clicked row
        // decides which presenter file it names.
        assertTrue(page.getStringExtra("link").endsWith("radio/people/yangchen.json"));

        // Building the page from the captured intent gives it the same extras the row click set.
        RadioPeopleSecondActivity second = Robolectric.buildActivity(RadioPeopleSecondActivity.class, page).setup().get();
        TextView name = (TextView) second.findViewById(R.id.radio_people_second_name);
        // The name is filled after the page's load returns, so the test waits instead of reading
        // it at once.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Yangchen", name.getText().toString());
        assertEquals("Female", ((TextView) second.findViewById(R.id.radio_people_second_sex)).getText().toString());
        assertEquals("Yangchen reads the Night Stories.",
                ((TextView) second.findViewById(R.id.radio_people_second_introduction)).getText().toString());
        ImageView head = (ImageView) second.findViewById(R.id.radio_people_second_head);
        // The head image is set later than the text, so it gets its own wait.
        waitFor(() -> head.getDrawable() != null);
        assertTrue(head.getDrawable() != null);
    }
}
