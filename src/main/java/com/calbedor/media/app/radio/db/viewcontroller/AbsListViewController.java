/*
 * Adds a list of string values and a selection model to the positioned view controller, with the
 * concrete widget supplied by subclasses. setValue replaces the list and calls onValueUpdated so
 * the subclass can refresh its adapter. updateItemView walks the subclass's child views and
 * recolours each TextView by comparing its stored index tag with the selected position. Selection
 * events are logged and then forwarded to an optional listener.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsListViewController extends AbsViewController {
	public static final String TAG = "AbsListViewController";
	/**
	 * setValue copies values into this list, and the subclass adapters read them through getItem
	 * and getItemCount.
	 */
	private ArrayList<String> mValueList = new ArrayList<String>();
	private Activity mActivity;
	private OnItemSelectListener mOnItemSelectListener;
	
	public AbsListViewController(Activity activity, View contentView) {
		super(contentView);
		mActivity = activity;
	}
	
	protected Activity getActivity() {
		return mActivity;
	}
	
	protected abstract void onValueUpdated();
	
	protected void onItemSelected(int position) {
		Log.i(TAG, String.format("Item selected %s %s", position, getSelectedItem()));
		if (mOnItemSelectListener != null) {
			mOnItemSelectListener.onItemSelected(position);
		}
	}
	
	protected void onNothingSelected() {
		Log.i(TAG, "Nothing selected");
		if (mOnItemSelectListener != null) {
			mOnItemSelectListener.onNothingSelected();
		}
	}
	
	public void setOnItemSelectListener(OnItemSelectListener l) {
		mOnItemSelectListener = l;
	}
	
	public void setValue(List<String> items) {
		// items must be non-null. The list is copied, so later changes to the caller's list are
		// not seen here.
		Log.i(TAG, "Set value: " + Arrays.toString(items.toArray()));
		mValueList.clear();
		mValueList.addAll(items);
		onValueUpdated();
	}
	
	public int getItemCount() {
		return mValueList.size();
	}
	
	public String getItem(int position) {
		return mValueList.get(position);
	}
	
	public abstract void setSelected(int index);
	
	public abstract int getSelectedItemPosition();
	
	protected void updateItemView() {
		for (int i = 0; i < getChildViewCount(getContentView()); i++) {
			View view = getChildView(getContentView(), i);
			if (view != null) {
				if (view instanceof TextView) {
					// Each item view's adapter position is stored as a tag, so the selected view
					// is found by position rather than by child order.
					boolean selected = new Integer(getSelectedItemPosition()).equals(getItemViewIndex(view));
					updateSelectedItem(view, selected);
				}
			}
		}
	}
	
	protected int getItemViewIndex(View view) {
		// The index is kept under the R.id.item_index key. A missing tag, or one that is not an
		// Integer, yields -1.
		Object obj = view.getTag(R.id.item_index);
		if (obj != null && obj instanceof Integer) {
			return (Integer)obj;
		}
		return -1;
	}
	
	protected void setItemViewIndex(View view, int index) {
		 view.setTag(R.id.item_index, index);
	}
	
	/**
	 * Needs a valid selected position. With -1 or an empty list, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public String getSelectedItem() {
		return getItem(getSelectedItemPosition());
	}
	
	protected abstract View getChildView(View contentView, int index);
	
	protected abstract int getChildViewCount(View contentView);
	
	protected abstract void updateSelectedItem(View view, boolean selected);
	
	public interface OnItemSelectListener {
		void onItemSelected(int index);
		void onNothingSelected();
	}
}
