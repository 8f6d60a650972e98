/*
 * Feeds the collection list to a ListView and keeps a tick state for each row in a boolean array
 * indexed by position. Rows show the item's name and date plus an icon that toggles its slot in
 * the array, and CollectionActivity reads that array to decide which rows to delete. The array is
 * sized from the list once, so after the list changes size, resetSelected must run before the view
 * redraws.
 */
package com.calbedor.components.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import java.util.List;

public class CollectionListAdapter extends BaseAdapter {

	private List<CollectionEntity> collectionEntities;
	private boolean[] selected;
	private Context context;

	public CollectionListAdapter(List<CollectionEntity> _collectionEntities, Context _context) {
		collectionEntities = _collectionEntities;
		context = _context;
		selected = new boolean[collectionEntities.size()];

	}

	@Override
	public int getCount() {
		return collectionEntities.size();
	}

	@Override
	public Object getItem(int _position) {
		return collectionEntities.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		// Uses the position as the id, so ids shift when earlier rows are removed.
		return _position;
	}

	@Override
	public View getView(final int _position, View _convertView, ViewGroup _parent) {

		if (_convertView == null) {
			// Recycled views are reused, and the icon, listener and texts are all set again below,
			// so a reused row does not keep the previous row's state.
			_convertView = LayoutInflater.from(context).inflate(R.layout.collection_item, null);
		}

		final ImageView _iv = (ImageView) _convertView.findViewById(R.id.select_iv);
		if (selected[_position]) {
			_iv.setImageResource(R.drawable.download_select);
		} else {
			_iv.setImageResource(R.drawable.download_unselect);
		}
		// A new listener per bind captures the current position, so a recycled icon toggles the
		// slot for the row it now shows.
		_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				if (selected[_position]) {
					_iv.setImageResource(R.drawable.download_unselect);
					selected[_position] = false;
				} else {
					_iv.setImageResource(R.drawable.download_select);
					selected[_position] = true;
				}
			}
		});

		TextView _titleTextView = (TextView) _convertView.findViewById(R.id.title_tv);
		TextView _dateTextView = (TextView) _convertView.findViewById(R.id.date_tv);

		CollectionEntity _entity = collectionEntities.get(_position);

		_titleTextView.setText(_entity.getName());
		_dateTextView.setText(_entity.getDate());

		return _convertView;
	}

	public boolean[] getSelected() {
		// Returns the live array rather than a copy, so the caller sees ticks made up to the
		// moment it reads.
		return selected;
	}

	public void resetSelected() {
		selected = new boolean[collectionEntities.size()];
	}
}
