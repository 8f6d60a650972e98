/*
 * Each test builds the music home after MusicTestSupport setup and finds tab fragments through the
 * support fragment manager. Lists are XListViews, so row counts leave out header and footer views.
 * Started activities are taken off the application's queue one at a time, so each click is
 * followed by exactly one read to keep later reads aligned. Loads that finish later are awaited
 * with waitFor before anything is checked.
 */
package com.calbedor.media.app.music;

import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.calbedor.components.download.DownloadActivity;
import com.calbedor.media.app.music.fragment.MusicAlbumFrag;
import com.calbedor.media.app.music.fragment.MusicLibraryFrag;
import com.calbedor.media.app.music.fragment.MusicMVFrag;
import com.calbedor.media.app.music.fragment.MusicRecommendFrag;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The music home: its four tabs and side menu, the recommend tab (banner, grid, paging, taps) and
 * the album, library and MV tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicMainActivityTest {
    private Application app;
    private MusicMainActivity activity;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
    }

    /**
     * Returns the first attached fragment of the given class, or null while that tab's fragment
     * has not been added; the tab tests poll for it until it appears.
     */
    private <T extends Fragment> T fragment(Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Counts data rows as the adapter count minus header and footer views; for example, a count of
     * 4 with one header and one footer gives 2. It gives -1 while no adapter is set, so a wait for
     * 1 or 2 cannot pass before loading.
     */
    private static int rows(XListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Consumes the next started activity, so each click's intent is read only once.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void fourTabsAndTheSideMenu() {
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        // The host's tab host keeps the specs (its shadow does not build tab views).
        String[] tags = {"music_recommend", "music_album", "music_library", "music_mv"};
        String[] titles = {"Recommended", "Albums", "Library", "MV"};
        for (int i = 0; i < 4; i++) {
            // The indicator view comes from the stored spec, not from a built tab widget.
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getIndicatorAsView();
            assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.navigation_title)).getText().toString());
        }
        // Switching the tab must move the pager to the same index.
        tabs.setCurrentTab(2);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        activity.findViewById(R.id.music_menu_search_layout).performClick();
        Intent search = nextActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search type is passed as the ordinal of the Music type.
        assertEquals(SearchActivity.Type.Music.ordinal(), search.getIntExtra("type", -1));
        activity.findViewById(R.id.music_menu_download_layout).performClick();
        Intent downloads = nextActivity();
        assertEquals(DownloadActivity.class.getName(), downloads.getComponent().getClassName());
        // The download screen is opened with download_type 2.
        assertEquals(2, downloads.getIntExtra("download_type", 0));
        activity.findViewById(R.id.music_menu_clearcache_layout).performClick();
        assertEquals(app.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommendTabBannerGridPagingAndTaps() throws Exception {
        MusicRecommendFrag recommend = fragment(MusicRecommendFrag.class);
        View root = recommend.getView();
        // The grid joins the page once the first answer is in.
        waitFor(() -> root.findViewById(R.id.music_recommend) != null);
        XListView grid = (XListView) root.findViewById(R.id.music_recommend);
        // One data row means the first page of results has been bound.
        waitFor(() -> rows(grid) == 1);
        ViewPager banner = (ViewPager) grid.findViewById(R.id.music_recommendViewPager);
        assertEquals(2, banner.getAdapter().getCount());

        // One row of three: the favourites tile, then the two lists.
        View row = grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        // The second tile of the row is the first of the two lists.
        assertEquals("Morning list", ((TextView) row.findViewById(R.id.music_recommend_title2)).getText().toString());
        // Non-digits are stripped, so the check is that the favourites tile shows a count of zero,
        // whatever text surrounds it.
        assertEquals("0", ((TextView) row.findViewById(R.id.music_recommend_number1)).getText().toString().replaceAll("\\D", ""));
        row.findViewById(R.id.music_recommend_poster1).performClick();
        assertEquals(MusicMyPlayLoveListActivity.class.getName(), nextActivity().getComponent().getClassName());
        row.findViewById(R.id.music_recommend_poster3).performClick();
        Intent list = nextActivity();
        assertEquals(MusicMyPlayListActivity_2.class.getName(), list.getComponent().getClassName());
        // The third tile opens the second list, whose url ends with that list's documents path.
        assertTrue(list.getStringExtra("url").endsWith("music/list/evening/documents.json"));

        // The banner goes through Dispatcher: a music album opens its song list.
        banner.performClick();
        // Peeks so the intent stays queued for nextActivity to take just below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent album = nextActivity();
        assertNotNull(album);
        assertEquals(MusicMyPlayListActivity_2.class.getName(), album.getComponent().getClassName());

        // Load more reaches the last page: a second row.
        ListAdapter adapter = grid.getAdapter();
        // Clicks the view at the last adapter position, where the load-more footer sits, to fetch
        // the next page.
        adapter.getView(adapter.getCount() - 1, null, grid).performClick();
        waitFor(() -> rows(grid) == 2);
        // Asserted again after the wait, so a wait that ends without two rows still fails here.
        assertEquals(2, rows(grid));
    }

    @Test
    public void albumLibraryAndMvTabs() throws Exception {
        TabHost tabs = (TabHost) activity.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        // A tab's fragment and its view appear only after the tab is selected, so both are
        // awaited.
        waitFor(() -> fragment(MusicAlbumFrag.class) != null && fragment(MusicAlbumFrag.class).getView() != null);
        XListView albums = (XListView) fragment(MusicAlbumFrag.class).getView().findViewById(R.id.music_album);
        waitFor(() -> rows(albums) == 1);
        // Position 1 is taken as the first data row, which holds when the list has one header.
        View albumRow = albums.getAdapter().getView(1, null, albums);
        assertEquals("Evening Bell", ((TextView) albumRow.findViewById(R.id.music_album_title3)).getText().toString());
        albumRow.findViewById(R.id.music_album_poster2).performClick();
        Intent albumList = nextActivity();
        // "- Dolma".substring(2) is "Dolma", so topTitle must equal it once every "- " is removed.
        assertEquals("- Dolma".substring(2), albumList.getStringExtra("topTitle").replace("- ", ""));

        tabs.setCurrentTab(2);
        waitFor(() -> fragment(MusicLibraryFrag.class) != null && fragment(MusicLibraryFrag.class).getView() != null);
        XListView library = (XListView) fragment(MusicLibraryFrag.class).getView().findViewById(R.id.music_library);
        waitFor(() -> rows(library) == 1);
        View libraryRow = library.getAdapter().getView(1, null, library);
        libraryRow.findViewById(R.id.music_library_poster1).performClick();
        Intent singers = nextActivity();
        assertEquals(MusicLibrarySecondActivity.class.getName(), singers.getComponent().getClassName());
        libraryRow.findViewById(R.id.music_library_poster2).performClick();
        assertEquals(MusicMyPlayListActivity_2.class.getName(), nextActivity().getComponent().getClassName());

        // Builds the singer page from the intent the library tile started, so it gets the same
        // extras.
        MusicLibrarySecondActivity singerPage = Robolectric.buildActivity(MusicLibrarySecondActivity.class, singers).setup().get();
        XListView singerList = (XListView) singerPage.findViewById(R.id.music_singer_list);
        waitFor(() -> rows(singerList) == 2);
        // Position 2 is the second data row behind one header, the singer whose list is titled
        // Pema.
        singerList.getAdapter().getView(2, null, singerList).performClick();
        Intent pema = nextActivity();
        assertEquals("Pema", pema.getStringExtra("topTitle"));

        tabs.setCurrentTab(3);
        waitFor(() -> fragment(MusicMVFrag.class) != null && fragment(MusicMVFrag.class).getView() != null);
        ViewPager mvPager = (ViewPager) fragment(MusicMVFrag.class).getView().findViewById(R.id.pager);
        waitFor(() -> mvPager.getAdapter() != null && mvPager.getAdapter().getCount() == 2);
        assertEquals("Folk", mvPager.getAdapter().getPageTitle(1).toString());
        // The first child of the tabs view holds the tab labels, and label 1 must match page title
        // 1.
        ViewGroup mvTabs = (ViewGroup) ((ViewGroup) fragment(MusicMVFrag.class).getView().findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Folk", ((TextView) mvTabs.getChildAt(1)).getText().toString());
        // No toast appeared while these tabs loaded.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
