/*
 * Provides the same layout, pull-to-refresh wiring, reload overlay and completion handling as
 * ListFragment, but makes no requests itself. Refresh and load-more both call the empty loadData
 * hook, which subclasses override. The base class never raises mCurrentIndex or updates hasMore
 * after the reset on refresh, and does not track errors. Any paging state beyond that is left to
 * the subclass's loadData.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;

public abstract class ListFragmentM extends VtibetFragment {

    protected FrameLayout layout_reload;

    protected PullToRefreshView pullToRefreshView;

    protected ListView listView;

    protected AbsListAdapter adapter;

    protected int mCurrentIndex = 0;

    protected boolean isRefresh = true;

    protected boolean hasMore = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initView() {
        layout_reload = (FrameLayout) getViewById(R.id.layout_reload);
        layout_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_reload.setVisibility(View.GONE);
                pullToRefreshView.setRefresh();
            }
        });

        pullToRefreshView = (PullToRefreshView) getViewById(R.id.pulltorefreshview);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.onRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // Only refresh resets the page index. Load-more leaves it as it is, so a subclass
                // must advance it itself.
                mCurrentIndex = 0;
                loadData();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                if (hasMore) {
                    // hasMore starts as true and nothing here changes it. Load-more keeps calling
                    // loadData until a subclass sets it to false.
                    loadData();
                } else {
                    onLoadCompleted();
                }
            }
        });
        listView = (ListView) getViewById(R.id.listview);
        adapter = createAdapter();
        listView.setAdapter(adapter);

    }

    protected abstract AbsListAdapter createAdapter();

    @Override
    public void initData() {
        pullToRefreshView.setRefresh();
    }

    /**
     * Does nothing here. A subclass must override it, read isRefresh and mCurrentIndex, and end
     * with onLoadCompleted or onLoadError, or the pull view is never closed.
     */
    public void loadData() {
    }

    ;

    public void onLoadCompleted() {

        getRootView().post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.onComplete(isRefresh, hasMore, true);
            }
        });
    }

    public void onLoadError(Throwable e) {

        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Unlike ListFragment, no error flag is set, so a later load-more is handled like
                // any other.
                pullToRefreshView.onComplete(isRefresh, false, false);
                if (isRefresh) {
                    layout_reload.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
