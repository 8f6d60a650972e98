/*
 * Loads the current user's favorites from the AVOS cloud "Favorite" class into MyCollectAdapter,
 * twenty per page, newest first. The user filter and the language filter are built as separate
 * queries and combined with AVQuery.and. The page offset is the adapter's current item count, or
 * zero on refresh.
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
import com.calbedor.xizang.voice.adapter.MyCollectAdapter;

import java.util.Arrays;
import java.util.List;

//我的收藏
public class MyCollectFragment extends ListFragmentM {

    @Override
    public void initView() {
        super.initView();
        // Rows are separated by white gaps 10 pixels high.
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(10);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected AbsListAdapter createAdapter() {
        return new MyCollectAdapter(getActivity());
    }


    @Override
    public void loadData() {
        AVQuery<AVObject> query1 = new AVQuery<AVObject>("Favorite");
        query1.whereEqualTo("user", AVUser.getCurrentUser());

        AVQuery<AVObject> query2 = new AVQuery<AVObject>("Favorite");
        query2.whereEqualTo("zh_CN", VtibetApplication.zh_CN);

        AVQuery<AVObject> query = AVQuery.and(Arrays.asList(query1, query2));
        query.addDescendingOrder("createdAt");
        query.limit(20);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // One day (24 * 3600 * 1000 milliseconds) is passed as the maximum cache age. NETWORK_ELSE_CACHE uses the cache
        // only when the network request fails.
        query.setMaxCacheAge(24L * 3600 * 1000);
        // Example: with 40 items already shown, the next request skips 40 and asks for items 41 to
        // 60.
        int skip = adapter.mListItems.size();
        if (isRefresh) {
            skip = 0;
        }
        query.skip(skip);
        // Fetches the linked user object together with each favorite.
        query.include("user");
        query.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List avObjects, AVException avException) {
                // Runs before the result is checked, so the loading state ends on success and on
                // failure alike.
                onLoadCompleted();
                if (avException == null) {
                    // Only a full page of 20 leaves more to load. The adapter is cleared only
                    // after a successful refresh, so the old rows stay when a request fails.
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
