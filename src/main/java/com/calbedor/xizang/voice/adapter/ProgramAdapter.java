/*
 * Shows each string row as one line of text in the platform's simple list item layout.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Today's programme of a live channel, one line ("06:00 News") per row.
 */
public class ProgramAdapter extends AbsListAdapter<String> {

    public ProgramAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root is a TextView, so a new or recycled row is used directly as the text
        // view, with no holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
