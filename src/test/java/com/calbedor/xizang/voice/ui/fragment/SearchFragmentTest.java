/*
 * Covers the search screen's flow of hot words, history, tabbed search, paging and voice input.
 * The first test opens the page, which lists a single row of hot words. Tapping one runs a search
 * under the all tab and stores the word in history. It then loads a second page, switches to the
 * video tab, shows and clears the history by emptying and focusing the field, and finally opens
 * the recognizer dialog. The second test feeds dictation results straight into the page's
 * recognizer listener. It checks that the pieces are joined in the field and that exactly one
 * history entry is saved.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.stubs.server.ContentServer;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.db.DBManagerToSearch;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.calbedor.xizang.voice.XvDlSearchSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void setUp() throws Exception {
        XvDlSearchSupport.start();
    }

    @Test
    public void hotWordsHistorySearchTabsLoadMoreAndVoice() throws Exception {
        SearchFragment page = (SearchFragment) XvDlSearchSupport.openPack("2005", "Search");
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // On open the list holds one item: the hot word block, with channel type 25 and fifteen
        // words.
        await(() -> list.getAdapter().getCount() == 1);
        DocItem hot = (DocItem) list.getAdapter().getItem(0);
        assertEquals(25, hot.getChannelType());
        assertEquals(15, hot.getChannels().size());

        // A tapped hot word is searched under the "all" tab and stored.
        shadowOf(list).populateItems();
        // The single row is a group with one child view per hot word; the first word is "Lhasa".
        ViewGroup words = (ViewGroup) list.getChildAt(0);
        assertEquals("Lhasa", ((TextView) words.getChildAt(0).findViewById(R.id.keyword)).getText().toString());
        words.getChildAt(0).performClick();
        await(() -> list.getAdapter().getCount() == 10);
        // The search goes out with tag 0, an empty token and page index 0, which shows that the
        // first page was requested under the all tab.
        assertTrue(ContentServer.requests().contains("m.media.example/vtibet/search.json?keyword=Lhasa&tag=0&token=&pageindex=0"));
        // Index 0 holds the word just searched.
        assertEquals("Lhasa", DBManagerToSearch.get(page.getActivity()).getChannels().get(0).getTitle());

        // Load-more adds the next page.
        PullToRefreshView.onRefreshListener refresh = ReflectionHelpers.getField(
                page.getView().findViewById(R.id.pulltorefreshview), "listener");
        refresh.onLoadMore();
        // The first page held 10 results and the second adds 2, so the total is 12.
        await(() -> list.getAdapter().getCount() == 12);

        // The video tab searches the same keyword for videos only.
        page.getView().findViewById(R.id.indicator_tab_2_layout).performClick();
        // The video tab reruns the same keyword and returns three items, all of channel type 22.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals(22, ((DocItem) list.getAdapter().getItem(0)).getChannelType());

        // Focusing the emptied field shows the history and the clear row, which clears it.
        EditText edit = (EditText) page.getView().findViewById(R.id.search_key_edit);
        edit.setText("");
        edit.requestFocus();
        // The focus change is handled through the main looper, so it is run down before the list
        // is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The two rows are the history block, of channel type 26, and the row that clears it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(26, ((DocItem) list.getAdapter().getItem(0)).getChannelType());
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        // Clicking the clear row removes every stored search.
        assertEquals(0, DBManagerToSearch.get(page.getActivity()).getChannels().size());

        // Voice input opens the recognizer, which hears nothing.
        page.getView().findViewById(R.id.search_key_voice).performClick();
        // The recognizer dialog is shown through the main looper, so the looper is run before the
        // latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title view is found by its tag "title", and the recognizer reports that no
        // speech came in.
        TextView title = (TextView) dialog.getWindow().getDecorView().findViewWithTag("title");
        assertEquals("No speech was heard", title.getText().toString());
    }

    @Test
    public void dictationSearchesOnceTheLastResultHasArrived() throws Exception {
        SearchFragment page = (SearchFragment) XvDlSearchSupport.openPack("2005", "Search");
        // The page keeps its recognizer callback in the private field mRecognizerDialogListener,
        // read by reflection so results can be injected without audio.
        RecognizerDialogListener voice = ReflectionHelpers.getField(page, "mRecognizerDialogListener");
        voice.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"Lhasa\"}]}]}"), false);
        // The second argument marks the last result; the word pieces are appended in order, so
        // "Lhasa" and " Today" give "Lhasa Today".
        voice.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\" Today\"}]}]}"), true);
        EditText edit = (EditText) page.getView().findViewById(R.id.search_key_edit);
        assertEquals("Lhasa Today", edit.getText().toString());
        DocItem history = DBManagerToSearch.get(page.getActivity());
        // A single stored entry of the full phrase shows that only the joined text was searched,
        // and not "Lhasa" alone after the first piece.
        assertEquals(1, history.getChannels().size());
        assertEquals("Lhasa Today", history.getChannels().get(0).getTitle());
    }
}
