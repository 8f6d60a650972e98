package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChannelSelectorGridAdapter extends BaseAdapter {
    private List<ListItem> list;
    private Context context;
    private boolean isExpand = false;    // 是否展开

    public ChannelSelectorGridAdapter(List<ListItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ListItem getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than item identity.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ListItem item = list.get(position);

        Holder holder;
        // A new cell is inflated only when no recycled view is passed in. The Holder caches both
        // child views so findViewById runs once per cell, not on every bind.
        if (view == null) {
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_btn_channel_selector,
                    null);
            holder.btn_img = (CircleImageView) view.findViewById(R.id.btn_img);
            holder.btn_text = (TextView) view.findViewById(R.id.btn_text);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();

        }
        holder.btn_text.setText(item.getTitle());
        if (item.getImage().startsWith("drawable://")) {
            String name = getDrawableName(item.getImage());
            ApplicationInfo appInfo = context.getApplicationInfo();
            // getIdentifier returns 0 when no drawable has that name.
            int resID = context.getResources().getIdentifier(name, "drawable", appInfo.packageName);
            holder.btn_img.setImageDrawable(context.getResources().getDrawable(resID));
        } else {
            ImageLoaderUtil.loadImage(context, item.getImage(), holder.btn_img);
        }

        // Only these two entries set the R.id.isExpand tag here: true on the ic_more cell and
        // false on the ic_collapse cell. Other cells get no value for it from this method.
        if (item.getImage().equals("drawable://ic_more")) {
            view.setTag(R.id.isExpand, true);
        }
        if (item.getImage().equals("drawable://ic_collapse")) {
            view.setTag(R.id.isExpand, false);
        }
        return view;
    }

    private String getDrawableName(String name) {
        String drawableName = name.substring(name.lastIndexOf("/") + 1);
        return drawableName;
    }

    private class Holder {
        private CircleImageView btn_img;
        private TextView btn_text;
    }
}
