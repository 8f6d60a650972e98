/*
 * Walks the first-run guide: the finish button shows only on the last of six pages, and pressing
 * it clears the first-run flag, starts the main screen and finishes the guide.
 */
package com.calbedor.xizang.voice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theLastOfSixPagesOffersTheButtonThatOpensMainForGood() {
        Application app = RuntimeEnvironment.getApplication();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The pager is the first child of the banner view.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.banner)).getChildAt(0);
        View button = guide.findViewById(R.id.button);
        // Six pages, indexed 0 to 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(5);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Leaving the last page hides the button again.
        pager.setCurrentItem(4);
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(5);
        button.performClick();
        // isFirst defaults to true when unset, so false here means the click stored it.
        assertFalse(SpUtil.getBoolean(app, "isFirst", true));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
