package com.calbedor.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header (always row 0) and a load-more footer (the last row).
 */
public class XListView extends ListView {

	/**
	 * Told when the user (or startRefresh) asks for a refresh, and when more rows are wanted.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final PullHelper mPull;

	public XListView(Context context) {
		super(context);
		mPull = new PullHelper(this);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullHelper(this);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPull = new PullHelper(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPull.beforeSetAdapter();
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPull.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	/**
	 * Shows the header as refreshing and calls the listener's onRefresh.
	 */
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

	/**
	 * The footer's idle text, such as "no more data".
	 */
	public void setFooterText(String text) {
		mPull.setFooterText(text);
	}
}
