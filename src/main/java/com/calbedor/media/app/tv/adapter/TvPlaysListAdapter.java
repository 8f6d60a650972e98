/*
 * Binds a list of Plays to rows that show a picture, a name and an episode count, in the same way
 * as the news list. A row is inflated only when no view is recycled, and its views are kept in a
 * PlaysViewHolder tag. Each bind refills them from the Plays at that position.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.app.tv.entity.Plays;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.List;

public class TvPlaysListAdapter extends BaseAdapter {
	private Context context;
	private List<Plays> playsList;

	public TvPlaysListAdapter(Context _context, List<Plays> _playsList) {
		context = _context;
		playsList = _playsList;
	}

	@Override
	public int getCount() {
		return playsList.size();
	}

	@Override
	public Object getItem(int _position) {
		return playsList.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		PlaysViewHolder playsViewHolder;
		if (_convertView == null) {
			_convertView = LayoutInflater.from(context).inflate(R.layout.tv_program_plays_item, null);
			playsViewHolder = new PlaysViewHolder();
			playsViewHolder.picView = (ImageView) _convertView.findViewById(R.id.plays_pic);  
			playsViewHolder.nameView = (TextView) _convertView.findViewById(R.id.plays_name);
			playsViewHolder.numView = (TextView) _convertView.findViewById(R.id.plays_num);
			_convertView.setTag(playsViewHolder);
		} else {
			playsViewHolder = (PlaysViewHolder) _convertView.getTag();
		} 
		Plays plays = playsList.get(_position);
		
		// Started anew on each bind, recycled rows included, with this item's pic, this row's
		// picture view and the DEFAULT_PIC options type.
		new ImageDownloader.Builder()
			.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
			.build(plays.getPic(), playsViewHolder.picView)
			.start();
		
		playsViewHolder.nameView.setText(plays.getName());
		// Wraps the count in the text, so a count of 12 shows as "共12集".
		playsViewHolder.numView.setText("共" + plays.getPlays_num() + "集");
		return _convertView;
	}

	class PlaysViewHolder {
		TextView nameView;
		TextView numView;
		ImageView picView;
	}
}
