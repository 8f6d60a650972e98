/*
 * Loads the current user's subscriptions from the AVOS cloud "Subscribe" class into
 * MySubscribeAdapter, twenty per page, newest first. Two filter queries are combined with
 * AVQuery.and, and the page offset comes from the adapter's item count unless a refresh is
 * running. The callback clears the adapter on refresh, appends the page and sets hasMore.
 */
package com.calbedor.xizang.voice.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.MySubscribeAdapter;

import java.util.Arrays;
import java.util.List;

public class MySubscribeFragment extends ListFragmentM {

    @Override
    public void initView() {
        super.initView();
        // Rows are separated by white gaps 10 pixels high.
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(10);
    }

    @Override
    protected AbsListAdapter createAdapter() {
        return new MySubscribeAdapter(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void loadData() {
        AVQuery<AVObject> query1 = new AVQuery<AVObject>("Subscribe");
        query1.whereEqualTo("user", AVUser.getCurrentUser());

        AVQuery<AVObject> query2 = new AVQuery<AVObject>("Subscribe");
        query2.whereEqualTo("zh_CN", VtibetApplication.zh_CN);

        AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
        // The user filter is set on the combined query as well, in addition to the one in query1.
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.addDescendingOrder("createdAt");
        query.limit(20);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Results up to one day old may be read from the cache, and NETWORK_ELSE_CACHE falls back
        // to them only after the network request fails.
        query.setMaxCacheAge(24 * 3600 * 1000L);
        // Example: after one full page the adapter holds 20 items, so the next request skips 20.
        int skip = adapter.mListItems.size();
        if (isRefresh) {
            skip = 0;
        }
        query.skip(skip);
        query.include("user");
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List avObjects, AVException avException) {
                onLoadCompleted();
                if (avException == null) {
                    // A page shorter than 20 results marks the end of the list.
                    hasMore = avObjects.size() >= 20;
                    if (isRefresh) {
                        adapter.clear();
                    }
                    adapter.addAll(avObjects);
                } else {
                    onLoadError(avException);
                }
            }
        });
    }

}
