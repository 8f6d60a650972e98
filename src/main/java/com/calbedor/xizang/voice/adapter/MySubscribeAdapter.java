/*
 * Lists the user's subscriptions, drawing each row from the ListItem carried inside its Subscribe.
 * A tap opens ContentActivity with that ListItem as the extra "item". A long press loads one
 * shared confirmation dialog with listeners for that row's object id. Confirming deletes the
 * Subscribe on the server in the background and, on success, removes the matching entry from
 * mListItems; the other button only closes the dialog.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.DeleteCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.Subscribe;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.view.VAlertDialog;

public class MySubscribeAdapter extends AbsListAdapter<Subscribe> {

    private Context mContext;

    /**
     * Caches the row's five child views in the row's tag, so a recycled row is rebound without
     * repeated findViewById lookups.
     */
    static class ViewHolder {
        private TextView title;
        private TextView tag;
        private TextView num;
        private TextView info;
        private ImageView img;
    }

    /**
     * One dialog serves every row; each long press overwrites its listeners, so the dialog always
     * acts on the row pressed last.
     */
    private VAlertDialog dialog;
    public MySubscribeAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
        dialog = new VAlertDialog(mContext);
    }

    public int getViewID() {
        return R.layout.list_item_type_channel;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    getViewID(), viewGroup, false);
            holder.title = (TextView) convertView
                    .findViewById(R.id.type_channel_name);
            holder.info = (TextView) convertView
                    .findViewById(R.id.type_channel_info);
            holder.tag = (TextView) convertView
                    .findViewById(R.id.type_channel_tag);
            holder.num = (TextView) convertView
                    .findViewById(R.id.type_channel_num);
            holder.img = (ImageView) convertView.findViewById(R.id.type_channel_img);
            convertView.setTag(holder);
        }

        final Subscribe subscribe = getItem(position);
        final ListItem item = subscribe.getDocValue();
        // Without an image the view leaves the layout through GONE. VISIBLE must be set again in
        // the other branch because a recycled row may still be hidden from an earlier item.
        if (TextUtils.isEmpty(item.getImage())) {
            holder.img.setVisibility(View.GONE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadImage(mContext, item.getImage(), holder.img);
        }
        holder.title.setText(item.getTitle());
        holder.info.setText(item.getDesc());
        holder.tag.setText(item.getTag());
        // The count is appended after a fixed label, e.g. a count of 12 shows the label followed
        // by "12".
        String text = "订阅 ";
        text += item.getCountP();
        holder.num.setText(text);

        // Listeners are set on every bind, not only at inflation, because they capture this
        // position's item and a recycled row must drop the previous item's.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContentActivity.class);
                intent.putExtra("item",item);
                mContext.startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dialog.setMessage(R.string.delete_tips);
                // Both buttons get the same listener class with this row's object id; it tells
                // them apart by the clicked view's id.
                dialog.setNegativeListener(new MyOnClickListener(subscribe.getObjectId(),position));
                dialog.setPositiveListener(new MyOnClickListener(subscribe.getObjectId(),position));
                dialog.show();
                // Returning true consumes the long press, so the ordinary click that opens the
                // content page does not also fire.
                return true;
            }
        });

        return convertView;
    }
    /**
     * Removal matches the captured object id against mListItems, so the right row is found even if
     * entries shifted before the server answered.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private String id;
        private int position;
        public MyOnClickListener(String id, int pos) {
            this.id = id;
            this.position = pos;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.alert_btn_yes) {
                try {
                    dialog.dismiss();
                    // Builds a reference holding only the object id, which is enough for the
                    // delete, without fetching the object first.
                    Subscribe subscribe = AVObject.createWithoutData(Subscribe.class, id);
                    subscribe.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            // The row is removed only after the server delete succeeds, found by
                            // its object id; a failure leaves the list
                            // unchanged and shows nothing.
                            if (e == null) {
                                for (int i = 0; i < mListItems.size(); i++) {
                                    if (id.equals(mListItems.get(i).getObjectId())) {
                                        mListItems.remove(i);
                                        break;
                                    }
                                }
                                // mListItems is edited directly, so the list view learns of the
                                // removal only through this call.
                                MySubscribeAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else{
                dialog.dismiss();
            }
        }
    }
}
