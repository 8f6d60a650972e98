package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list adapter over one row layout: each row keeps a ViewHolder as its tag and is filled by
 * setItemData.
 */
public abstract class CommonAdapter<T> extends AbsListAdapter<T> {
    private int layoutId;

    public CommonAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setItemData(holder, getItem(position), position);
        return convertView;
    }

    public abstract void setItemData(ViewHolder holder, T item, int position);
}
