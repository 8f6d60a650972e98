/*
 * Caches views by id in a SparseArray after the first findViewById, and offers setters that look
 * the view up through that cache.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

/**
 * A row's views, looked up once by id; serves list rows and RecyclerView items.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final Context mContext;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // The first request for an id searches the row; later calls return the stored view.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * The view under id must be a TextView, or the cast fails.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * The view under id must be an ImageView, or the cast fails.
     */
    public void setImageResource(int id, int drawableRes) {
        ((ImageView) getView(id)).setImageResource(drawableRes);
    }

    /** Loads the image at url into the view. */
    public void setImageResource(int id, String url) {
        // Loading is handed to ImageLoaderUtil with the holder's context.
        ImageLoaderUtil.loadImage(mContext, url, (ImageView) getView(id));
    }

    public void setViewVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    public void setSelected(int id, boolean selected) {
        getView(id).setSelected(selected);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
