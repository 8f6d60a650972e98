/*
 * Shows live TV channels in two levels: each outer row is a LiveItem with its name above a nested
 * ExListView of that item's Docs. Every bind of an outer row sets a freshly filled LiveSubAdapter
 * on the nested list, replacing whatever a recycled row held. Tapping a nested entry starts
 * TVLiveActivity with the entry converted by toListItem under the extra "item".
 */
package com.calbedor.xizang.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.LiveItem;
import com.calbedor.xizang.voice.ui.activity.TVLiveActivity;
import com.calbedor.xizang.voice.utils.ImageLoaderUtil;
import com.calbedor.xizang.voice.view.ExListView;

public class TvLiveAdapter extends AbsListAdapter<LiveItem>{

	public TvLiveAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder listHolder ;
		// Only a new row is inflated and given a holder in its tag; a recycled row reuses the
		// holder it already carries.
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.list_item_live_layout, null);
			listHolder = new ListHolder();
			listHolder.live_list = (ExListView) convertView.findViewById(R.id.live_list);
			listHolder.live_txt = (TextView) convertView.findViewById(R.id.live_txt);
			convertView.setTag(listHolder);
		}else{
			listHolder = (ListHolder) convertView.getTag();
		}
		listHolder.live_txt.setText(getItem(position).getCname());
		LiveSubAdapter adapter = new LiveSubAdapter(mContext);
		adapter.addAll(getItem(position).getDocs());
		listHolder.live_list.setAdapter(adapter);
		return convertView;
	}

	/**
	 * Static nested adapter over the Docs of one LiveItem; it uses the inherited mContext for
	 * inflation, image loading and starting the page.
	 */
	private static class LiveSubAdapter extends AbsListAdapter<LiveItem.Docs>{

		public LiveSubAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SubHolder subHolder;
			if(convertView==null){
				convertView = View.inflate(mContext, R.layout.list_item_live_sub_layout, null);
				subHolder = new SubHolder();
				subHolder.live_sub_title = (TextView) convertView.findViewById(R.id.live_sub_title);
				subHolder.live_sub_type = (TextView) convertView.findViewById(R.id.live_sub_type);
				subHolder.live_sub_desc = (TextView) convertView.findViewById(R.id.live_sub_desc);
				subHolder.live_sub_img = (ImageView) convertView.findViewById(R.id.live_sub_img);
				convertView.setTag(subHolder);
			}else{
				subHolder = (SubHolder) convertView.getTag();
			}
			ImageLoaderUtil.loadImage(mContext, getItem(position).getPic(), subHolder.live_sub_img);
			subHolder.live_sub_desc.setText(getItem(position).getWbContent());
			// Unlike the radio rows, the title line shows the entry's title rather than its name.
			subHolder.live_sub_title.setText(getItem(position).getTitle());
			subHolder.live_sub_type.setText(getItem(position).getWbTitle());
			// Set on every bind so a recycled row's listener refers to this position; getItem is
			// resolved when the click happens.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, TVLiveActivity.class);
					// The page reads the channel as the extra "item" and loads its docurl.
					intent.putExtra("item", getItem(position).toListItem());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private static class ListHolder{
		private TextView live_txt;
		private ExListView live_list;
	}

	private static class SubHolder{
		private TextView live_sub_title;
		private TextView live_sub_type;
		private TextView live_sub_desc;
		private ImageView live_sub_img;
	}
}
