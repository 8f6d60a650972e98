/*
 * Shows the home content list, reusing the paging, refresh and error handling of the list base
 * class with a single fixed request URL. After each successful load, if a user is signed in, it
 * makes a second request for a subscription item and splices that item into the already filled
 * adapter.
 */
package com.calbedor.xizang.voice.ui.fragment;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.ContentListAdapter;
import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.MyUser;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import org.json.JSONObject;

public class HomeFragment extends ListFragment {


    @Override
    protected AbsListAdapter createAdapter() {
        // The adapter is created once by the base class in initView and reused for every refresh.
        return new ContentListAdapter(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        super.initView();
        // The pull view is set not to load more, so paging past the first request is not offered
        // on this screen.
        pullToRefreshView.setCanLoad(false);
    }

    @Override
    protected String getRequestUrl(int requestIndex) {
        // The requestIndex is ignored, so every request, first or later, goes to the same
        // home.json URL.
        String url = Constant.getUrl("home.json");
        return url;
    }

    @Override
    protected void onDataLoad(String data) {
        // The base class fills the adapter first, clearing it on a refresh, so the subscription
        // item is added to a fresh list and not on top of an old one.
        super.onDataLoad(data);
        if (MyUser.getCurrentUser() != null) {
            loadSubscribe();
        }

    }

    private void loadSubscribe() {
        // The session token comes from the stored value that LoginFragment writes after sign-in.
        String url = "https://service.example/leancloudopenapi.action?method=" + VtibetApplication.zh_CN + "&sessionToken=" + Constant.getToken(getActivity());
        HttpUtil.getInstance().loadData(url, new StringCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any code other than 0, or a body that is not JSON, is dropped without
                    // touching the list or showing an error.
                    if (object.optInt("code") == 0) {
                        JSONObject datas = object.optJSONObject("datas");
                        DocItem docItem = new DocItem(datas);
                        // The adapter is changed inside a post to the fragment's view, so the
                        // change runs on the UI thread instead of the HTTP callback.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // the subscription item goes in at position 3 when the list is long enough
                                    if (getAdapter().mListItems.size() > 3) {
                                        // With 3 items the test fails and the item is appended,
                                        // which also puts it at index 3. With 2 items it goes to
                                        // index 2.
                                        getAdapter().mListItems.add(3, docItem);
                                    } else {
                                        getAdapter().mListItems.add(docItem);
                                    }
                                    getAdapter().notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
