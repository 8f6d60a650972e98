/*
 * Shows a list of messages fetched as JSON from one of two fixed URLs, picked by
 * VtibetApplication.zh_CN. Load-more is switched off on every resume and curIndex is ignored, so
 * each request fetches the whole list again. onDataLoad turns each object in the "datas" array
 * into a ListItem and either replaces or extends the adapter's contents.
 */
package com.calbedor.xizang.voice.ui.fragment;

import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.adapter.AbsListAdapter;
import com.calbedor.xizang.voice.adapter.MyMessageAdapter;
import com.calbedor.xizang.voice.entity.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 小西消息
public class MyMessageFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base class's onResume on every resume, so paging stays switched off.
        pullToRefreshView.setCanLoad(false);
    }

    @Override
    protected String getRequestUrl(int curIndex) {
        // A zh_CN value of 1 picks the first path, and any other value picks the second.
        return (VtibetApplication.zh_CN == 1 ? "http://www.radio-portal.example/xydmh/xxts/index.json"
                : "http://www.radio-portal.example/xydmh_zw/xxts/index.json");
    }


    @Override
    protected AbsListAdapter createAdapter() {
        return new MyMessageAdapter(getActivity());
    }

    @Override
    protected void onDataLoad(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A reply without "datas" changes nothing and reports no error.
            if (json.has("datas")) {
                try {
                    JSONArray jsonArray = json.getJSONArray("datas");
                    ArrayList<ListItem> dataList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ListItem item = new ListItem(
                                jsonArray.getJSONObject(i));
                        dataList.add(item);
                    }
                    // Only a refresh clears the old rows; any other load appends the new items to
                    // them.
                    if (isRefresh) {
                        adapter.clear();

                    }
                    adapter.addAll(dataList);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onLoadError(e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure to parse the outer object is reported. Failures inside the array are
            // reported in the inner catch.
            onLoadError(e);
        }
    }

}
