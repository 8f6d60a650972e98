/*
 * Shows a list of live radio items that can only be refreshed, not paged. initView disables
 * load-more, wires the reload overlay and requests a first refresh, and the refresh listener calls
 * loadData with getUrl(). loadData fetches the reply through HttpUtil, checks its "code", and
 * passes successful replies to onDataLoad, which builds LiveItem objects from the "response" array
 * and swaps them into RadioLiveAdapter. onLoadCompleted and onLoadError post their view changes
 * through the root view, so they run on the UI thread. An error also shows the reload overlay, and
 * tapping the overlay hides it and refreshes again.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.RadioLiveAdapter;
import com.calbedor.xizang.voice.entity.LiveItem;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//电台直播外层容器
public class RadioLiveFragment extends VtibetFragment {

    /**
     * Overlay shown after a failed load; tapping it starts a new refresh.
     */
    private FrameLayout layout_reload;
    protected PullToRefreshView pullToRefreshView;
    protected ListView listView;
    private AbsListAdapter adapter;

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
        // Paging is switched off, and onLoadMore is left empty.
        pullToRefreshView.setCanLoad(false);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.onRefreshListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                loadData(getUrl());
            }
        });


        listView = (ListView) getViewById(R.id.listview);
        adapter = new RadioLiveAdapter(getActivity());
        listView.setAdapter(adapter);
        // Requests the initial refresh; the reload overlay makes the same call.
        pullToRefreshView.setRefresh();
    }

    protected void loadData(String url) {
        HttpUtil.getInstance().loadData(url, new StringCallBack() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.optString("message");
                    // optInt returns 0 when "code" is missing or not a number, so such replies are
                    // handled as successes.
                    int code = json.optInt("code");
                    if (code == 0) {
                        // onDataLoad runs before onLoadCompleted. A JSON error inside the
                        // "response" array is rethrown there as a RuntimeException, caught below,
                        // and reported through onLoadError.
                        onDataLoad(response);
                        onLoadCompleted();
                    } else {
                        onLoadError(new Throwable(message));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadError(new Throwable(e));
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                onLoadError(new Throwable(message));
            }
        });
    }

    public void onLoadCompleted() {
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.onComplete(true, false, true);
            }
        });

    }

    public void onLoadError(Throwable e) {
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Both end-of-load paths pass the same first two arguments to onComplete, and only
                // the third differs: true on success, false here.
                pullToRefreshView.onComplete(true, false, false);
                layout_reload.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void onDataLoad(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("response")) {
                try {
                    JSONArray jsonArray;
                    Object obj = json.get("response");
                    // A "response" value that is not an array is treated as an empty list, so the
                    // rows already shown are kept.
                    if (obj instanceof JSONArray) {
                        jsonArray = (JSONArray) obj;
                    } else {
                        jsonArray = new JSONArray();
                    }
                    ArrayList<LiveItem> dataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LiveItem item = new LiveItem(
                                jsonArray.getJSONObject(i));
                        dataList.add(item);
                    }
                    parse(dataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException e) {
            // This failure is only printed; unlike the inner one, it never reaches onLoadError.
            e.printStackTrace();
        }
    }

    private void parse(ArrayList<LiveItem> dataList) {
        // An empty result leaves the rows already shown in place; for example, a refresh that
        // returns zero items keeps the previous list.
        if (dataList.size() > 0) {
            adapter.clear();
            adapter.addAll(dataList);
            adapter.notifyDataSetChanged();
        }
    }
}
