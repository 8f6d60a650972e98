/*
 * Binds RadioEntity objects to rows with title, getFeq value and date, plus a play icon that marks
 * one selected row. Rows are inflated once and their views kept in a ViewHolder tag. The selected
 * index is read during each bind, so it starts at 0 (the first row shows the playing icon), and a
 * value set through setSelectIndex appears as rows are rebound.
 */
package com.calbedor.media.app.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.app.radio.entity.RadioEntity;
import com.calbedor.xizang.voice.R;

import java.util.List;

public class RadioRecommandListAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<RadioEntity> mRadioList;
	
	//选中item的index
	private int mSelectIndex = 0;
	
	public RadioRecommandListAdapter(Context _context, List<RadioEntity> _radioList){
		this.mContext = _context;
		this.mRadioList = _radioList;
	}

	@Override
	public int getCount() {
		return mRadioList.size();
	}

	@Override
	public Object getItem(int _position) {
		return mRadioList.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		ViewHolder holder;
		if(_convertView == null){
			holder = new ViewHolder();
			_convertView = LayoutInflater.from(mContext).inflate(R.layout.radio_recommend_list_item, null);
			holder.titleView = (TextView) _convertView.findViewById(R.id.radio_hot_item_title);
			holder.stationView = (TextView) _convertView.findViewById(R.id.radio_hot_item_station);
			holder.timeView = (TextView) _convertView.findViewById(R.id.radio_hot_item_time);
			holder.playView = (ImageView) _convertView.findViewById(R.id.radio_hot_item_play);
			_convertView.setTag(holder);
		}else{
			holder = (ViewHolder) _convertView.getTag();
		}
		
		RadioEntity radioEntity = mRadioList.get(_position);
		holder.titleView.setText(radioEntity.getTitle());
		holder.stationView.setText(radioEntity.getFeq());
		holder.timeView.setText(radioEntity.getDate());
		
		// The icon is set in both branches so a recycled row that was selected loses the playing
		// icon; with index 3, only row 3 shows radio_recommand_playing.
		if(_position == mSelectIndex){
			holder.playView.setImageResource(R.drawable.radio_recommand_playing);
		}else{
			holder.playView.setImageResource(R.drawable.radio_hot_item_play);
		}
		
		return _convertView;
	}
	
	public int getSelectIndex() {
		return mSelectIndex;
	}

	/**
	 * Only stores the index; visible rows keep their old icons until the list rebinds them, such
	 * as after notifyDataSetChanged. No range check is made, so -1 leaves every row unselected.
	 */
	public void setSelectIndex(int _selectIndex) {
		mSelectIndex = _selectIndex;
	}

	class ViewHolder{
		TextView titleView, stationView, timeView;
		ImageView playView;
	}

}
