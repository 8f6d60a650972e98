/*
 * Binds a list of RadioEntity objects to list rows, showing each entry's title, getFeq value and
 * date. The adapter keeps the caller's list reference, so the count and rows follow that list.
 * getView inflates a row once, caches its three text views in a ViewHolder stored as the view's
 * tag, and reuses them when the list hands back a recycled view.
 */
package com.calbedor.media.app.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.media.app.radio.entity.RadioEntity;
import com.calbedor.xizang.voice.R;

import java.util.List;

public class RadioHotListAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<RadioEntity> mRadioList;
	
	public RadioHotListAdapter(Context _context, List<RadioEntity> _radioList){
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
		// The id is just the position, so an id follows the slot rather than the entry when the
		// list contents shift.
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		ViewHolder holder;
		if(_convertView == null){
			holder = new ViewHolder();
			_convertView = LayoutInflater.from(mContext).inflate(R.layout.radio_hot_list_item, null);
			holder.titleView = (TextView) _convertView.findViewById(R.id.radio_recommand_item_title);
			holder.feqView = (TextView) _convertView.findViewById(R.id.radio_hot_item_feq);
			holder.timeView = (TextView) _convertView.findViewById(R.id.radio_recommand_item_time);
			_convertView.setTag(holder);
		}else{
			// A recycled view carries the holder set when it was inflated in the branch above, so
			// the lookups by id are skipped here.
			holder = (ViewHolder) _convertView.getTag();
		}
		
		RadioEntity radioEntity = mRadioList.get(_position);
		holder.titleView.setText(radioEntity.getTitle());
		holder.feqView.setText(radioEntity.getFeq());
		holder.timeView.setText(radioEntity.getDate());
		
		return _convertView;
	}
	
	class ViewHolder{
		TextView titleView, feqView, timeView;
	}

}
