/*
 * Wraps ExpandableListView so a PullHelper, built in each constructor, owns the header and footer
 * rows and sees every touch before the list handles it. setAdapter has the helper add the footer
 * first, so the footer follows all group rows. The other public methods pass straight to the
 * helper, which holds the refresh and load flags.
 */
package com.calbedor.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView with XListView's pull-to-refresh header and load-more footer; right after
 * setAdapter, getCount() is the groups plus these two rows.
 */
public class XExpandableListView extends ExpandableListView {

	/**
	 * Built after super in every constructor, because PullHelper reads the list's context and adds
	 * the header row at once.
	 */
	private final PullHelper mPull;

	public XExpandableListView(Context context) {
		super(context);
		mPull = new PullHelper(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullHelper(this);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new PullHelper(this);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Must run before super.setAdapter. The helper adds the footer only on its first call, so
		// a later adapter keeps the same single footer.
		mPull.beforeSetAdapter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The helper only follows the gesture and never consumes it. The return value is the
		// list's own, so scrolling still works during a pull.
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(XListView.IXListViewListener listener) {
		// May be null. The helper then still changes header and footer states but notifies no one.
		mPull.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void startRefresh() {
		mPull.startRefresh();
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}
}
