/*
 * Shows the channel names in a horizontal Gallery, using the base class's value list through an
 * inline adapter. initView must run first, because it computes the scaled item width, attaches the
 * adapter and registers the selection listener. When the Gallery changes its selection, the
 * visible items are recoloured and the event is then forwarded to the base class's listener. A new
 * value list resets the selection to the first channel.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

public class ChannelController extends AbsListViewController  {
	public static final String TAG = "ChannelController";
	private Gallery mGallery;
	/**
	 * Set in initValue and 0 until initView has run, so every item must be bound after
	 * initialization.
	 */
	private int mItemWidth;
	private BaseAdapter mAdapter = new BaseAdapter(){
		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return ChannelController.this.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView view;
			
			if (convertView != null && convertView instanceof TextView) {
				view = (TextView) convertView;
			} else {
				// The layout is inflated without a parent, so the Gallery layout params are
				// assigned explicitly below.
				view = (TextView)getActivity().getLayoutInflater().inflate(R.layout.radio_db_channel_item, null);
			}
			
			String item = (String)getItem(position);
			view.setText(item);
			
			view.setLayoutParams(new Gallery.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			
			// Colours the item by the Gallery's selection at bind time, and tags it with its
			// position for later recolouring by updateItemView.
			setItemColor(view, position == mGallery.getSelectedItemPosition());
			setItemViewIndex(view, position);
			
			return view;
		}
		
	};
	
	
	/**
	 * The reference rectangle is in unscaled units and scaled by initView, for example W 520 at a
	 * scale of 1.5 gives a 780 pixel width.
	 */
	private static final float X = 60f;
	private static final float Y = 85f;
	private static final float W = 520f;
	private static final float H = 45f;
	
	/**
	 * Scaled by scaleX into mItemWidth, for example 300 at 0.8 gives 240.
	 */
	private static final float ITEM_WIDTH = 300f;
	public ChannelController(Activity activity, ViewGroup channelGallery) {
		super(activity, channelGallery);
		mGallery = (Gallery)getContentView();
	}

	
	private void setItemColor(TextView view, boolean b) {
		if (view != null) {
			// ARGB colours: opaque yellow for the selected item and opaque grey for the others.
			view.setTextColor(b ? 0xFFF9FF40 : 0xFFC0BCB3);
		}
	}
	
	@Override
	public void initView(float scaleX, float scaleY) {
		super.initView(scaleX, scaleY);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ChannelController.this.onItemSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				ChannelController.this.onNothingSelected();
			}
			
		}); 
	}
	
	protected void initValue() {
		super.initValue();
		
		mItemWidth = Math.round(ITEM_WIDTH * mScaleX);
		
		Log.i(TAG, String.format("init value item width - %s", mItemWidth));
	}
	
	@Override
	protected void onValueUpdated() {
		Log.i(TAG, "value updated");
		mAdapter.notifyDataSetChanged();
		// Every new list moves the selection back to the first item, then recolours the visible
		// views.
		mGallery.setSelection(0, true);
		updateItemView();
	}

	@Override
	public void setSelected(int index) {
		Log.i(TAG, "set selected: " + index);
		mGallery.setSelection(index, true);
		updateItemView();
	}
	
	@Override
	protected void onItemSelected(int position) {
		// Recolours before notifying, so a listener reacting to the selection sees the updated
		// colours.
		updateItemView();
		super.onItemSelected(position);
	}
	
	@Override
	protected View getChildView(View contentView, int index) {
		return mGallery.getChildAt(index);
	}
	
	@Override
	protected int getChildViewCount(View contentView) {
		// Returns the adapter's item count rather than the child count. getChildAt returns null
		// for indexes past the visible children, and updateItemView skips those nulls.
		return mGallery.getCount();
	}

	
	@Override
	protected void updateSelectedItem(View view, boolean selected) {
		if (view != null && view instanceof TextView) {
			setItemColor((TextView)view, selected);
		}
	}
	
	public int getSelectedItemPosition() {
		return mGallery.getSelectedItemPosition();
	}
	
	
	@Override
	protected float getOriginalX() {
		return X;
	}

	@Override
	protected float getOriginalY() {
		return Y;
	}

	@Override
	protected float getOriginalW() {
		return W;
	}

	@Override
	protected float getOriginalH() {
		return H;
	}
}
