/*
 * Binds a list of News to rows that show a picture, a title and a date. getView inflates a row
 * only when no recycled view is passed in and keeps the row's three views in a NewsViewHolder tag.
 * It then fills them from the News at that position.
 */
package com.calbedor.media.app.tv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.app.tv.entity.News;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.List;

public class TvNewsListAdapter extends BaseAdapter {
	private Context context;
	private List<News> newsList;

	public TvNewsListAdapter(Context _context, List<News> _newsList) {
		context = _context;
		newsList = _newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int _position) {
		// Returns the News itself, so a caller can cast it back instead of indexing the list
		// again.
		return newsList.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		NewsViewHolder newsViewHolder;
		if (_convertView == null) {
			_convertView = LayoutInflater.from(context).inflate(R.layout.tv_program_news_item, null);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.picView = (ImageView) _convertView.findViewById(R.id.news_pic);  
			newsViewHolder.titleView = (TextView) _convertView.findViewById(R.id.news_title);
			newsViewHolder.dateView = (TextView) _convertView.findViewById(R.id.news_date);
			_convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (NewsViewHolder) _convertView.getTag();
		} 
		News news = newsList.get(_position);
		
		// A new ImageDownloader is built and started on every bind, recycled rows included, for
		// this item's pic and this row's picture view, with the DEFAULT_PIC options type.
		new ImageDownloader.Builder()
			.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
			.build(news.getPic(), newsViewHolder.picView)
			.start();
		
		newsViewHolder.titleView.setText(news.getTitle());
		newsViewHolder.dateView.setText(news.getDate());
		return _convertView;
	}

	class NewsViewHolder {
		TextView titleView;
		TextView dateView;
		ImageView picView;
	}
}
