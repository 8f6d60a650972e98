/*
 * Binds DownloadInfo rows that show a name, an image, the size or progress, and an operator
 * button. On a finished download the button plays it; on an unfinished one it pauses or resumes
 * it. A per-position selection map backs the checkboxes shown in edit mode: addAll and
 * resetSelected fill it with false, and checkbox clicks flip the entries. updateView lets a caller
 * refresh one visible row in place through the ListView instead of redrawing the whole list.
 * Whether a file is downloading is asked of the DownloadTask singleton, and resuming goes through
 * DownloadManager.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.download.DownloadManager;
import com.calbedor.xizang.voice.download.DownloadTask;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;

public class DownloadAdapter extends CommonAdapter<DownloadInfo>{
    private ListView listView;
    /**
     * Keyed by adapter position. setItemData unboxes selected.get(position), so in edit mode every
     * bound position needs an entry or a NullPointerException follows.
     */
    private HashMap<Integer, Boolean> selected = new HashMap<Integer, Boolean>();
    private boolean isEdit = false;

    public DownloadAdapter(Context context, ListView listView) {
        super(context, R.layout.list_item_download_layout);
        this.listView = listView;
    }

    @Override
    public void addAll(List<DownloadInfo> dataList) {
        super.addAll(dataList);
        // Keys run from 0 to dataList.size()-1 of the passed list, whatever items the adapter
        // already held.
        for (int i = 0; i < dataList.size(); i++) {
            selected.put(i, false);
        }
    }

    public void setEdit(boolean edit) {
        this.isEdit = edit;
        // Redraws the list so each row shows or hides its checkbox.
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getSelected() {
        // Returns the live map, so callers see the current checked positions and any change they
        // make.
        return selected;
    }

    public void resetSelected() {
        // Rebuilds one false entry for each item now in mListItems, so the keys match the current
        // positions again.
        selected.clear();
        for (int i = 0; i < mListItems.size(); i++) {
            selected.put(i, false);
        }
    }

    public void updateView(DownloadInfo item) {
        // Only a row that is on screen is refreshed. For example, with positions 3 to 8 visible,
        // an item at position 5 maps to child index 2. Items outside the range, or not found (-1),
        // are skipped.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        int position = mListItems.indexOf(item);
        if (position != -1 && position - start >= 0 && end - position >= 0) {
            View convertView = listView.getChildAt(position - start);
            if (convertView != null) {
                // The row's tag is cast to ViewHolder, and setItemData then rebinds it with the
                // item's latest sizes.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                setItemData(holder, item, position);
            }
        }
    }

    @Override
    public void setItemData(final ViewHolder holder, final DownloadInfo item, final int position) {
        holder.setText(R.id.download_name_tv, item.getTitle());
        holder.setImageResource(R.id.download_list_item_image, item.getImage());

        if (isEdit) {
            holder.setViewVisibility(R.id.download_checkbox, View.VISIBLE);
            // The checkbox state is taken from the selection map, not from the view, because
            // recycled rows carry another position's state.
            if (selected.get(position)) {
                holder.setSelected(R.id.download_checkbox,true);
            } else {
                holder.setSelected(R.id.download_checkbox,false);
            }
        } else {
            holder.setViewVisibility(R.id.download_checkbox, View.GONE);
        }
        holder.setOnClickListener(R.id.download_checkbox, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.get(position)){
                    v.setSelected(false);
                    selected.put(position, false);
                } else{
                    v.setSelected(true);
                    selected.put(position, true);
                }
            }
        });

        // A download counts as finished when the current size equals the total. It then shows only
        // the total and the play icon. Otherwise the row shows "current/total" with a pause icon
        // while DownloadTask reports the URL active, and a continue icon when it does not.
        if (item.getCurrentSize() == item.getTotalSize()) {
            String downloadSize = byteFormat(item.getTotalSize());
            holder.setText(R.id.download_size_tv, downloadSize);
            holder.setImageResource(R.id.download_operator_image, R.drawable.ic_download_play);
        } else {
            String downloadSize = byteFormat(item.getCurrentSize()) + "/" + byteFormat(item.getTotalSize());
            holder.setText(R.id.download_size_tv, downloadSize);
            if (DownloadTask.getInstance().isDownloading(item.getFileUrl())) {
                holder.setImageResource(R.id.download_operator_image, R.drawable.ic_download_pause);
            } else {
                holder.setImageResource(R.id.download_operator_image, R.drawable.ic_download_continue);
            }
        }

        holder.setOnClickListener(R.id.download_operator_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sizes are read at click time, not at bind time, so the action matches the
                // download's state when the button is pressed.
                if (item.getCurrentSize() == item.getTotalSize()) {
                    ((ImageView) v).setImageResource(R.drawable.ic_download_play);
                    v.setClickable(true);
                    // The stored JSON data is turned back into a ListItem. Type 1 opens
                    // ContentActivity with the item's type set to "5"; any other type opens
                    // AudioActivity with it set to "4".
                    ListItem item1 = (ListItem) JsonUtil.json2Bean(item.getData(), ListItem.class);
                    Intent intent;
                    if (item.getType() == 1) {
                        item1.setType("5");
                        intent = new Intent(mContext, ContentActivity.class);
                    } else {
                        item1.setType("4");
                        intent = new Intent(mContext, AudioActivity.class);
                    }
                    intent.putExtra("item", item1);
                    mContext.startActivity(intent);

                } else {
                    // Either stops the running download or restarts it through DownloadManager
                    // with the same URL, image, title, data and type. The icon is switched at once
                    // rather than waiting for the next bind.
                    if (DownloadTask.getInstance().isDownloading(item.getFileUrl())) {
                        DownloadTask.getInstance().stopDownload(item);
                        ((ImageView) v).setImageResource(R.drawable.ic_download_continue);
                    } else {
                        DownloadManager.getInstance().start(item.getFileUrl(), item.getImage(),
                                item.getTitle(), item.getData(), item.getType());
                        ((ImageView) v).setImageResource(R.drawable.ic_download_pause);
                    }
                }
            }
        });

    }

    /**
     * Chooses the unit by shifting: below 1024 bytes gives plain "b", below 1024 K gives K, below
     * 1024 M gives M, and anything larger gives G, each with two decimals. For example, 1536 >> 10
     * is 1 and 1536 >> 20 is 0, so the result is 1536/1024 = "1.50K". 5 gives "5b". String.format
     * uses the default locale, so the decimal separator can vary.
     */
    public static String byteFormat(long _byte) {
        String result;
        if ((_byte >> 10) < 1)  {
            result = _byte + "b";
        } else if ((_byte >> 20) < 1) {
            float kb = (_byte / 1024f);
            result = String.format("%.2f", kb) + "K";
        } else if ((_byte >> 30) < 1) {
            float m = (_byte / (1024f * 1024));
            result = String.format("%.2f", m) + "M";
        } else {
            float g = (_byte / (1024f * 1024 * 1024f));
            result = String.format("%.2f", g) + "G";
        }

        return result;
    }

}
