/*
 * List adapter that shows one row per entry in the given string array. Each row is labelled with
 * its episode number, not with the entry's text. Rows are recycled through a view holder that
 * caches the label view, so findViewById runs only when a row is first inflated.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

/**
 * 电视台-节目列表-电视剧页面-电视剧列表的Adapter
 *
 */
public class DrmaListAdapter extends BaseAdapter{

	private Context context;
	private String[] playsAttr;

	public DrmaListAdapter(Context context,String[] playsList) {
		this.context = context;
		this.playsAttr =playsList;

	}
	@Override
	public int getCount() {
		// The row count is just the array length, so an empty array gives an empty list.
		return playsAttr.length;
	}

	@Override
	public Object getItem(int position) {
		return playsAttr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		PlaysViewHolder playsViewHolder;
		
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.video_drma_list_item, null);
			playsViewHolder=new PlaysViewHolder();
			playsViewHolder.nameView = (TextView) convertView.findViewById(R.id.drma_item_textview);
			convertView.setTag(playsViewHolder);
		}else{
			playsViewHolder =(PlaysViewHolder) convertView.getTag();
		}	 
		// Positions start at zero, so position 0 is labelled 第1集 and position 4 is labelled 第5集.
		int pos = position+1;
		playsViewHolder.nameView.setText("第" + pos+"集");
		
		return convertView;
	}
	
	class PlaysViewHolder {
		TextView nameView;
	}

}
