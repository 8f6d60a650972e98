/*
 * Shows the locally stored browse history as a list, where a tap reopens an entry and a long press
 * offers to delete it. onCreateView reads every entry from DBManagerToBrowse into items and adds
 * them all to BrowseAdapter. Each row's long press fills the shared VAlertDialog with a
 * MyOnClickListener that carries that row's item and position. Its yes button calls delete, which
 * removes the entry from the database, then from items by position, and then rebuilds the adapter
 * from items.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.view.VAlertDialog;

import java.util.ArrayList;

public class MyBrowseFragment extends TRSFragment{

    private View view;
    private Context mContext;
    private ListView mListView;


    /**
     * Holds the same entries in the same order as the adapter, because delete removes by index
     * from this list and then refills the adapter from it.
     */
    private ArrayList<ListItem> items = new ArrayList<ListItem>();
    private BrowseAdapter adapter;
    /**
     * One dialog is created per view and shared by every row, and each long press replaces its
     * listeners before showing it.
     */
    private VAlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_browse, null);
        mContext = getActivity();
        dialog = new VAlertDialog(mContext);
        mListView = (ListView) view.findViewById(R.id.listview);

        items.clear();
        // The list read from the database replaces this field, so the clear above only empties the
        // previous list object.
        items = DBManagerToBrowse.get(mContext);
        adapter = new BrowseAdapter(mContext);
        adapter.addAll(items);
        mListView.setAdapter(adapter);
        return view;
    }

    /**
     * Example: with three entries and position 1, the middle entry is removed and the adapter is
     * refilled with the remaining two. A position outside items makes remove throw
     * IndexOutOfBoundsException after the database row is already gone.
     */
    public void delete(String id,int position){
        DBManagerToBrowse.deleteItemById(getActivity(), id);
        items.remove(position);
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /*点击跳转*/
    private void onClickAction(ListItem item) {
        // Entries with a null or empty type are ignored. Type "1" opens the url and title in
        // WebViewActivity, type "4" opens AudioActivity, and any other type opens ContentActivity,
        // both with the whole item as the "item" extra.
        if (!TextUtils.isEmpty(item.getType())) {
            try {
                Intent intent;
                String type = item.getType();
                String url = item.getUrl();
                String title = item.getTitle();
                if (type.equals("1")) {
                    intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                } else {
                    // Only types 4, 5 and 6 are passed back to DBManagerToBrowse.add before the
                    // screen opens.
                    if (type.equals("4") || type.equals("5") || type.equals("6")) {
                        DBManagerToBrowse.add(mContext, item);
                    }

                    if (type.equals("4")) {
                        intent = new Intent(mContext, AudioActivity.class);
                    } else {
                        intent = new Intent(mContext, ContentActivity.class);
                    }
                    intent.putExtra("item", item);

                }
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each row's layout is chosen from the item's type, and the same five view ids are looked up
     * in every layout. A layout without one of them gives a null view and a NullPointerException.
     */
    class BrowseAdapter extends AbsListAdapter<ListItem> {

        public BrowseAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ListItem item  = (ListItem) getItem(position);
            // Integer.valueOf throws NumberFormatException if the type is not numeric. Types 4, 5
            // and 6 each get their own layout. Any other type keeps the passed convertView, or gets
            // the text and picture layout when none was passed.
            int type = Integer.valueOf(item.getType());

            switch (type) {
                case 4:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_collect_list_view_audio, null);
                    break;
                case 5:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_collect_list_view_video, null);
                    break;
                case 6:
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_collect_list_view_text_pic, null);
                    break;
                default:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_collect_list_view_text_pic, null);
                    }
                    break;
            }

            ImageView img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            ImageLoaderUtil.loadImage(mContext, item.getImage(), img_icon);
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            txt_title.setText(item.getTitle());

            TextView txt_summary = (TextView) convertView.findViewById(R.id.txt_summary);
            txt_summary.setText(item.getDesc());

            TextView txt_count_play = (TextView) convertView.findViewById(R.id.txt_count_play);
            // String concatenation turns the count into text, so setText shows the number itself
            // and does not treat it as a string resource id.
            txt_count_play.setText(""+item.getCountP());

            TextView txt_count_zan = (TextView) convertView.findViewById(R.id.txt_count_praise);
            txt_count_zan.setText("" + item.getCountZ());

            // The listeners capture this row's item and position at bind time, and delete later
            // uses that position.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialog.setMessage(R.string.delete_tips);
                    // The same listener class goes on both buttons and tells them apart by the
                    // clicked view's id.
                    dialog.setNegativeListener(new MyOnClickListener(item, position));
                    dialog.setPositiveListener(new MyOnClickListener(item, position));
                    dialog.show();
                    return true;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickAction(item);
                }
            });

            return convertView;
        }

    }

    /**
     * The yes button dismisses the dialog and deletes the captured item by its docid. The no
     * button only dismisses it, and any other view id does nothing.
     */
    private class MyOnClickListener implements View.OnClickListener{

        private int position;
        private ListItem item;
        private MyOnClickListener(ListItem item, int position){
            this.position= position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.alert_btn_yes){
                dialog.dismiss();
                delete(item.getDocid(), position);
            }else if(v.getId() == R.id.alert_btn_no){
                dialog.dismiss();
            }
        }
    }

}
