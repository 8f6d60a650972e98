/*
 * Text-only list adapter showing each Document's trimmed title and abstract. A ViewHolder stored
 * as the row's tag spares repeated view lookups.
 */
package com.calbedor.media.app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.media.app.news.entity.Document;
import com.calbedor.xizang.voice.R;

import java.util.List;

public class TitleAbstractListAdapter extends BaseAdapter{
	
	private List<Document> mDocuments;
	private Context mContext;
	
	public TitleAbstractListAdapter(Context _context, List<Document> _documents) {
		mContext = _context;
		mDocuments = _documents;
	}

	@Override
	public int getCount() {
		return mDocuments.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null; callers read the list passed to the constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reader_title_abstract_list_item, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.reader_list_item_title);
			viewHolder.abstractView = (TextView) convertView.findViewById(R.id.reader_list_item_abstract);
			
			// The holder travels with the row, so a reused convertView yields its cached TextViews
			// from getTag instead of new lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Document document = mDocuments.get(position);
		viewHolder.titleView.setText(document.getTitle().trim());
		// A null title or abstract would fail at trim.
		viewHolder.abstractView.setText(document.getAbstract().trim());
		return convertView;
	}
	
	/**
	 * Caches the two TextViews of one inflated row.
	 */
	class ViewHolder {
		TextView titleView;
		TextView abstractView;
	}

}
