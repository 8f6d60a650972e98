/*
 * Fills the browse-history store directly and opens the History pack (type 2006) through
 * XvDlSearchSupport. Entries are recorded under the current value of the static
 * VtibetApplication.zh_CN, and the page lists only those stored under the current value, newest
 * first. A tap reopens an entry, and a long press followed by the dialog's yes button deletes it
 * from both the list and the store.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.XvDlSearchSupport;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBrowseFragmentTest {
    private Application app;
    /**
     * zh_CN is a static shared across tests, so setUp saves it and tearDown puts it back.
     */
    private int language;

    @Before
    public void setUp() throws Exception {
        // Returns the application the pack pages run in.
        app = XvDlSearchSupport.start();
        language = VtibetApplication.zh_CN;
    }

    @After
    public void tearDown() {
        VtibetApplication.zh_CN = language;
    }

    @Test
    public void historyOfTheLanguageReopensAndDeletesOnLongPress() throws Exception {
        // Opened from lists, as ContentListAdapter records them: two in Chinese, one in Tibetan.
        VtibetApplication.zh_CN = 1;
        // Each add records the item under the zh_CN value at that moment.
        DBManagerToBrowse.add(app, item("4", "a1", "Morning News from Lhasa"));
        DBManagerToBrowse.add(app, item("5", "v1", "Winter at Namtso"));
        VtibetApplication.zh_CN = 0;
        DBManagerToBrowse.add(app, item("6", "t1", "Losar greetings"));
        // Back to 1, so only a1 and v1 should appear.
        VtibetApplication.zh_CN = 1;

        MyBrowseFragment page = (MyBrowseFragment) XvDlSearchSupport.openPack("2006", "History");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        // Makes the list create its child views so getChildAt works.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // Newest first.
        assertEquals("Winter at Namtso", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        // Child 1 is the older entry, a1, and its type 4 opens AudioActivity with the stored item.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a1", ((ListItem) opened.getSerializableExtra("item")).getDocid());

        // Long press on v1, then confirm in the dialog.
        list.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alert_btn_yes).performClick();
        // Lets the deletion reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // get returns only a1 here, so t1, stored under zh_CN 0, is not among the entries it
        // returns while zh_CN is 1.
        assertEquals(1, DBManagerToBrowse.get(app).size());
        assertEquals("a1", DBManagerToBrowse.get(app).get(0).getDocid());
    }

    @Test
    public void aWebPageEntryIsListedToo() throws Exception {
        // Type 1 is a web page entry.
        VtibetApplication.zh_CN = 1;
        DBManagerToBrowse.add(app, item("1", "w1", "Lhasa weather page"));

        MyBrowseFragment page = (MyBrowseFragment) XvDlSearchSupport.openPack("2006", "History");
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lhasa weather page", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
    }

    /**
     * Builds a history entry with type, id, title and a fixed image URL.
     */
    private static ListItem item(String type, String docid, String title) {
        ListItem item = new ListItem();
        item.setType(type);
        item.setDocid(docid);
        item.setTitle(title);
        item.setImage("http://m.media.example/vtibet/img/item.png");
        return item;
    }
}
