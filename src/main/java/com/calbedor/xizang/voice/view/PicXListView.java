/*
 * Drives two pull gestures from onTouchEvent. A downward drag at the top grows the header, and an
 * upward drag at the end grows the footer's bottom margin, both by the finger's distance divided
 * by OFFSET_RADIO. On release, passing the header's 60 dp height or the footer's 50 px margin sets
 * the refreshing or loading flag and tells the listener. A Scroller then eases the header or
 * footer back, and computeScroll applies its values frame by frame. The flags stay set until
 * stopRefresh or stopLoadMore, so no second request starts meanwhile.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * The picture lists: pull down past the header's height to refresh, pull up past the end (or tap
 * the footer) to load more; the listener is told and the list waits for stopRefresh/stopLoadMore.
 * Below the pull header it shows the top-picture banner (Picviewpager) of the application's topic
 * data; PicamongXListView is the same list without it.
 */
public class PicXListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the user asks for fresh data or for the next page. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Tells which view the running Scroller animates; it is set before each startScroll and read
	 * in computeScroll.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// Pulling the footer up more than this many pixels loads more.
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// The content moves this many times slower than the finger.
	private static final float OFFSET_RADIO = 1.8f;

	public PicXListViewHeader mHeaderView;
	public PicXListViewFooter mFooterView;

	/**
	 * -1 means no drag is in progress; onTouchEvent then takes the current Y as the starting
	 * point.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;
	private int mTotalItemCount;

	public PicXListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PicXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PicXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		mHeaderView = new PicXListViewHeader(context);
		// This is both the refresh threshold and the height the header holds while refreshing: 60
		// dp, e.g. 120 px at density 2.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView);
		// Called from the constructor, so an override runs before its own class's fields are set
		// and must not depend on them.
		if (hasTopPic()) {
			Picviewpager banner = new Picviewpager(context);
			int width = context.getResources().getDisplayMetrics().widthPixels;
			banner.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, width * 9 / 16));
			addHeaderView(banner);
		}
		mFooterView = new PicXListViewFooter(context);
	}

	/** Whether the top-picture banner is shown below the pull header. */
	protected boolean hasTopPic() {
		return true;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(PicXListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With the flag cleared, resetHeaderHeight scrolls the header all the way back to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(PicXListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// The state only changes while not refreshing, so a refreshing header keeps
		// STATE_REFRESHING however far it is dragged.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(PicXListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(PicXListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * A closed header does nothing, and when not refreshing any height scrolls to 0. When
	 * refreshing and pulled past the threshold, e.g. 200 px with a 120 px threshold, it scrolls
	 * back by 80 to 120.
	 */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) return;
		// While refreshing, the header stays open at its full height.
		if (mPullRefreshing && height <= mHeaderViewHeight) return;
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward drag. For example, margin 40 plus 15 gives 55, which is
		// above 50, so the footer shows READY.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(PicXListViewFooter.STATE_READY);
			} else {
				mFooterView.setState(PicXListViewFooter.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards against a second load, from a footer tap or a pull, while one is still running.
		if (mPullLoading) return;
		mPullLoading = true;
		mFooterView.setState(PicXListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// Positive deltaY means the finger moved down; a 90 px drag moves the header 90 /
				// 1.8 = 50 px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Covers UP, CANCEL and any other action: the drag ends and mLastY returns to -1.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(PicXListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// A margin pulled past 50 px starts a load; either way the margin then scrolls
				// back to 0.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true until the Scroller's 400 ms end, so the header height or
		// footer margin follows it each frame; postInvalidate asks for the next frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Kept to know when the last row (the footer) is in view.
		mTotalItemCount = totalItemCount;
	}
}
