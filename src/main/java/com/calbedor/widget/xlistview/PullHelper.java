package com.calbedor.widget.xlistview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The pull-to-refresh and load-more logic shared by XListView and XExpandableListView.
 */
class PullHelper {

	/** the pull is damped to a third of the finger's travel */
	private static final float OFFSET_RADIO = 3f;
	/** how far past the bottom the list must be pulled to load more (px) */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	final ListView mList;
	final XListViewHeader mHeaderView;
	final XListViewFooter mFooterView;
	XListView.IXListViewListener mListener;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	private float mLastY = -1;
	/** how far the list has been pushed up past its end in this gesture (px) */
	private float mFooterPull = 0;

	PullHelper(ListView list) {
		mList = list;
		mHeaderView = new XListViewHeader(list.getContext());
		mFooterView = new XListViewFooter(list.getContext());
		// neither takes part in item clicks
		list.addHeaderView(mHeaderView, null, false);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Loading more is on until a caller switches it off, as most lists do.
		setPullLoadEnable(true);
	}

	/** Adds the footer once, before the first adapter, so it is the last row. */
	void beforeSetAdapter() {
		if (!mFooterAdded) {
			mFooterAdded = true;
			mList.addFooterView(mFooterView, null, false);
		}
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisiableHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		} else {
			mFooterView.hide();
		}
	}

	void startRefresh() {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		mHeaderView.setVisiableHeight(mHeaderView.getContentHeight());
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	void setFooterText(String text) {
		mFooterView.setText(text);
	}

	boolean isRefreshing() {
		return mPullRefreshing;
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * Follows the finger: a pull at the top reveals the header, a pull at the bottom arms the
	 * footer; releasing far enough starts the refresh or the load.
	 */
	void onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && mList.getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				int height = (int) (mHeaderView.getVisiableHeight() + deltaY / OFFSET_RADIO);
				mHeaderView.setVisiableHeight(height);
				mHeaderView.setState(height > mHeaderView.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
			} else if (mEnablePullLoad && !mPullLoading && isAtBottom() && deltaY < 0) {
				mFooterPull -= deltaY;
				mFooterView.setState(mFooterPull > PULL_LOAD_MORE_DELTA
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisiableHeight() > 0) {
				if (mHeaderView.getVisiableHeight() > mHeaderView.getContentHeight()) {
					startRefresh();
				} else {
					mHeaderView.setVisiableHeight(0);
				}
			} else if (mPullRefreshing) {
				mHeaderView.setVisiableHeight(mHeaderView.getContentHeight());
			}
			if (mEnablePullLoad && !mPullLoading && mFooterPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
	}

	private boolean isAtBottom() {
		ListAdapter adapter = mList.getAdapter();
		return adapter != null && adapter.getCount() > 0
				&& mList.getLastVisiblePosition() == adapter.getCount() - 1;
	}
}
