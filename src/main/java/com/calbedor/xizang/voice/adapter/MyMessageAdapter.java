/*
 * Shows the user's messages as ListItem rows with an avatar, title, content and publish date,
 * reusing rows through a Holder tag. A tap opens the item's screen through onClickAction. A long
 * press opens a shared delete dialog. Confirming it sends the item's docid and the user's token to
 * the message_delete.json endpoint. The response is handed as a JSON object to a Handler, which
 * removes the row when the code is 0 and otherwise shows the server's message as a toast.
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.VAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyMessageAdapter extends AbsListAdapter<ListItem> {

    private Context mContext;
    private VAlertDialog dialog;

    public MyMessageAdapter(Context context) {
        super(context);
        this.mContext = context;
        dialog = new VAlertDialog(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        // A recycled row already carries its Holder, so no inflation or view lookup is needed.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.list_item_mymessage, null);
            holder.msg_img = (CircleImageView) convertView.findViewById(R.id.msg_img);
            holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
            holder.msg_desc = (TextView) convertView.findViewById(R.id.msg_desc);
            holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);

            convertView.setTag(holder);
        }
        ListItem item = getItem(position);
        ImageLoaderUtil.loadImage(mContext, item.getImage(), holder.msg_img);
        holder.msg_title.setText(item.getTitle());
        holder.msg_desc.setText(item.getContent());
        holder.msg_time.setText(timeFormat(item.getPubtime()));

        // Listeners are rebuilt on every bind so a recycled row acts on its current item, not the
        // one it showed before.
        convertView.setOnClickListener(new MyOnClickListener(item, position));
        convertView.setOnLongClickListener(new MyOnLongClickListener(item, position));
        return convertView;
    }

    static class Holder {
        CircleImageView msg_img;
        TextView msg_title;
        TextView msg_desc;
        TextView msg_time;
    }

    /**
     * Parses with the same yyyy-MM-dd pattern it formats with. Since parse reads only a leading
     * match, a value with trailing time text keeps just its date part. Text that does not match
     * gives "".
     */
    private String timeFormat(String pubtime) {

        String format = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = sdf1.parse(pubtime);
            format = sdf1.format(d1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * A null or empty type does nothing. Type "1" opens WebViewActivity with the URL and title.
     * Types 4, 5 and 6 are first recorded in browse history. Then "4" opens AudioActivity and
     * every other type opens ContentActivity with the whole item.
     */
    private void onClickAction(ListItem item) {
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

    private void delete(String docids, ListItem item) {

        String url = Constant.getUrl("message_delete.json");

        // The query is built by plain concatenation, as ?docids=<docid>&token=<token>.
        url = url + "?docids=" + docids + "&token=" + Constant.getToken(mContext);
        // A what value of 0 marks a delete response, which is the only kind the handler acts on.
        postData(0, url, item);

    }

    private void postData(final int what, String url, final ListItem item) {
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Message msg = handler.obtainMessage(what);
                    msg.obj = jsonObject;
                    // The index is taken when the response arrives, not when the delete was asked
                    // for. It is -1 if the item has already left the list, and the handler then
                    // skips removal.
                    msg.arg1 = mListItems.indexOf(item);
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With no Looper given, this Handler handles messages on the thread that built the adapter,
     * where the list is changed and redrawn.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                JSONObject jsonObject = (JSONObject) msg.obj;
                // If "code" or "message" is missing, a JSONException is caught and printed, and
                // the list stays unchanged.
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                if (code == 0) {
                    int what = msg.what;
                    // Only a delete response with a valid index removes the row.
                    if (what == 0 && msg.arg1 >= 0) {
                        mListItems.remove(msg.arg1);
                        notifyDataSetChanged();
                    }
                } else {
                    // On a non-zero code the server's own message is shown to the user.
                    TRSToastUtil.getInstance().showToast(message);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    private class MyOnLongClickListener implements View.OnLongClickListener {

        private ListItem item;
        private int position;

        public MyOnLongClickListener(ListItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            // The shared dialog's buttons are rebound to this item on every long press. Returning
            // true consumes the press so no tap follows.
            dialog.setMessage(R.string.delete_tips);
            dialog.setNegativeListener(new MyOnClickListener(item, position));
            dialog.setPositiveListener(new MyOnClickListener(item, position));
            dialog.show();
            return true;
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private ListItem item;
        private int position;

        public MyOnClickListener(ListItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The yes button runs the server delete, the no button only closes the dialog, and any
            // other view is the row itself, which opens the item.
            if (view.getId() == R.id.alert_btn_yes) {
                dialog.dismiss();
                delete(item.getDocid(), item);
            } else if (view.getId() == R.id.alert_btn_no) {
                dialog.dismiss();
            } else {
                onClickAction(item);
            }
        }
    }

}
