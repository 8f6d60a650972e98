/*
 * Shows one zoomable PhotoView per address in the list. Each page is created when the pager asks
 * for it, and its image is loaded through Glide.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable picture per page, loaded from its address.
 */
public class PictureViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> urls;
    private PhotoViewAttacher.OnViewTapListener onViewTapListener;

    public PictureViewPagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    /**
     * Takes effect only for pages created afterwards, since instantiateItem reads the listener
     * when it builds each page.
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        photoView.setOnViewTapListener(onViewTapListener);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(context).load(urls.get(position)).into(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the PhotoView added in instantiateItem, so removing it undoes that page.
        container.removeView((View) object);
    }
}
