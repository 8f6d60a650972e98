/*
 * Robolectric tests open CircleViewFlowExample on a one-set list whose detail the ContentServer
 * stub answers. They check the paging captions and counters, tapping the picture to hide and show
 * the bars, and the title popup's collect, share and save rows; the saved file must then appear in
 * ShowLocalPic's list. A second test opens a set with no pictures and expects a toast instead of
 * the popup. openSet builds the launch intent, popupRow reopens the popup for each row it returns,
 * and folder reads the static folder fields by reflection.
 */
package com.calbedor.media.app.pic.activity.picwatch;

import static com.calbedor.media.app.pic.activity.PicMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.pic.activity.ShowLocalPic;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.util.AppConstants;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.xizang.voice.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Native graphics, as the start command runs: the saved picture is decoded from its file for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleViewFlowExampleTest {

    @Before
    public void setUp() {
        ContentServer.start();
    }

    /**
     * Reads the field named name from cls; get(null) works only for a static field, and
     * setAccessible allows the read whatever the field's access modifier.
     */
    private static Object folder(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Clicks the title on every call, so each row comes from a freshly opened popup, the latest
     * one the application shadow records. The row is built by the adapter's getView rather than
     * read from a laid-out child, then narrowed to its clickable layout.
     */
    private static View popupRow(CircleViewFlowExample a, int row) {
        a.findViewById(R.id.pic_Detailtitle).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) popup.getContentView().findViewById(R.id.pic_detail_dialog);
        return rows.getAdapter().getView(row, null, rows).findViewById(R.id.pic_detail_list_layout);
    }

    /** Opens the viewer on a one-set list holding the set at url. */
    private static CircleViewFlowExample openSet(String url) {
        // Only the URL is set; the names, captions and pictures checked later come from the answer
        // at that URL.
        WCMPicInfo set = new WCMPicInfo();
        set.setUrl(url);
        ArrayList<WCMPicInfo> sets = new ArrayList<WCMPicInfo>();
        sets.add(set);
        // picLocal 0 selects the only set in picAllData.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleViewFlowExample.class)
                .putExtra("picLocal", 0).putExtra("picAllData", sets);
        return Robolectric.buildActivity(CircleViewFlowExample.class, intent).setup().get();
    }

    @Test
    public void viewerPagesThroughTheSetTogglesItsBarsAndCollectsSharesAndSavesAPicture() throws Exception {
        // Starts loading the app configuration with a null second argument; the settle below waits
        // for it as well as for the pager adapter.
        ApplicationConfig.getInstance().initAppConfig(RuntimeEnvironment.getApplication(), null);
        CircleViewFlowExample a = openSet("http://m.media-portal.example/tk/set/2001.json");
        ViewPager pages = (ViewPager) a.findViewById(R.id.pic_viewflow);
        settle(() -> pages.getAdapter() != null && ApplicationConfig.getInstance().hasConfig());
        // The fetched set holds three pictures, and the counter reads current over total: 1/3 on
        // the first page, 2/3 after moving to page 1.
        assertEquals(3, pages.getAdapter().getCount());
        TextView caption = (TextView) a.findViewById(R.id.circle_textviewContent);
        TextView number = (TextView) a.findViewById(R.id.circle_textviewContent_picnum);
        assertEquals("Morning light", caption.getText().toString());
        assertEquals("1/3", number.getText().toString());
        pages.setCurrentItem(1);
        assertEquals("Snow on the pass two", ((TextView) a.findViewById(R.id.circle_textviewContent_name)).getText().toString());
        assertEquals("2/3", number.getText().toString());

        View image = pages.getChildAt(0).findViewById(R.id.imgView);
        // A first tap on the picture hides the bottom bar, and a second tap shows the text bar
        // again.
        image.performClick();
        assertEquals(View.GONE, a.findViewById(R.id.circle_bottom_layput).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.circle_textviewID1).getVisibility());

        String p2 = "http://m.media-portal.example/tk/img/p2.png";
        popupRow(a, 1).performClick();
        // The collected entry is keyed by the second picture's address, name and caption text
        // joined with &, under the picture module.
        assertTrue(new CollectionManager(a).isCollected(AppConstants.ModuleType.PIC, p2 + "&Snow on the pass two&Evening light|Tibetan caption two"));
        popupRow(a, 2).performClick();
        // Sharing starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

        // Saving writes a file named after the current picture into the viewer's folder; settle
        // waits until that file has bytes.
        popupRow(a, 0).performClick();
        String folder = (String) folder(CircleViewFlowExample.class, "mPicRoad");
        File saved = new File(folder, "Snow on the pass two");
        settle(() -> saved.length() > 0);
        assertTrue(saved.isFile());
        // Both screens fix the folder when their class loads: one folder in one process, but here
        // the viewer's class may have loaded in an earlier test's storage.
        Path shown = new File((String) folder(ShowLocalPic.class, "PIC_DIR")).toPath();
        if (!Files.exists(shown)) {
            Files.createDirectories(shown.getParent());
            Files.createSymbolicLink(shown, new File(folder).toPath());
        }
        // The local screen's list, the first child of its content view, should hold one row whose
        // second child shows the saved name.
        ShowLocalPic local = Robolectric.buildActivity(ShowLocalPic.class).setup().get();
        ListView list = (ListView) ((ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        assertEquals("Snow on the pass two", ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void aSetWithNoPicturesAnswersTheTitleButtonWithAToast() throws Exception {
        // A detail answer whose "pics" array is empty.
        CircleViewFlowExample a = openSet("http://m.media-portal.example/index/news/barley.json");
        ViewPager pages = (ViewPager) a.findViewById(R.id.pic_viewflow);
        // Up to four settle rounds are allowed, because one round gives up after about five
        // seconds without failing.
        for (int i = 0; i < 4 && pages.getAdapter() == null; i++) {
            settle(() -> pages.getAdapter() != null);
        }
        // The empty pics array gives a pager with no pages.
        assertEquals(0, pages.getAdapter().getCount());
        // With nothing loaded, the title button shows the loading toast and opens no popup.
        a.findViewById(R.id.pic_Detailtitle).performClick();
        assertEquals(a.getString(R.string.data_loading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
