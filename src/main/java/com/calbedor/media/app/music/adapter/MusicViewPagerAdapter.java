package com.calbedor.media.app.music.adapter;

import android.view.View;

import com.calbedor.components.adapter.SimplePagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of views (the recommend tab's banner pictures).
 */
public class MusicViewPagerAdapter extends SimplePagerAdapter {

    public MusicViewPagerAdapter(List<View> views) {
        super(views);
    }
}
