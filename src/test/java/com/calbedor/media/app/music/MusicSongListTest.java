/*
 * Robolectric tests of two pages. The song list page MusicMyPlayListActivity_2 is fed from a list
 * URL; the favourites page MusicMyPlayLoveListActivity is fed from rows put into the download
 * store with DownloadDao. Each test opens a page and uses waitFor until its XListView adapter
 * reaches an expected count. It then works with rows by building each row's view with getView and
 * clicking inside it. Play requests are read back with MusicTestSupport.nextStart; other effects
 * are read from the started service, the play list manager or the download store. Adapter counts
 * cover more than songs: the last position is the load-more footer, and songs are read from
 * position 1.
 */
package com.calbedor.media.app.music;

import static com.calbedor.music.MusicTestSupport.HOST;
import static com.calbedor.music.MusicTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.components.download.DownloadService;
import com.calbedor.music.MusicService2;
import com.calbedor.music.MusicTestSupport;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The song lists: rows from the list URL (with load more) or, for favourites, from the download
 * store; a tap plays through MusicService2; the row actions download, add to the play list and
 * delete a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSongListTest {
    private Application app;

    @Before
    public void setUp() {
        MusicTestSupport.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh view for the position instead of taking a laid-out child, so any position can
     * be read.
     */
    private static String rowText(XListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the morning list and waits for its four rows. */
    private MusicMyPlayListActivity_2 openMorningList() throws Exception {
        // The page gets its list address, song type 2 and top title through extras.
        Intent intent = new Intent(app, MusicMyPlayListActivity_2.class)
                .putExtra("url", HOST + "music/list/morning/documents.json")
                .putExtra("songTypeNo", 2).putExtra("topTitle", "Morning list");
        MusicMyPlayListActivity_2 activity = Robolectric.buildActivity(MusicMyPlayListActivity_2.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.music_my_play_list_list);
        // The count of 4 breaks down as the entry at position 0, two songs at positions 1 and 2,
        // and the footer at position 3.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return activity;
    }

    @Test
    public void listRowsPlayDownloadAddAndLoadMore() throws Exception {
        MusicMyPlayListActivity_2 activity = openMorningList();
        XListView list = (XListView) activity.findViewById(R.id.music_my_play_list_list);
        assertEquals("Morning list", ((TextView) activity.findViewById(R.id.music_my_playlist_top_title)).getText().toString());
        assertTrue(rowText(list, 2, R.id.music_my_play_list_song_name).endsWith("River Song"));

        // Position 1 is the first song. The tap sends ACTION_PLAY with its item, and the page's
        // own song_name view, outside the list, shows it too.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = MusicTestSupport.nextStart(MusicService2.ACTION_PLAY);
        assertEquals(MusicService2.ACTION_PLAY, play.getAction());
        assertEquals("Morning Light", ((AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM)).getSongName());
        assertEquals("Morning Light", ((TextView) activity.findViewById(R.id.song_name)).getText().toString());

        // Row 2's actions: download, then add to the play list.
        View row = list.getAdapter().getView(2, null, list);
        row.findViewById(R.id.music_my_player_load).performClick();
        // The started-service queue also holds intents without a component, so the loop skips them
        // until it reaches the explicit DownloadService start.
        Intent download = shadowOf(app).getNextStartedService();
        while (download.getComponent() == null) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // The download's details arrive in one bundle. Category 2 matches the songTypeNo passed
        // when the page was opened.
        Bundle datas = download.getBundleExtra("download_bundle");
        assertEquals("River Song", datas.getString("title"));
        assertEquals("Tenzin", datas.getString("secondTitle"));
        assertEquals(2, datas.getInt("category"));
        row.findViewById(R.id.music_add_my_play_list).performClick();
        // The size counts every play list entry, not only the row just added.
        assertEquals(2, PlayListManager2.getInstance().getAll(app).size());

        // Load more from the footer: page 2 joins the list.
        ListAdapter adapter = list.getAdapter();
        // Clicking the view at the last position, the footer, asks for page 2.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        // The count of 5 is the entry at position 0, three songs and the footer, so page 2 added
        // one song.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Page 1 rows keep their positions and the page 2 song is appended after them at position
        // 3.
        assertTrue(rowText(list, 1, R.id.music_my_play_list_song_name).endsWith("Morning Light"));
        assertTrue(rowText(list, 3, R.id.music_my_play_list_song_name).endsWith("High Pasture"));
    }

    @Test
    public void listLoadsMoreBeforeAnySongIsPlayed() throws Exception {
        // The same load-more path, run without a prior tap, so it does not rely on anything a play
        // request changed.
        MusicMyPlayListActivity_2 activity = openMorningList();
        XListView list = (XListView) activity.findViewById(R.id.music_my_play_list_list);

        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(rowText(list, 3, R.id.music_my_play_list_song_name).endsWith("High Pasture"));
    }

    /** The favourites page, as the music home opens it. */
    private XListView openFavourites() {
        Intent intent = new Intent(app, MusicMyPlayLoveListActivity.class)
                .putExtra("songTypeNo", 1).putExtra("topTitle", R.string.music_my_love);
        MusicMyPlayLoveListActivity activity = Robolectric.buildActivity(MusicMyPlayLoveListActivity.class, intent).setup().get();
        return (XListView) activity.findViewById(R.id.music_my_play_list_list);
    }

    @Test
    public void aTapAfterDeletingAFavouritePlaysTheRowShown() throws Exception {
        // The favourites page lists these stored downloads. Two songs are put straight into the
        // store before the page opens.
        DownloadDao dao = new DownloadDao(app);
        dao.insertEntity(new DownloadEntity("/sdcard/song1.wav", HOST + "music/audio/song1.wav", "Morning Light",
                "Dolma", 2044, 2044, DownloadEntity.CATEGORY_MUSIC, AppConstants.LanguageType.CN, null));
        dao.insertEntity(new DownloadEntity("/sdcard/song2.wav", HOST + "music/audio/song2.wav", "River Song",
                "Tenzin", 2044, 2044, DownloadEntity.CATEGORY_MUSIC, AppConstants.LanguageType.CN, null));
        dao.close();
        XListView list = openFavourites();
        // Two stored songs give 4 adapter entries, two more than the songs. A single song gives 3,
        // as in the next test.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);

        // Deleting the song at position 1 drops the count from 4 to 3.
        list.getAdapter().getView(1, null, list).findViewById(R.id.music_my_player_delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The row text is read after the delete, so the tap is checked against what the row now
        // shows. endsWith is used because the row text holds more than the song name.
        String shown = rowText(list, 1, R.id.music_my_play_list_song_name);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = MusicTestSupport.nextStart(MusicService2.ACTION_PLAY);
        assertNotNull(play);
        assertTrue(shown.endsWith(((AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM)).getSongName()));
    }

    @Test
    public void favouritesComeFromTheDownloadStoreAndCanBeDeleted() throws Exception {
        DownloadDao dao = new DownloadDao(app);
        // The last argument carries the item's masid and lyric address as JSON.
        dao.insertEntity(new DownloadEntity("/sdcard/song1.wav", HOST + "music/audio/song1.wav", "Morning Light",
                "Dolma", 2044, 2044, DownloadEntity.CATEGORY_MUSIC, AppConstants.LanguageType.CN,
                "{\"masid\":\"m101\",\"lrcURL\":\"" + HOST + "music/lrc/song1.lrc\"}"));
        dao.close();
        XListView list = openFavourites();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The singer column comes from the stored entity.
        assertEquals("Dolma", rowText(list, 1, R.id.music_my_play_list_singer_name));

        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent play = MusicTestSupport.nextStart(MusicService2.ACTION_PLAY);
        assertNotNull(play);
        // A favourite plays from the local file path kept in the store, not from its remote
        // address.
        assertEquals("/sdcard/song1.wav", ((AudioItem2) play.getSerializableExtra(MusicService2.EXTRA_MUSIC_ITEM)).getSongPath());

        list.getAdapter().getView(1, null, list).findViewById(R.id.music_my_player_delete).performClick();
        DownloadDao check = new DownloadDao(app);
        // Queries the store directly for category "2". After the only favourite is deleted,
        // nothing is left.
        List<DownloadEntity> left = check.getEntities("category=?", new String[] {"2"});
        check.close();
        assertTrue(left.isEmpty());
    }
}
