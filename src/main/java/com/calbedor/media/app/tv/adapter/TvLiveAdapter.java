/*
 * Feeds a list view with rows of a time and a title, read from each map by the keys "time" and
 * "title". The row whose index equals the position given at construction is drawn in red, and
 * every other row in black. Rows are recycled through a TvLiveViewHolder stored as the view's tag.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TvLiveAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Index of the row to highlight; a value outside 0 to size minus one leaves every row black.
	 */
	private int nowProgram;
	
	public TvLiveAdapter(Context _context, ArrayList<HashMap<String, Object>> _list, int x) {
		context = _context;
		list = _list;
		nowProgram = x;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TvLiveViewHolder holder;
		if (convertView == null) {
			holder = new TvLiveViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.tv_live_second_item, null);
			holder.time = (TextView)convertView.findViewById(R.id.tv_live_time);
			holder.title = (TextView)convertView.findViewById(R.id.tv_live_title);
			convertView.setTag(holder);
		} else {
			holder = (TvLiveViewHolder)convertView.getTag();
		}
		
		holder.time.setText((String)list.get(position).get("time"));
		holder.title.setText((String)list.get(position).get("title"));
		
		// Both colours are set on every bind because a recycled view may still carry the red from
		// an earlier row.
		if (position == nowProgram) {
			holder.time.setTextColor(0xffff0000);
			holder.title.setTextColor(0xffff0000);
		} else {
			holder.time.setTextColor(0xff000000);
			holder.title.setTextColor(0xff000000);
		}
		return convertView;
	}

}
