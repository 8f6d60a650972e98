/*
 * Drives pull-to-refresh and load-more for an XListView by fetching JSON from a base URL and
 * passing the text to an IDataUpdateCallback. mPageIndex is the last page loaded. A refresh with
 * changed data resets it to 0, and each successful load-more advances it by one. The callback's
 * getPageCount sets the upper bound.
 */
package com.calbedor.widget.xlistview;

import android.content.Context;

import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;

public class DefaultXListViewListener implements XListView.IXListViewListener {

	private int mPageIndex = 0;
	private Context mContext;
	private String mUrl;
	private IDataUpdateCallback mDataUpdateCallback;

	public DefaultXListViewListener(Context _context, String _url, IDataUpdateCallback _dataUpdateCallback) {
		this.mUrl = _url;
		this.mContext = _context;
		this.mDataUpdateCallback = _dataUpdateCallback;
	}

	/* (non-Javadoc)
	 * @see com.calbedor.widget.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		RemoteDataService dataService = new RemoteDataService();
		dataService.loadJSON(this.mUrl, new BaseDataAsynCallback() {

			@Override
			public void onError(String _result) {
				mDataUpdateCallback.refreshFailed();
			}

			@Override
			public void onDataLoad(String _result, boolean _bIsChanged) {
				// When the data is unchanged, or the context is null, refresh gets null and the
				// page index keeps its value.
				if (_bIsChanged && mContext != null) {
					mPageIndex = 0;
					mDataUpdateCallback.refresh(_result);
				} else {
					mDataUpdateCallback.refresh(null);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.calbedor.widget.xlistview.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// For example, with 3 pages and index 0, page 1 is fetched. At index 2 the test 3 < 3
		// fails, and loadMore(null) reports that no pages are left.
		if (this.mPageIndex + 1 < this.mDataUpdateCallback.getPageCount()) {
			String pageUrl = Tool.getPageUrl(this.mUrl, this.mPageIndex + 1);
			RemoteDataService dataService = new RemoteDataService();
			dataService.loadJSON(pageUrl, new BaseDataAsynCallback() {

				@Override
				public void onDataLoad(String _result) {
					mDataUpdateCallback.loadMore(_result);
					// The index moves only after the page has been handed over. A failed load
					// therefore retries the same page next time.
					mPageIndex++;
				}

				@Override
				public void onError(String _result) {
					mDataUpdateCallback.loadFailed();
				}
			});
		} else {
			this.mDataUpdateCallback.loadMore(null);
		}
	}
}
