package com.calbedor.media.app.music;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.calbedor.media.app.news.adapter.TabsAdapter;

/**
 * Joins the music home's TabHost and ViewPager: each tab is one fragment page, a tab change moves
 * the pager, a page change selects the tab and scrolls the tab strip so that tab is in view.
 */
public class MusicTabsAdapter extends TabsAdapter {

    public MusicTabsAdapter(FragmentActivity activity, TabHost tabHost,
            ViewPager pager, HorizontalScrollView tabScroll) {
        super(activity, tabHost, pager, tabScroll);
    }
}
