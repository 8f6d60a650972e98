/*
 * Grid adapter that draws one button per Media in the array. Each button is labelled with its
 * 1-based episode number from the tv_play_detail_sequence string, and the Media itself is reached
 * only through getItem.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calbedor.media.app.news.entity.Media;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视剧剧集按钮网格的适配器.
 */
	public class PlaysEpisodeGridAdapter extends BaseAdapter {
		private Media[] videos;
		
		private List<Integer> masIdList;
		
		private Context context;
		
		public PlaysEpisodeGridAdapter(Context context,Media[] videos){
			this.context = context;
			this.videos = videos;
			
			this.masIdList = new ArrayList<Integer>();
		}
		@Override
		public int getCount() {
			return videos.length;
		}

		@Override
		public Object getItem(int position) {
			return videos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
						
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.tv_program_plays_detail_button, null);
				// The inflated root is used directly as a Button. Its height is fixed at 86 raw
				// pixels, not scaled by density, while its width wraps the text.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 86));
			}

			// Position 2 is formatted with 3. The button is made non-clickable so it does not
			// consume taps, leaving them to the grid's own item handling.
			String sText =  context.getString(R.string.tv_play_detail_sequence, position + 1);
			((Button) convertView).setText(sText);
			((Button) convertView).setClickable(false);
						
			return convertView;
		}
	}
