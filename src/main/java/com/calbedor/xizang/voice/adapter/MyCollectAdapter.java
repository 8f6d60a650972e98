/*
 * Lists the user's saved Favorite records, each wrapping a ListItem that is shown with its image,
 * title, summary, play count and praise count. The row layout is chosen from the item's numeric
 * type. Tapping a row opens the matching screen through onClickAction. A long press opens a shared
 * VAlertDialog whose yes button deletes the Favorite through the AVOSCloud SDK; the row leaves the
 * list only after the delete succeeds. One MyOnClickListener class serves both row taps and the
 * dialog buttons, telling them apart by view id.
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
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.Favorite;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.view.VAlertDialog;

public class MyCollectAdapter extends AbsListAdapter {
    private Context mContext;
    /**
     * One dialog serves every long press. Its listeners are replaced on each long press, so the
     * buttons act on the most recently pressed item.
     */
    private VAlertDialog dialog;

    public MyCollectAdapter(Context context) {
        super(context);
        this.mContext = context;
        dialog = new VAlertDialog(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The whole bind is guarded. On any exception the trace is printed and whatever
        // convertView holds at that point is returned.
        try {
            // A fresh view is inflated on every call and recycled views are not reused. The audio
            // layout is the fallback for types other than 4, 5 and 6.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_collect_list_view_audio, null);
            Favorite item = (Favorite) getItem(position);
            ListItem listItem = item.getDocValue();
            int type = parseType(listItem.getType());

            // Type 5 uses the video layout, 4 the audio layout and 6 the text-and-picture layout.
            // Non-numeric types arrive as -1 and keep the default.
            switch (type) {
                case 5:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.list_item_collect_list_view_video, null);
                    break;
                case 4:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.list_item_collect_list_view_audio, null);
                    break;
                case 6:
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.list_item_collect_list_view_text_pic, null);
                    break;
                default:
                    break;
            }
            ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            ImageLoaderUtil.loadImage(mContext, listItem.getImage(), img_icon);
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            txt_title.setText(listItem.getTitle());
            TextView txt_summary = (TextView) convertView.findViewById(R.id.txt_summary);
            txt_summary.setText(listItem.getDesc());
            TextView txt_count_play = (TextView) convertView.findViewById(R.id.txt_count_play);
            // Concatenating with "" turns each count into text before it is set.
            txt_count_play.setText("" + listItem.getCountP());
            TextView txt_count_zan = (TextView) convertView.findViewById(R.id.txt_count_praise);
            txt_count_zan.setText("" + listItem.getCountZ());

            // New listeners are built on each bind and capture this row's Favorite and position.
            convertView.setOnLongClickListener(new MyOnLongClickListener(item, position));
            convertView.setOnClickListener(new MyOnClickListener(item, position));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Non-numeric text or null makes parseInt throw NumberFormatException, which gives -1. For
     * example, "5" gives 5 and "abc" gives -1.
     */
    private static int parseType(String type) {
        try {
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A null or empty type does nothing. Type "1" opens WebViewActivity with the URL and title.
     * Types 4, 5 and 6 are first recorded in browse history. Then "4" opens AudioActivity and
     * every other type opens ContentActivity with the whole item.
     */
    private void onClickAction(ListItem item){
        if (!TextUtils.isEmpty(item.getType())) {
            try {

                String type = item.getType();
                String url = item.getUrl();
                String title = item.getTitle();
                Intent intent;
                if (type.equals("1")) { // 网页类
                    intent = new Intent(mContext,
                            WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                } else {

                    if (type.equals("4")
                            || type.equals("5")
                            || type.equals("6")) {

                        // The history entry is written before the activity starts, so it stays
                        // even if startActivity throws.
                        DBManagerToBrowse.add(mContext, item);
                    }

                    if (type.equals("4")) {
                        intent = new Intent(mContext,
                                AudioActivity.class);
                    } else {
                        intent = new Intent(mContext,
                                ContentActivity.class);
                    }
                    intent.putExtra("item", item);
                }
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyOnLongClickListener implements View.OnLongClickListener {

        private Favorite item;
        private int position;

        public MyOnLongClickListener(Favorite item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // Both buttons get listeners bound to this item. Returning true consumes the long
            // press, so the row's click does not also fire.
            dialog.setMessage(R.string.delete_tips);
            dialog.setNegativeListener(new MyOnClickListener(item, position));
            dialog.setPositiveListener(new MyOnClickListener(item, position));
            dialog.show();
            return true;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private Favorite item;
        private int position;

        public MyOnClickListener(Favorite item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The id decides the action: alert_btn_yes deletes, alert_btn_no only closes the
            // dialog, and any other view is the row itself being tapped.
            if (view.getId() == R.id.alert_btn_yes) {
                try {
                    dialog.dismiss();
                    // createWithoutData builds a reference from the objectId alone, with no fetch,
                    // which is enough for deleteInBackground. The callback runs once the delete
                    // finishes, with a null exception on success.
                    Favorite obj = AVObject.createWithoutData(Favorite.class,
                            item.getObjectId());
                    obj.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // The row is removed by object rather than by the stored position,
                                // so it still works if the list changed while the delete was
                                // running.
                                mListItems.remove(item);
                                notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(view.getId() == R.id.alert_btn_no){
                dialog.dismiss();
            }else{
                onClickAction(item.getDocValue());
            }
        }
    }

}
