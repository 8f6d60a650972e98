/*
 * Robolectric tests of the reader's article pages, run against ContentServer, which setUp starts.
 * They cover the native detail page with its text, picture pager, menu and video; the web detail
 * page and its JavaScript bridge; the picture viewers; and the settings page. Pages are opened
 * with a "url" extra through open. settle, shared from ReaderMainActivityTest, idles the main
 * looper until the loaded content shows. The private members the tests need, the detail page's
 * image views and slideshow handler, are reached by reflection.
 */
package com.calbedor.media.app.news;

import static com.calbedor.media.app.news.ReaderMainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbedor.components.collection.CollectionManager;
import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.entity.DocumentDetail;
import com.calbedor.media.app.news.entity.TopPic;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.stubs.server.ContentServer;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderArticleTest {

    /**
     * The base of the article addresses. Tests append a file such as 1001.json, and the full
     * address is also the key under which collections are checked.
     */
    static final String ARTICLE = "http://m.media-portal.example/reader/article/";

    @Before
    public void setUp() {
        ContentServer.start();
        // Fills the MainActivity screen statics from the test display, as ReaderMainActivityTest
        // does. These tests never open MainActivity, which would otherwise set them. Scale density
        // is set equal to density.
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        MainActivity.scaleDensity = MainActivity.density;
        MainActivity.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    private static <T extends android.app.Activity> T open(Class<T> cls, String url) {
        // setup() runs the activity through create, start and resume, so the returned page is
        // already showing and has its url extra.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url)).setup().get();
    }

    @Test
    public void articleShowsTextPicturesAndVideoAndItsMenuResizesCollectsAndShares() throws Exception {
        // Loads the app config with a null second argument. The settle below also waits for
        // hasConfig, so the later checks run only after loading has finished.
        ApplicationConfig.getInstance().initAppConfig(RuntimeEnvironment.getApplication(), null);
        ReaderDetailActivity a = open(ReaderDetailActivity.class, ARTICLE + "1001.json");
        TextView body = (TextView) a.findViewById(R.id.reader_detail_content_tv);
        settle(() -> body.getText().length() > 0 && ApplicationConfig.getInstance().hasConfig());
        assertEquals("New library opens in Lhasa", ((TextView) a.findViewById(R.id.reader_detail_title_tv)).getText().toString());
        assertEquals("2026-12-16 08:00  Media Portal  Dawa", ((TextView) a.findViewById(R.id.reader_detail_source_tv)).getText().toString());
        ViewPager pictures = (ViewPager) a.findViewById(R.id.reader_detail_images_vp);
        // The article has two pictures in its pager.
        assertEquals(2, pictures.getAdapter().getCount());

        a.findViewById(R.id.reader_detail_menu_iv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.reader_detail_menu_layout).getVisibility());
        // The body size is read before the menu's increase button is clicked.
        float before = body.getTextSize();
        a.findViewById(R.id.reader_detail_menu_increase_fontsize_layout).performClick();
        // Increase adds 2 sp, converted to pixels with the page's display metrics; at a scaled
        // density of 1.0 that is 2 px. The 0.5 px delta absorbs rounding.
        assertEquals(before + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2, a.getResources().getDisplayMetrics()),
                body.getTextSize(), 0.5f);
        // Reads the same collection store the page writes, keyed by module NEWS and the article
        // address.
        CollectionManager collections = new CollectionManager(a);
        // The collection item toggles: the first click collects the article and the second removes
        // it.
        a.findViewById(R.id.reader_detail_menu_collection_layout).performClick();
        assertTrue(collections.isCollected(AppConstants.ModuleType.NEWS, ARTICLE + "1001.json"));
        a.findViewById(R.id.reader_detail_menu_collection_layout).performClick();
        assertFalse(collections.isCollected(AppConstants.ModuleType.NEWS, ARTICLE + "1001.json"));
        a.findViewById(R.id.reader_detail_menu_share_layout).performClick();
        // Share goes through a chooser. The wrapped intent carries the article title as its
        // subject.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("New library opens in Lhasa", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        // The second picture opens the viewer on itself.
        pictures.setCurrentItem(1, false);
        // The private mImageViews array holds one view per picture. Index 1 matches the page just
        // selected.
        java.lang.reflect.Field images = ReaderDetailActivity.class.getDeclaredField("mImageViews");
        images.setAccessible(true);
        ((View[]) images.get(a))[1].performClick();
        Intent picture = shadowOf(a).getNextStartedActivity();
        // The viewer receives the clicked picture's address in this extra.
        assertEquals("http://m.media-portal.example/reader/img/top2.png", picture.getStringExtra("mMainOther_URL_collection"));
        // The viewer is opened with the very intent the page sent, to check what it shows on its
        // own.
        CircleViewFlowExample viewer = Robolectric.buildActivity(CircleViewFlowExample.class, picture).setup().get();
        settle(() -> ((ViewPager) viewer.findViewById(R.id.pic_viewflow)).getAdapter() != null);
        // Once its adapter is set, the loading layout is hidden, and the name shown is the file
        // name at the end of the picture's address.
        assertFalse(viewer.findViewById(R.id.picture_loading_layout).isShown());
        assertEquals("top2.png", ((TextView) viewer.findViewById(R.id.circle_textviewContent_name)).getText().toString());

        // Article 1002 has a video, so its video layout becomes visible, and a tap on the video
        // picture starts the video player.
        ReaderDetailActivity video = open(ReaderDetailActivity.class, ARTICLE + "1002.json");
        settle(() -> video.findViewById(R.id.reader_detail_video_layout).getVisibility() == View.VISIBLE);
        video.findViewById(R.id.reader_detail_video_pic).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        // Article 1003 opens in the web page, which loads the matching .html address.
        ReaderDetailWebActivity web = open(ReaderDetailWebActivity.class, ARTICLE + "1003.json");
        WebView page = (WebView) web.findViewById(R.id.webview);
        settle(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(ARTICLE + "1003.html", shadowOf(page).getLastLoadedUrl());
        // The bridge object registered under "mediatool" is called through reflection, as page
        // script would call it, with a picture name.
        Object tool = shadowOf(page).getJavascriptInterface("mediatool");
        tool.getClass().getMethod("showImages", String.class).invoke(tool, "top2.png");
        Intent webViewer = shadowOf(web).getNextStartedActivity();
        assertEquals(CircleViewFlowExample.class.getName(), webViewer.getComponent().getClassName());
        // The default of 0 would show the extra was missing. This route passes 2.
        assertEquals(2, webViewer.getIntExtra("picOrientation", 0));
    }

    @Test
    public void leavingAnArticleStopsItsPictureSlideshow() throws Exception {
        // The controller is kept so the lifecycle can later be driven through to destroy.
        org.robolectric.android.controller.ActivityController<ReaderDetailActivity> controller = Robolectric.buildActivity(
                ReaderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReaderDetailActivity.class)
                        .putExtra("url", ARTICLE + "1001.json")).setup();
        ViewPager pictures = (ViewPager) controller.get().findViewById(R.id.reader_detail_images_vp);
        settle(() -> pictures.getAdapter() != null);
        // The private handler drives the slideshow. A message with what 0 is pending while the
        // page is shown.
        java.lang.reflect.Field field = ReaderDetailActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        android.os.Handler slideshow = (android.os.Handler) field.get(controller.get());
        assertTrue(slideshow.hasMessages(0));
        // After pause, stop and destroy, no message is pending, so the slideshow no longer posts
        // once the page is gone.
        controller.pause().stop().destroy();
        assertFalse(slideshow.hasMessages(0));
    }

    @Test
    public void imageBrowserShowsTheArticlePicturesFromTheGivenOne() {
        // The document is built in memory with two pictures, so this page needs no server data.
        DocumentDetail document = new DocumentDetail();
        document.setPics(new TopPic[] {new TopPic("one", "http://m.media-portal.example/reader/img/top1.png"),
                new TopPic("two", "http://m.media-portal.example/reader/img/top2.png")});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderImageBrowserActivity.class)
                .putExtra("document", document).putExtra("position", 1);
        ReaderImageBrowserActivity a = Robolectric.buildActivity(ReaderImageBrowserActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The back button finishes the page.
        a.findViewById(R.id.reader_detail_back_iv).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingPageShowsWithItsBackButton() {
        // Type "news" is the same extra that ReaderMainActivityTest checks the home's setting menu
        // sends.
        ReaderSettingActivity a = Robolectric.buildActivity(ReaderSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderSettingActivity.class).putExtra("type", "news")).setup().get();
        assertTrue(a.findViewById(R.id.setting_header).isShown());
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
