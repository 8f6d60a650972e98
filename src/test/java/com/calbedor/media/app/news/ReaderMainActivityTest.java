/*
 * Robolectric tests of the reader home, run against ContentServer. They cover the channel tabs and
 * their pager pages, the side menu, and the headlines list with caching, paging, refresh and
 * opening an article. The static helper settle, also used by ReaderArticleTest, polls a condition
 * while idling the main looper and sleeping, so work done off the main thread has time to finish.
 * The private helpers rows, row, footer and footerText read the ListView through its
 * HeaderViewListAdapter. This lets checks count and index the story rows apart from the header and
 * footer views.
 */
package com.calbedor.media.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.fragment.IconTitleAbstractFragment;
import com.calbedor.media.app.news.fragment.IconTitleTimeFragment;
import com.calbedor.media.app.news.fragment.TitleAbstractFragment;
import com.calbedor.media.app.news.fragment.TitleTimeFragment;
import com.calbedor.media.app.news.fragment.TopPicIconTitleAbstarctFragment;
import com.calbedor.media.app.news.fragment.TopPicIconTitleTimeFragment;
import com.calbedor.media.app.news.fragment.TopPicTitleAbstractFragment;
import com.calbedor.media.app.news.fragment.TopPicTitleTimeFragment;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.util.AppConstants;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.xizang.voice.R;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderMainActivityTest {

    /**
     * The address of the headlines list. It is also the cache key that the refresh test writes
     * under.
     */
    static final String HEADLINES = "http://m.media-portal.example/reader/headlines/list.json";

    @Before
    public void setUp() {
        ContentServer.start();
        // What the older home sets before it opens the reader.
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        MainActivity.scaleDensity = MainActivity.density;
        MainActivity.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Tries up to 200 times. While the condition is false it idles the main looper and sleeps 25
     * ms, so it gives up after about 5 s. It never fails by itself; the assertions after it do.
     * The final idle runs even when the condition already holds, flushing work that became ready
     * at the last check.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsAChannelTabPerChannelWithItsStyleAndTheSideMenuOpensItsPages() throws Exception {
        ReaderMainActivity activity = Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.reader_content_vp);
        // Eight pager pages, one per channel.
        settle(() -> pager.getAdapter().getCount() == 8);

        // (Robolectric keeps the tab indicators on its TabHost shadow.)
        ShadowTabHost tabs = Shadow.extract(tabHost);
        assertEquals("Photo news", ((TextView) Shadow.<ShadowTabHost.ShadowTabSpec>extract(tabs.getSpecByTag("Photo news"))
                .getIndicatorAsView().findViewById(R.id.navigation_title)).getText().toString());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // The expected fragment class for each pager position, in channel order. Each class
        // reflects the list style chosen for that channel.
        Class<?>[] styles = {TopPicTitleTimeFragment.class, TitleTimeFragment.class, IconTitleAbstractFragment.class,
                TopPicIconTitleAbstarctFragment.class, TitleAbstractFragment.class, TopPicTitleAbstractFragment.class,
                TopPicIconTitleTimeFragment.class, IconTitleTimeFragment.class};
        for (int i = 0; i < styles.length; i++) {
            assertEquals(styles[i], pages.getItem(i).getClass());
        }

        // The side menu's setting item opens the settings page with type "news".
        activity.findViewById(R.id.reader_menu_setting_layout).performClick();
        Intent setting = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("news", setting.getStringExtra("type"));
        // Clearing the cache reports success in a toast.
        activity.findViewById(R.id.reader_menu_clearcache_layout).performClick();
        assertEquals(activity.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.reader_menu_search_layout).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The collection page is told which module to show, here NEWS.
        activity.findViewById(R.id.reader_menu_collection_layout).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(AppConstants.ModuleType.NEWS, collection.getSerializableExtra("collection_module_type"));
    }

    @Test
    public void selectedListRefreshesWhenItsDataChangedThenPagesToTheEndAndOpensTheArticle() throws Exception {
        // An older copy in the cache: the list shows it first, then learns that the data changed.
        Method writeCache = RemoteDataService.class.getDeclaredMethod("writeCache", String.class, String.class);
        // writeCache is private and static, so it is invoked by reflection with a null target. The
        // cached copy has one top picture and one story, so the three stories waited for below
        // come from the server.
        writeCache.setAccessible(true);
        writeCache.invoke(null, HEADLINES, "{\"page_info\":{\"page_count\":1,\"page_index\":0},\"topic_datas\":[{\"title\":\"Old top\","
                + "\"pv\":\"1\",\"date\":\"d\",\"pic\":\"\",\"url\":\"u\"}],\"datas\":[{\"title\":\"Old story\",\"pv\":\"1\",\"date\":\"d\","
                + "\"spic\":\"\",\"url\":\"u\",\"abstract\":\"a\"}]}");

        ReaderMainActivity activity = Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
        // The list view may not exist yet, hence the null check. rows returns -1 until the list
        // has an adapter.
        settle(() -> activity.findViewById(R.id.reader_listview) != null && rows(activity) == 3);
        ListView list = (ListView) activity.findViewById(R.id.reader_listview);
        assertEquals("Headlines story 1", row(list, 0));
        ViewPager top = (ViewPager) list.findViewById(R.id.top_pic_vp);
        // The list header holds a pager with two top pictures.
        assertEquals(2, top.getAdapter().getCount());
        assertEquals("Headlines top picture one", ((TextView) list.findViewById(R.id.top_title)).getText().toString());

        // Each footer click loads one more page of three stories: 3, then 6, then 9.
        footer(list).performClick();
        settle(() -> rows(activity) == 6);
        footer(list).performClick();
        settle(() -> rows(activity) == 9);
        assertEquals("Headlines story 9", row(list, 8));
        // After the ninth story, the footer shows the no_more_data text.
        assertTrue(footerText(list).contains(activity.getString(R.string.no_more_data)));
        // a refresh that brings page 0 back (the cache older again) lets the list page on anew
        writeCache.invoke(null, HEADLINES, "{}");
        ((com.calbedor.widget.xlistview.XListView) list).startRefresh();
        // startRefresh reloads from the first page, so the rows drop back to 3 and a footer click
        // pages on again to 6.
        settle(() -> rows(activity) == 3);
        footer(list).performClick();
        settle(() -> rows(activity) == 6);
        assertEquals(6, rows(activity));

        // ListView positions count the header views ahead of the rows, so this is not index 6 of
        // the wrapped adapter. The tapped story opens ReaderDetailWebActivity for article 1002.
        list.performItemClick(null, 2 + 4, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderDetailWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://m.media-portal.example/reader/article/1002.json", article.getStringExtra("url"));
    }

    @Test
    public void aRefreshThatCannotBeParsedKeepsTheShownStories() throws Exception {
        ReaderMainActivity activity = Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
        settle(() -> activity.findViewById(R.id.reader_listview) != null && rows(activity) == 3);
        ListView list = (ListView) activity.findViewById(R.id.reader_listview);
        // Finds the headlines fragment by its class, the style of the first channel.
        TopPicTitleTimeFragment headlines = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopPicTitleTimeFragment) headlines = (TopPicTitleTimeFragment) f;
        }
        // the response breaks off in the middle
        headlines.refresh("{\"page_info\":{\"page_count\":1,\"page_index\":0},\"topic_datas\":[],\"datas\":[{\"title\":");
        // Lays the list out again so any adapter change from the refresh reaches the views before
        // the checks.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The broken JSON leaves the three stories and the header's top picture as they were.
        assertEquals(3, rows(activity));
        assertEquals("Headlines story 1", row(list, 0));
        assertEquals("Headlines top picture one", ((TextView) list.findViewById(R.id.top_title)).getText().toString());
    }

    /**
     * Returns -1 when there is no adapter yet, so settle conditions that compare against a count
     * stay false instead of throwing. Counting the wrapped adapter leaves out the header and
     * footer.
     */
    private static int rows(ReaderMainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.reader_listview);
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Adds the header count so that i = 0 is the first story.
     */
    private static String row(ListView list, int i) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((TextView) a.getView(a.getHeadersCount() + i, null, list).findViewById(R.id.reader_list_item_title)).getText().toString();
    }

    /**
     * Takes the footer as the last position of the wrapping adapter, building its view fresh with
     * getView.
     */
    private static android.view.View footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    private static String footerText(ListView list) {
        StringBuilder s = new StringBuilder();
        collect(footer(list), s);
        return s.toString();
    }

    /**
     * Walks the view tree depth first, appending each TextView's text followed by '|', so one
     * contains check can find a message in any nested TextView of the footer.
     */
    private static void collect(android.view.View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), s);
        }
    }
}
