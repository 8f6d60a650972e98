/*
 * Lays out a hidden header line, the wrapped AbsListView and a hidden footer line in one column,
 * and watches both the list's scrolling and the raw touches. A downward drag with the list at its
 * top is intercepted and moves the header between its pull, ready and refreshing texts; lifting
 * the finger past the threshold calls setRefresh. Reaching the end of the list, by scrolling or by
 * dragging up there, calls loadMore. The shared loading flag stops a new pull or load-more from
 * starting until onComplete clears it, so onComplete must follow every onRefresh and onLoadMore.
 */
package com.calbedor.xizang.voice.view.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

/**
 * Wraps a list: pulling down at its top refreshes, scrolling to its end loads more. A header and
 * a footer line tell the state.
 */
public class PullToRefreshView extends LinearLayout {

    public interface onRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private onRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoad = true;
    /**
     * Set by setRefresh and loadMore and cleared only by onComplete; while it is set, neither a
     * new pull nor another load-more starts.
     */
    private boolean loading;
    private TextView header;
    private TextView footer;
    private AbsListView list;
    private float downY;
    private boolean pulling;
    /**
     * How far in pixels a finger must move before a drag counts, taken from the system's touch
     * slop.
     */
    private final int slop;
    /**
     * 60dp in pixels; a pull has to pass this distance to refresh.
     */
    private final int threshold;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each AbsListView child gets zero height and weight 1 so it fills the space the header
        // and footer leave; if there are several, the last one is the list watched.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                list = (AbsListView) getChildAt(i);
                LayoutParams lp = (LayoutParams) list.getLayoutParams();
                lp.height = 0;
                lp.weight = 1;
            }
        }
        header = line();
        // The header goes at index 0, above the list; the footer is appended after it.
        addView(header, 0);
        footer = line();
        addView(footer);
        if (list != null) {
            // Replaces any scroll listener set on the list before inflation finished; a listener
            // set later replaces this one and leaves only the touch path below to start loading.
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // first > 0 stops a list whose rows all fit on screen from loading more as
                    // soon as it is shown.
                    if (atBottom() && first > 0) {
                        loadMore();
                    }
                }
            });
        }
    }

    private TextView line() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        // Both lines start GONE, so they take no space until a state needs them.
        t.setVisibility(GONE);
        return t;
    }

    public void setOnRefreshListener(onRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    /** Shows the refreshing header and refreshes, whether or not pulling is allowed. */
    public void setRefresh() {
        // loading is set before the callback, so a listener that calls onComplete synchronously
        // still leaves it cleared.
        loading = true;
        header.setText(R.string.xlistview_header_hint_loading);
        header.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** Ends a refresh (isRefresh) or a load-more; the footer tells when no more pages remain. */
    public void onComplete(boolean isRefresh, boolean hasMore, boolean success) {
        // Clearing it allows the next pull or load-more to start.
        loading = false;
        if (isRefresh) {
            header.setVisibility(GONE);
        }
        // Checked in order: a failed load-more shows the error; a successful load-more with no
        // further pages shows the end text only while loading more is enabled; a refresh always
        // hides the footer.
        if (!success && !isRefresh) {
            footer.setText(R.string.get_data_failed);
            footer.setVisibility(VISIBLE);
        } else if (!hasMore && canLoad && !isRefresh) {
            footer.setText(R.string.no_more_data);
            footer.setVisibility(VISIBLE);
        } else {
            footer.setVisibility(GONE);
        }
    }

    /** The list's last row is fully in view (a page may set its own scroll listener on it). */
    private boolean atBottom() {
        // A missing or empty list is never at the bottom.
        int total = list == null ? 0 : list.getCount();
        View last = total == 0 ? null : list.getChildAt(list.getChildCount() - 1);
        // The last adapter position must be visible and the last child's bottom edge within the
        // list's height, so a partly shown last row does not count.
        return last != null && list.getLastVisiblePosition() == total - 1 && last.getBottom() <= list.getHeight();
    }

    private void loadMore() {
        // Ignored while loading more is disabled or a refresh or load is running, so the listener
        // hears onLoadMore only once per loading period.
        if (canLoad && !loading) {
            loading = true;
            footer.setText(R.string.data_loading);
            footer.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private boolean atTop() {
        // True when there is no list or no rows, so the pull is allowed; otherwise row 0 must be
        // first with its top not above the top padding.
        return list == null || list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each gesture starts fresh: the pull state is reset and the start point is kept for
        // measuring the drag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && canRefresh && !loading
                && ev.getY() - downY > slop && atTop()) {
            // Once this is set, returning true takes the rest of the gesture from the list and
            // sends it to onTouchEvent.
            pulling = true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > slop && atBottom()) {
            // pulling up at the end loads the next page
            loadMore();
        }
        // Only a pull is intercepted; a load-more started by dragging up leaves the touches with
        // the list.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a pull, touches get the plain LinearLayout handling.
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        // Measured from the down point stored in onInterceptTouchEvent.
        float dy = ev.getY() - downY;
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The ready text is shown once dy passes the threshold and the normal text below it:
            // at density 2 the threshold is 120px, so dy 130 shows the ready text.
            header.setText(dy > threshold ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
            header.setVisibility(VISIBLE);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            // Only a real lift past the threshold refreshes; a cancelled gesture or a short pull
            // just hides the header.
            if (dy > threshold && ev.getAction() == MotionEvent.ACTION_UP) {
                setRefresh();
            } else {
                header.setVisibility(GONE);
            }
        }
        return true;
    }
}
