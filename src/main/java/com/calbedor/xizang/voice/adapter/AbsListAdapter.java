/*
 * Keeps a list adapter's rows in a public list and answers count, item and id lookups from it;
 * subclasses supply getView.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows in mListItems.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    /**
     * Public and mutable, so code that changes it directly must call notifyDataSetChanged itself,
     * as addAll and clear do.
     */
    public List<T> mListItems = new ArrayList<T>();

    protected Context mContext;

    public AbsListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public T getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it changes when rows are inserted or removed above it.
        return position;
    }

    /** Appends copies of the rows and redraws. */
    public void addAll(List<T> items) {
        mListItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mListItems.clear();
        notifyDataSetChanged();
    }
}
