/*
 * Base for paged list screens: it wires a pull-to-refresh view, a ListView and a reload overlay,
 * and leaves the adapter and the request URL for each page index to subclasses. A refresh or
 * load-more picks a page index and calls loadData. loadData checks the response code and passes
 * the body to onDataLoad, which parses paging info and items into the adapter. The fields
 * isRefresh, mCurrentIndex, hasMore and isError are shared by these callbacks and decide which
 * page comes next and how the pull view is closed.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.Page;
import com.calbedor.xizang.voice.utils.JsonUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListFragment extends VtibetFragment {

    protected FrameLayout layout_reload;

    protected PullToRefreshView pullToRefreshView;

    protected ListView listView;

    protected AbsListAdapter adapter;

    /**
     * Index of the last page requested. It is reset to 0 on refresh and raised only when a
     * load-more follows a successful load.
     */
    protected int mCurrentIndex = 0;

    /**
     * True while the current request is a refresh. That makes onDataLoad clear the adapter and
     * makes a failure show the reload overlay.
     */
    protected boolean isRefresh = true;

    /**
     * Set from page_info in onDataLoad. When it is false, load-more ends at once without a
     * request.
     */
    protected boolean hasMore = true;

    /**
     * Set by any failure and cleared only when a response has code 0. While it is set, load-more
     * asks for the same page again.
     */
    private boolean isError = false;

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
                // The overlay hides itself before the refresh, and onLoadError shows it again if
                // that refresh fails.
                layout_reload.setVisibility(View.GONE);
                pullToRefreshView.setRefresh();
            }
        });

        pullToRefreshView = (PullToRefreshView) getViewById(R.id.pulltorefreshview);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.onRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // The index must be reset before getRequestUrl(0) so that the hasMore check in
                // onDataLoad compares against page 0.
                mCurrentIndex = 0;
                String url = getRequestUrl(0);
                loadData(url);
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                if (hasMore) {
                    // after an error the same page is requested again
                    int index;
                    if (!isError) {
                        // For example, after page 2 loads, index becomes 3. If page 3 fails,
                        // isError stays true and the next pull asks for 3 again without moving
                        // mCurrentIndex.
                        index = mCurrentIndex + 1;
                        mCurrentIndex++;
                    } else {
                        index = mCurrentIndex;
                    }
                    String url = getRequestUrl(index);
                    loadData(url);
                } else {
                    // No request is made here, but the pull view is still closed with the current
                    // hasMore value.
                    onLoadCompleted();
                }
            }
        });
        listView = (ListView) getViewById(R.id.listview);
        adapter = createAdapter();
        listView.setAdapter(adapter);

    }

    protected abstract AbsListAdapter createAdapter();

    protected abstract String getRequestUrl(int requestIndex);

    @Override
    public void initData() {
        // The first load goes through the pull view, so it follows the same onRefresh path as a
        // user's pull.
        pullToRefreshView.setRefresh();
    }

    public AbsListAdapter getAdapter() {
        return adapter;
    }

    /**
     * A code of 0 clears isError before onDataLoad runs. Any other code, a body that is not JSON,
     * or an HTTP error goes to onLoadError, which sets isError.
     */
    protected void loadData(String url) {
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String msg = object.optString("message");
                    int code = object.optInt("code");
                    if (code == 0) {
                        isError = false;
                        // onDataLoad can call onLoadError itself on bad item JSON. That sets
                        // isError again, so the completion call below is skipped for that case
                        // too.
                        onDataLoad(response);
                    } else {
                        onLoadError(new Throwable(msg));
                    }
                    // Runs only when no error was reported above, so an error update is not
                    // overridden.
                    if (!isError) {
                        onLoadCompleted();
                    }

                } catch (Exception e) {
                    isError = true;
                    e.printStackTrace();
                    onLoadError(new Throwable(e));
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                onLoadError(new Throwable(error));
            }
        });
    }

    /**
     * Items are taken from the datas array, and any item with an empty channel list is skipped. A
     * refresh replaces the adapter's contents, while a load-more appends to them.
     */
    protected void onDataLoad(String data) {
        try {
            JSONObject object = new JSONObject(data);
            String p = object.optString("page_info");
            Page page;
            try {
                if (!TextUtils.isEmpty(p)) {
                    page = (Page) JsonUtil.json2Bean(p, Page.class);
                    // With count 3 and mCurrentIndex 0, 3 > 1 gives true. At mCurrentIndex 2, 3 >
                    // 3 gives false. If page_info is absent or empty, hasMore keeps its previous
                    // value.
                    hasMore = page.getCount() > mCurrentIndex + 1 ? true : false;
                }
                // A response without datas leaves the adapter as it is. loadData still closes the
                // pull view afterwards.
                if (!object.has("datas")) return;
                Object obj = object.get("datas");
                JSONArray dataArray = new JSONArray();
                // If datas is not an array, the loop sees an empty array, so a refresh still
                // clears the list and shows nothing.
                if (obj instanceof JSONArray) {
                    dataArray = (JSONArray) obj;
                }
                List<DocItem> dataList = new ArrayList();
                for (int i = 0; i < dataArray.length(); i++) {
                    DocItem item = new DocItem(dataArray.getJSONObject(i));
                    if (item.getChannels().size() > 0){
                        dataList.add(item);
                    }
                }
                if (isRefresh) {
                    adapter.clear();
                }
                adapter.addAll(dataList);
                // The adapter is notified directly here, while onLoadCompleted and onLoadError
                // post their pull-view updates to the root view.
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
                onLoadError(e);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed top-level JSON; errors inside the page are reported by the inner
            // handler.
            onLoadError(e);
        }
    }

    ;

    public void onLoadCompleted() {

        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // The last argument true marks success. hasMore tells the pull view whether
                // further pages exist.
                pullToRefreshView.onComplete(isRefresh, hasMore, true);
            }
        });
    }

    public void onLoadError(Throwable e) {
        isError = true;
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Failure always passes false for hasMore. The reload overlay is shown only for a
                // failed refresh; a failed load-more leaves the current list on screen.
                pullToRefreshView.onComplete(isRefresh, false, false);
                if (isRefresh) {
                    layout_reload.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
