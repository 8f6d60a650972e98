/*
 * Picks a search-screen row layout from each item's channel type. Types are the clear-history row,
 * a row of keyword chips for hot words or history, and anything else handed to the parent adapter.
 * Clicks are reported to the onItemClick listener.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.ListItem;

/**
 * The search screen's list: a row of hot words (channel type 25), a row of stored keywords (26)
 * and the clear-history row (27); search results are drawn as on the other lists.
 */
public class SearchAdapter extends ContentListAdapter {
    private static final int TYPE_HOT_WORD = 25;
    private static final int TYPE_HISTORY = 26;
    private static final int TYPE_CLEAR_HISTORY = 27;

    /**
     * Null until setOnItemClick; every click handler checks it, so clicks do nothing without a
     * listener.
     */
    private onItemClick onItemClick;

    public interface onItemClick {
        void onClick(ListItem item);

        void onDelete();
    }

    public SearchAdapter(Context context) {
        super(context);
    }

    public void setOnItemClick(onItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocItem docItem = getItem(position);
        int type = docItem.getChannelType();
        // The click listener is set again on every call, so a recycled row always reports to the
        // current listener.
        if (type == TYPE_CLEAR_HISTORY) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_search_clear, parent, false);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) onItemClick.onDelete();
                }
            });
            return convertView;
        }
        // Any other type falls through to the parent's rows.
        if (type != TYPE_HOT_WORD && type != TYPE_HISTORY) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search_words, parent, false);
        }
        LinearLayout words = (LinearLayout) convertView.findViewById(R.id.list);
        // The row may be recycled from another word row, so old chips are cleared before the
        // current keywords are added.
        words.removeAllViews();
        // One chip per channel in the item; clicking a chip passes its ListItem to onClick.
        for (final ListItem item : docItem.getChannels()) {
            View row = mInflater.inflate(R.layout.list_item_search_word, words, false);
            ImageView img = (ImageView) row.findViewById(R.id.img);
            // Only history keywords show the image; hot words hide it with GONE, which also frees
            // its space.
            img.setVisibility(type == TYPE_HISTORY ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(R.id.keyword)).setText(item.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) onItemClick.onClick(item);
                }
            });
            words.addView(row);
        }
        return convertView;
    }
}
