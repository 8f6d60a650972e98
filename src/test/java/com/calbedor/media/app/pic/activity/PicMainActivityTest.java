/*
 * Robolectric tests drive PicMainActivity against the ContentServer stub. They check the pager's
 * five channel fragments, the side menu's launches, paged picture lists, the viewer intent built
 * from a row tap, and how lists are rebuilt after paging away or recreation. The static helpers do
 * most of the plumbing: settle pumps the main looper until a condition holds, and fragment finds a
 * fragment through nested fragment managers. rows counts a list's data rows, or answers -1 while
 * the list is not ready, and tapPicture and tapList feed synthetic touches straight to views'
 * touch listeners. Launch checks read the activity shadow's queue of started intents, and each
 * getNextStartedActivity call takes one intent off, so reads must follow the order of the clicks.
 */
package com.calbedor.media.app.pic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.pic.activity.menu.PicSettingActivity;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.fragment.PicFHaveTopPicFrag;
import com.calbedor.media.app.pic.fragment.PicFNoTopPicFrag;
import com.calbedor.media.app.pic.fragment.PicFSpecialFrag;
import com.calbedor.media.app.pic.fragment.PicFhaveSecTabFrag;
import com.calbedor.media.app.pic.fragment.PicfilmFragHaveTopPic;
import com.calbedor.media.app.pic.fragment.PicfilmFragNoTopPic;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.util.AppConstants;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.PicXListView;
import com.calbedor.xizang.voice.view.PicamongXListView;
import com.calbedor.xizang.voice.view.Picviewpager;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicMainActivityTest {

    @Before
    public void setUp() {
        // The stub server is started before every test so that the requests these screens make
        // have something to answer them.
        ContentServer.start();
        // The static density is filled from the test environment's display metrics before any
        // screen is built, so everything started afterwards sees the runtime value.
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }

    /**
     * Polls done up to 200 times; each round runs every task queued on the main looper, then
     * sleeps 25 ms so background threads can post their results, for a worst case of about 5
     * seconds. A last idle runs even when done never became true, and settle itself asserts
     * nothing, so callers check the outcome afterwards. It is public so the viewer tests can reuse
     * it.
     */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search: the first fragment in fm's list that is an instance of cls wins;
     * otherwise the child managers of fragments that have a view are searched in list order, and
     * null means no match. Because the first match wins, a second instance of a class, such as the
     * PicFHaveTopPicFrag at pager position 4, can be hidden behind another, which is why that
     * channel is looked up by tag instead.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentManager fm, Class<T> cls) {
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            // Fragments without a view are not descended into, so children of a fragment whose
            // view is not yet created or already torn down are not reported.
            if (f != null && f.getView() != null) {
                T child = fragment(f.getChildFragmentManager(), cls);
                if (child != null) return child;
            }
        }
        return null;
    }

    /**
     * Answers -1 while the fragment, its view, the list or its adapter is missing, so a settle
     * condition comparing with a positive count keeps waiting instead of throwing. Otherwise it
     * counts only the rows of the adapter wrapped inside HeaderViewListAdapter, leaving out header
     * and footer views; the hot list with three sets answers 3 however many headers it has.
     */
    private static int rows(Fragment f, int listId) {
        if (f == null || f.getView() == null || f.getView().findViewById(listId) == null) return -1;
        ListView list = (ListView) f.getView().findViewById(listId);
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A tap at time t that the list's gesture detector alone sees. */
    private static void tapList(View list, long t) {
        // The listener registered on the list is read from its shadow and called directly, so no
        // other view in the hierarchy gets these events.
        View.OnTouchListener gestures = shadowOf(list).getOnTouchListener();
        gestures.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up comes 50 ms after the down at the same point (5, 5), so the detector sees a short
        // tap with no movement.
        gestures.onTouch(list, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the looper clock past the double-tap timeout lets a delayed single-tap
        // confirmation run before the caller looks for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** A tap on a row's picture: the picture sees the down, then the list the whole tap. Returns its time. */
    private static long tapPicture(View picture, View list) {
        // The time comes from SystemClock so the events agree with the looper's clock; it is
        // returned so a later tapList can be placed relative to this tap.
        long t = SystemClock.uptimeMillis();
        // Only the down reaches the picture's own listener, as when a finger lands on the picture
        // and the list then handles the whole gesture.
        shadowOf(picture).getOnTouchListener().onTouch(picture, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tapList(list, t);
        return t;
    }

    @Test
    public void homeShowsChannelsWithSecondLevelTabsAndTheSideMenuOpensItsPages() throws Exception {
        // setup takes the activity through create, start and resume, so the pager and side menu
        // exist before the channel list arrives.
        PicMainActivity a = Robolectric.buildActivity(PicMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerpic);
        // Waits until the channel list has loaded and the pager adapter holds all five channels.
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        // Expected class per pager position; positions 0 and 4 share one fragment class.
        Class<?>[] kinds = {PicFHaveTopPicFrag.class, PicFNoTopPicFrag.class, PicFhaveSecTabFrag.class, PicFSpecialFrag.class, PicFHaveTopPicFrag.class};
        for (int i = 0; i < kinds.length; i++) {
            // Only the class that getItem returns for each position is compared.
            assertEquals(kinds[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }

        // Position 2 holds the fragment with second-level tabs; its first tab hosts
        // PicfilmFragHaveTopPic, whose list must reach three rows.
        pager.setCurrentItem(2);
        settle(() -> rows(fragment(a.getSupportFragmentManager(), PicfilmFragHaveTopPic.class), R.id.pic_firstFram_list) == 3);
        TabHost second = (TabHost) fragment(a.getSupportFragmentManager(), PicFhaveSecTabFrag.class).getView().findViewById(R.id.pic_filmfragTab);
        // (Robolectric keeps the tab indicators on its TabHost shadow.)
        ShadowTabHost.ShadowTabSpec posters = Shadow.extract(((ShadowTabHost) Shadow.extract(second)).getSpecByTag("1"));
        assertEquals("Posters", ((TextView) posters.getIndicatorAsView().findViewById(R.id.tv_tab_itemtextview)).getText().toString().trim());

        // The menu items are checked in click order, because each getNextStartedActivity removes
        // the intent it returns.
        a.findViewById(R.id.pic_menu_setting_layout).performClick();
        assertEquals(PicSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.pic_menu_clearcache_layout).performClick();
        assertEquals(a.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
        // Since the next intent read must belong to the search item, that check also shows the
        // cache item started no activity of its own.
        a.findViewById(R.id.pic_menu_search_layout).performClick();
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search type travels as the enum's ordinal under EXTRA_TYPE; -1 would mark a missing
        // extra.
        assertEquals(SearchActivity.Type.Picture.ordinal(), search.getIntExtra(SearchActivity.EXTRA_TYPE, -1));
        a.findViewById(R.id.pic_menu_collection_layout).performClick();
        // The collection screen receives the picture module type as a serializable extra.
        assertEquals(AppConstants.ModuleType.PIC, shadowOf(a).getNextStartedActivity().getSerializableExtra("collection_module_type"));
    }

    @Test
    public void listsShowPictureSetsLoadMoreUpToTheLastPageAndOpenTheViewer() throws Exception {
        PicMainActivity a = Robolectric.buildActivity(PicMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerpic);
        // Position 1, PicFNoTopPicFrag, first loads a page of three sets.
        settle(() -> rows(fragment(a.getSupportFragmentManager(), PicFNoTopPicFrag.class), R.id.pic_firstFram_list) == 3);
        PicFNoTopPicFrag hot = fragment(a.getSupportFragmentManager(), PicFNoTopPicFrag.class);
        PicXListView list = (PicXListView) hot.getView().findViewById(R.id.pic_firstFram_list);
        // Two footer clicks load the next two pages: more is 6 and then 9, and each round waits
        // for that row count.
        for (int more = 6; more <= 9; more += 3) {
            list.mFooterView.performClick();
            // Copied to an effectively final local so the lambda can capture it.
            final int n = more;
            settle(() -> rows(hot, R.id.pic_firstFram_list) == n);
        }
        // A third click goes past the last page, so nothing should arrive; a fixed sleep and one
        // idle give any stray load time to show before the count is checked.
        list.mFooterView.performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, rows(hot, R.id.pic_firstFram_list));
        // The footer hint reports there is no more data, and the following page's file was never
        // requested from the server.
        assertEquals(a.getString(R.string.pic_no_data_more), list.mFooterView.mHintView.getText().toString());
        assertFalse(ContentServer.requests().toString().contains("tk/hot/documents_3.json"));

        // A tap on a set's picture opens the viewer on that set, with the whole list.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // Adding the header count skips header views, so this is data row 4, the fifth set, which
        // the viewer should receive as position 4.
        View row = rows.getView(rows.getHeadersCount() + 4, null, list);
        assertEquals("Hot set 5", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        assertEquals("4P", ((TextView) row.findViewById(R.id.pic_count)).getText().toString());
        View picture = row.findViewById(R.id.news_pic);
        tapPicture(picture, list);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(CircleViewFlowExample.class.getName(), viewer.getComponent().getClassName());
        // picLocal is the set's index among the data rows, headers not counted, and picAllData
        // carries all nine sets loaded so far.
        assertEquals(4, viewer.getIntExtra("picLocal", -1));
        assertEquals(9, ((List<?>) viewer.getSerializableExtra("picAllData")).size());

        // Featured has the top-picture banner below the pull header; the special topics list their sets.
        PicFHaveTopPicFrag featured = fragment(a.getSupportFragmentManager(), PicFHaveTopPicFrag.class);
        // The featured list reaches four rows, and the banner caption is read from its top-picture
        // view.
        settle(() -> rows(featured, R.id.pic_firstFram_list) == 4);
        assertEquals("Snow on the pass", ((TextView) featured.getView().findViewById(R.id.viewWord)).getText().toString());
        pager.setCurrentItem(3);
        // Position 3 is ready once the special fragment exists, has a view and its topic list has
        // an adapter.
        settle(() -> fragment(a.getSupportFragmentManager(), PicFSpecialFrag.class) != null
                && fragment(a.getSupportFragmentManager(), PicFSpecialFrag.class).getView() != null
                && ((ListView) fragment(a.getSupportFragmentManager(), PicFSpecialFrag.class).getView()
                .findViewById(R.id.pic_special_listviewID)).getAdapter() != null);
        ListView specials = (ListView) fragment(a.getSupportFragmentManager(), PicFSpecialFrag.class).getView().findViewById(R.id.pic_special_listviewID);
        // Adapter position 1 is the second topic row.
        View topic = specials.getAdapter().getView(1, null, specials);
        assertEquals("Nomads in winter", ((TextView) topic.findViewById(R.id.pic_special_leftTopText)).getText().toString());
        // The right half of a topic opens that topic's set as a one-item list whose URL points at
        // the set's data, together with the fixed position value checked below.
        topic.findViewById(R.id.pic_special_rightLayout).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals("http://m.media-portal.example/tk/set/2002.json",
                ((WCMPicInfo) ((List<?>) set.getSerializableExtra("picAllData")).get(0)).getUrl());
        assertTrue(set.getIntExtra("picLocal", 0) == 101010);
        pager.setCurrentItem(4);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this reaches the position-4 fragment without confusing it with the position-0 one of the
        // same class.
        Fragment landscapes = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":4");
        // The last channel lists one set, and its banner shows that set's caption.
        settle(() -> rows(landscapes, R.id.pic_firstFram_list) == 1);
        assertEquals("Peaks at dawn", ((TextView) landscapes.getView().findViewById(R.id.viewWord)).getText().toString());
    }

    @Test
    public void aTapBesideThePicturesAfterAPictureTapOpensNoViewer() throws Exception {
        PicMainActivity a = Robolectric.buildActivity(PicMainActivity.class).setup().get();
        settle(() -> rows(fragment(a.getSupportFragmentManager(), PicFNoTopPicFrag.class), R.id.pic_firstFram_list) == 3);
        PicXListView list = (PicXListView) fragment(a.getSupportFragmentManager(), PicFNoTopPicFrag.class)
                .getView().findViewById(R.id.pic_firstFram_list);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // Data row 1, so the viewer is expected at position 1.
        View picture = rows.getView(rows.getHeadersCount() + 1, null, list).findViewById(R.id.news_pic);
        long t = tapPicture(picture, list);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("picLocal", -1));

        // A later tap on the list that touches no picture (a title, the footer) reaches only the list.
        tapList(list, t + 1000);
        // No started activity shows that the earlier picture down did not carry over into the
        // later plain list tap.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void postersLoadTheirFirstPageWhenRebuiltAndSayWhenAPageFails() throws Exception {
        // The controller is kept so the activity can be recreated at the end.
        ActivityController<PicMainActivity> c = Robolectric.buildActivity(PicMainActivity.class).setup();
        PicMainActivity a = c.get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pagerpic);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        pager.setCurrentItem(2);
        settle(() -> fragment(a.getSupportFragmentManager(), PicfilmFragHaveTopPic.class) != null);
        ((TabHost) fragment(a.getSupportFragmentManager(), PicFhaveSecTabFrag.class).getView().findViewById(R.id.pic_filmfragTab)).setCurrentTab(1);
        // Tab 1 of the second-level TabHost shows PicfilmFragNoTopPic, whose list has its own id.
        settle(() -> rows(fragment(a.getSupportFragmentManager(), PicfilmFragNoTopPic.class), R.id.pic_amongFrag_list) == 3);

        // Paged out of the pager's reach and back, the list is built again from the first page.
        pager.setCurrentItem(0);
        // Page 0 is two pages from page 2, so the test waits until the tab fragment is no longer
        // found before paging back.
        settle(() -> fragment(a.getSupportFragmentManager(), PicFhaveSecTabFrag.class) == null);
        pager.setCurrentItem(2);
        // Back on page 2, the rebuilt list holds three rows, the first page again, not the pages
        // loaded before.
        settle(() -> rows(fragment(a.getSupportFragmentManager(), PicfilmFragNoTopPic.class), R.id.pic_amongFrag_list) == 3);
        PicfilmFragNoTopPic posters = fragment(a.getSupportFragmentManager(), PicfilmFragNoTopPic.class);
        assertEquals(3, rows(posters, R.id.pic_amongFrag_list));

        // A page that cannot be fetched stops the footer and says the data could not be had.
        PicXListView list = (PicXListView) posters.getView().findViewById(R.id.pic_amongFrag_list);
        // While this route answers null, the footer's load fails; the finally block passes a null
        // handler to take the route off again for later tests.
        ContentServer.route("m.media-portal.example", "/tk/film/posters/documents_1.json", request -> null);
        try {
            list.mFooterView.performClick();
            // The hint becomes visible once the failed load stops the footer.
            settle(() -> list.mFooterView.mHintView.getVisibility() == View.VISIBLE);
        } finally {
            ContentServer.route("m.media-portal.example", "/tk/film/posters/documents_1.json", null);
        }
        assertEquals(View.VISIBLE, list.mFooterView.mHintView.getVisibility());
        assertEquals(a.getString(R.string.get_data_failed), ShadowToast.getTextOfLatestToast());

        // Rebuilt by the system (as after its process was ended), the list asks for its own pages again.
        String first = "m.media-portal.example/tk/film/posters/";
        // before counts the recorded requests equal to first prior to recreation, and asked turns
        // true once that count grows.
        int before = Collections.frequency(ContentServer.requests(), first);
        BooleanSupplier asked = () -> Collections.frequency(ContentServer.requests(), first) > before;
        // recreate destroys the activity and builds a new one from its saved state, as the system
        // does after ending the process.
        c.recreate();
        settle(asked);
        assertTrue(asked.getAsBoolean());
    }

    @Test
    public void theBannerWithoutTopicDataShowsPlaceholderPages() {
        // No channel has handed the application its topic data yet.
        Picviewpager banner = new Picviewpager(RuntimeEnvironment.getApplication());
        ViewPager pages = (ViewPager) banner.findViewById(R.id.adv_pager);
        // Built straight from the application context with no screen around it, the banner's
        // adapter offers four placeholder pages.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(1);
        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        // Clicking placeholder page 1 starts no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pullingAListAtRestKeepsTheLastRefreshTime() {
        XizangVoiceApplication app = (XizangVoiceApplication) RuntimeEnvironment.getApplication();
        // The last refresh was then; a pull that stays short of refreshing keeps that time.
        app.setmLastUpdateTime("2020-05-01 08:00");
        // Built with a null attribute set, outside any screen.
        PicamongXListView list = new PicamongXListView(app, null);
        long t = SystemClock.uptimeMillis();
        // y takes 0, 10 and 20, giving a down and then two moves, all at one event time: a 20 px
        // pull that the test expects to stay short of refreshing.
        for (int y = 0; y <= 20; y += 10) {
            list.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 5, y, 0));
        }
        // The stored last update time is unchanged after the short pull.
        assertEquals("2020-05-01 08:00", app.getmLastUpdateTime());
    }
}
