/*
 * List adapter showing each Document as a thumbnail, title and abstract, using the same row layout
 * as IconTitleAbstractListAdapter. getView inflates a row only when none is offered for reuse and
 * looks up its children on each call. It then hands the small-picture URL to the shared image
 * loader and fills in trimmed text.
 */
package com.calbedor.media.app.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.entity.Document;
import com.calbedor.xizang.voice.R;

import java.util.List;

public class TopPicIconTitleAbstractListAdapter extends BaseAdapter {

	private List<Document>     mDocuments;
	private Context          mContext;
	private ImageLoader      imageLoader = ImageLoader.getInstance();
    /**
     * 73 density-independent units converted to pixels for the thumbnail, e.g. 109 px at density
     * 1.5; MainActivity.density is read once when the adapter is built.
     */
    private DisplayImageOptions imageOptions = XizangVoiceApplication.createSmallPicDisplayOptions2((int)(73 * MainActivity.density)); 
	
	public TopPicIconTitleAbstractListAdapter(Context _context, List<Document> _documents) {
		mContext = _context;
		mDocuments = _documents;
	}
	@Override
	public int getCount() {
		return mDocuments.size();
	}

	@Override
	public Object getItem(int position) {
		// Null is returned; the Document list given to the constructor is the source of items.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reader_icon_title_abstract_list_item, null);
		}
		Document doc = mDocuments.get(position);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.reader_list_item_icon);
        imageLoader.displayImage(doc.getSpic(), iconView, imageOptions, new SimpleImageLoadingListener());
		
		TextView titleView = (TextView) convertView.findViewById(R.id.reader_list_item_title);
		TextView abstractView = (TextView) convertView.findViewById(R.id.reader_list_item_abstract);
		Document document = mDocuments.get(position);
		// Title and abstract are trimmed, so neither may be null.
		titleView.setText(document.getTitle().trim());
		abstractView.setText(document.getAbstract().trim());
		return convertView;
	}

}
