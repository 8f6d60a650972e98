/*
 * Builds PictureActivity from an intent that carries three picture URLs and a start index. It
 * checks the pager position, the "index/total" counter as pages change, and that tapping a photo
 * slides the top bar out of view while a second tap brings it back.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    @Test
    public void opensOnTheTappedPictureCountsPagesAndATapHidesTheBar() {
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("http://m.media.example/vtibet/xvpages/img/pic1.png",
                "http://m.media.example/vtibet/xvpages/img/pic2.png", "http://m.media.example/vtibet/xvpages/img/pic3.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
                .putStringArrayListExtra("pictures", pictures).putExtra("postion", 1);
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        TextView counter = (TextView) activity.findViewById(R.id.tv_index);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());

        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());

        View bar = activity.findViewById(R.id.common_topbar);
        // The pager's last child view is the page whose tap listener is fired.
        PhotoView page = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        page.getOnViewTapListener().onViewTap(page, 10, 10);
        // Half a second of main-looper time lets the bar's slide finish before its offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.getHeight() > 0);
        // Hidden means moved up by exactly its own height, which is why the height must first be
        // non-zero.
        assertEquals(-bar.getHeight(), bar.getTranslationY(), 0.1);
        page.getOnViewTapListener().onViewTap(page, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, bar.getTranslationY(), 0.1);
    }
}
