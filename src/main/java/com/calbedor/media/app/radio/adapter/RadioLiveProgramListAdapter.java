/*
 * Shows an array of RadioProgram entries as rows of time and name, highlighting the single row
 * whose position equals the index given at construction. No view holder is used, so each bind
 * looks up both text views by id. The highlighted index is fixed for the adapter's life, since the
 * class offers no way to change it.
 */
package com.calbedor.media.app.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.media.app.radio.entity.RadioProgram;
import com.calbedor.xizang.voice.R;

public class RadioLiveProgramListAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private RadioProgram[] mRadioPrograms;
	
	private int mCurrentProgramIndex;
	
	public RadioLiveProgramListAdapter(RadioProgram[] _livePrograms, Context _context, int _currentProgramIndex){
		this.mRadioPrograms = _livePrograms;
		this.mContext = _context;
		this.mCurrentProgramIndex = _currentProgramIndex;
	}

	@Override
	public int getCount() {
		return mRadioPrograms.length;
	}

	@Override
	public Object getItem(int _position) {
		return mRadioPrograms[_position];
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		if(_convertView == null){
			_convertView = LayoutInflater.from(mContext).inflate(R.layout.radio_live_program_list_item, null);
		}
		RadioProgram program = mRadioPrograms[_position];
		TextView timeView = (TextView) _convertView.findViewById(R.id.radio_live_program_item_time);
		TextView titleView = (TextView) _convertView.findViewById(R.id.radio_live_program_item_title);
		timeView.setText(program.getTime());
		titleView.setText(program.getName());
		
		//设置当前播放节目颜色和数据不同
		if(_position == mCurrentProgramIndex){
			timeView.setTextColor(mContext.getResources().getColorStateList(R.color.radio_programbill_item_select));
			titleView.setTextColor(mContext.getResources().getColorStateList(R.color.radio_programbill_item_select));
		}else{
			// Both branches set a color because a recycled row may still carry the highlight from
			// another position; for example, with index 2, the view that showed row 2 gets the
			// unselected color again when reused for row 5.
			timeView.setTextColor(mContext.getResources().getColorStateList(R.color.radio_programbill_item_unselect));
			titleView.setTextColor(mContext.getResources().getColorStateList(R.color.radio_programbill_item_unselect));	
		}
		
		return _convertView;
	}

}
