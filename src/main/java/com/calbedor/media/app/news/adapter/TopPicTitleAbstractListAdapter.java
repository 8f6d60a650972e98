/*
 * Feeds an Android list with one row per Document, showing its title and abstract with surrounding
 * whitespace trimmed. The constructor keeps a reference to the caller's list, not a copy, so rows
 * the caller adds or removes appear once notifyDataSetChanged is called.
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

public class TopPicTitleAbstractListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Document> mDocuments;
	
	public TopPicTitleAbstractListAdapter(Context context, List<Document> documents){
		this.mContext = context;
		this.mDocuments = documents;
	}
	
	@Override
	public int getCount() {
		return  mDocuments.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read from the held list directly; this returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.reader_title_abstract_list_item, null);
		}
		
		TextView titleView = (TextView) convertView.findViewById(R.id.reader_list_item_title);
		TextView abstractView = (TextView) convertView.findViewById(R.id.reader_list_item_abstract);
		Document document = mDocuments.get(position);
		// Each Document needs a non-null title and abstract here, since trim is called on both.
		titleView.setText(document.getTitle().trim());
		abstractView.setText(document.getAbstract().trim());
		return convertView;
	}
}
