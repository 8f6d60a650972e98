/*
 * Shows a live TV channel list that loads through pull-to-refresh without paging. initView wires a
 * reload overlay and a refresh listener, then starts a refresh that calls loadData(getUrl()).
 * loadData checks the response "code": 0 passes the body to onDataLoad and then onLoadCompleted,
 * while any other code or exception goes to onLoadError, which shows the overlay. Tapping the
 * overlay hides it and refreshes again. Both completion callbacks post to the root view, so their
 * UI changes run on the UI thread.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.TvLiveAdapter;
import com.calbedor.xizang.voice.entity.LiveItem;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.refreshview.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TvLiveFragment extends VtibetFragment {
    protected ListView listView;
    protected PullToRefreshView pullToRefreshView;
    private AbsListAdapter adapter;
    private FrameLayout layout_reload;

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
        // Load-more is off, which is why onLoadMore below does nothing.
        pullToRefreshView.setCanLoad(false);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.onRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(getUrl());
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView = (ListView) getViewById(R.id.listview);
        adapter = new TvLiveAdapter(getActivity());
        listView.setAdapter(adapter);
        // The first refresh starts only after the adapter is attached.
        pullToRefreshView.setRefresh();
    }

    protected void loadData(String url) {
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("message");
                    int code = json.optInt("code");
                    // optInt returns 0 when "code" is missing, so such a response counts as
                    // success.
                    if (code == 0) {
                        onDataLoad(response);
                        onLoadCompleted();
                    } else {
                        onLoadError(new Throwable(msg));
                    }
                } catch (Exception e) {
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

    public void onLoadCompleted() {
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                // Success passes true as the third argument; the error path below passes false.
                pullToRefreshView.onComplete(true, false, true);
            }
        });
    }

    public void onLoadError(Throwable e) {
        getRootView().post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshView.onComplete(true, false, false);
                layout_reload.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void onDataLoad(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A body without "response" changes nothing and still counts as success.
            if (json.has("response")) {
                try {
                    Object o = json.get("response");
                    JSONArray response = new JSONArray();
                    // A "response" that is not an array is treated as empty.
                    if (o instanceof JSONArray) {
                        response = (JSONArray) o;
                    }
                    ArrayList<LiveItem> items = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        LiveItem listItem = new LiveItem(response.getJSONObject(i));
                        items.add(listItem);
                    }

                    parse(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rethrown so loadData's catch turns it into onLoadError.
                    throw new RuntimeException(e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse(ArrayList<LiveItem> items) {
        // An empty result keeps the previously shown channels.
        if (items.size() > 0) {
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }
}
