/*
 * Drives the article detail screen from start to finish through the page's JavaScript bridge
 * rather than through a real page script. A signed-in user opens an item of type "6". The test
 * then checks that the web view loaded the article address and that the web view client serves the
 * injected font from the app's assets. It feeds the bridge three image addresses and a tap on the
 * third, and checks the picture viewer intent. It then steps the read-aloud button through its
 * labels and checks the favourite and like counters and the shared text.
 */
package com.calbedor.xizang.voice.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.calbedor.xizang.voice.PagesJobs;
import com.calbedor.xizang.voice.PagesRunner;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.PictureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(PagesRunner.class)
public class PicTextDetailFragmentTest {

    @Before
    public void setUp() {
        // Each test needs the local content server running before the activity asks it for data.
        PagesJobs.startServer();
    }

    @Test
    public void articlePageOpensTappedPictureReadsAloudAndKeepsCounters() {
        PagesJobs.signIn();
        final ContentActivity activity = PagesJobs.open(PagesJobs.item("6", "t1", PagesJobs.BASE + "article/t1.html", "", ""));
        WebView web = (WebView) activity.findViewById(R.id.pictext_detail_webview);
        assertEquals(PagesJobs.BASE + "article/t1.html", shadowOf(web).getLastLoadedUrl());
        // the injected font is served from the app's assets
        WebResourceResponse font = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///**fontPath**/font/tibet.ttf");
        assertEquals("application/x-font-ttf", font.getMimeType());
        assertNotNull(font.getData());

        // what the page's script reports: its images, a tap on the third, its text
        PicTextDetailFragment.BridgeManager page = (PicTextDetailFragment.BridgeManager) shadowOf(web).getJavascriptInterface("imagelistner");
        for (String n : Arrays.asList("1", "2", "3")) {
            // Each call adds one address, so the fragment collects three pictures in this order.
            page.setImageUrl(PagesJobs.BASE + "img/pic" + n + ".png");
        }
        page.openImage(PagesJobs.BASE + "img/pic3.png");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), PagesJobs.target(viewer));
        assertEquals(3, viewer.getStringArrayListExtra("pictures").size());
        // The tapped picture is pic3, the third of three, so its zero-based position in "postion"
        // is 2.
        assertEquals(2, viewer.getIntExtra("postion", -1));

        page.readWebText("The old market street circles the temple.");
        // The read button stays hidden until the page's text has been handed over, and that
        // happens asynchronously.
        PagesJobs.waitFor(() -> activity.findViewById(R.id.layout_read).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.layout_read).performClick();
        // The first tap starts speech, which takes effect later, so the test waits for the label
        // change.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_read).equals("Pause reading"));
        activity.findViewById(R.id.layout_read).performClick();
        // The second tap pauses at once and the third resumes, so these two label checks need no
        // waiting.
        assertEquals("Resume reading", PagesJobs.text(activity, R.id.txt_read));
        activity.findViewById(R.id.layout_read).performClick();
        assertEquals("Pause reading", PagesJobs.text(activity, R.id.txt_read));
        // Once the short sentence has been read to the end, the label goes back to its starting
        // text.
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_read).equals("Read aloud"));

        activity.findViewById(R.id.layout_collect).performClick();
        activity.findViewById(R.id.layout_praise).performClick();
        PagesJobs.waitFor(() -> PagesJobs.text(activity, R.id.txt_collect).equals("Favourites 1")
                && PagesJobs.text(activity, R.id.txt_praise).equals("Likes 1"));
        activity.findViewById(R.id.layout_share).performClick();
        assertTrue(PagesJobs.shared(activity).contains(PagesJobs.BASE + "article/t1.html"));
    }
}
