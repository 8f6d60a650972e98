/*
 * Loads one JSON list of special-topic picture entries from the url argument and shows them in a
 * ListView through PicSpecial_LvAda. getMainJsonStr shows the loading layout and fetches the url.
 * On reply, initJsonData parses every entry into WCMSpecialPicInfo and hides the loading layout.
 * The adapter is set only after a successful parse. Touches on the list are passed to a
 * GestureDetector whose listener overrides only onDown.
 */
package com.calbedor.media.app.pic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbedor.media.app.pic.adapter.PicSpecial_LvAda;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.picutil.WCMSpecialPicInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:专题图片(其子项为新闻的图片列表)
 *
 */
public class PicFSpecialFrag extends Fragment{
	private ListView mMainListView;
	private View mLoadLayout;
	/**
	 * The string argument is ignored; the url always comes from the fragment arguments.
	 */
	public PicFSpecialFrag(String specicalMainJsonStr){
	}
	public PicFSpecialFrag(){}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pic_specialfraglayout,
                container, false);
        mLoadLayout = rootView.findViewById(R.id.picture_loading_layout);
        mMainListView = (ListView)rootView.findViewById(R.id.pic_special_listviewID);
        mMainListView.setDivider(null);
        getMainJsonStr(getArguments().getString("url"));
        mMainListView.setOnTouchListener(touchListener);
        // Built before onCreateView returns, so the detector exists before the list can receive
        // its first touch.
        gesture=new GestureDetector(gesEvent);
        return rootView;
    }
   

    // 单项点击方法
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
         
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
             
            gesture.onTouchEvent(event);
            return false;
        }
    };
    //列表点击事件
    GestureDetector.OnGestureListener gesEvent = new GestureDetector.SimpleOnGestureListener(){
         
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }
    };
    private GestureDetector gesture;
    private String specicalMainJsonStr;
    private List<WCMSpecialPicInfo> list;
public void getMainJsonStr(String specialurl) {
	// The loading layout stays visible until initJsonData finishes. Its last line hides it, and
	// onDataLoad hides it when parsing fails.
	mLoadLayout.setVisibility(View.VISIBLE);
	RemoteDataService remoteDataService = new RemoteDataService();
	remoteDataService.loadJSON(specialurl, new BaseDataAsynCallback() {

        @Override
        public void onDataLoad(String data) {
            // 加载并解析JSON数据
          if(getActivity()!=null){
            // Kept in a field because initJsonData reads the reply from there rather than from a
            // parameter.
            specicalMainJsonStr = data;
            try {
                    initJsonData();
            } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadLayout.setVisibility(View.GONE);
                    return;
            } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mLoadLayout.setVisibility(View.GONE);
                    return;
            }
           
            // The adapter is set only when parsing succeeded.
            mMainListView.setAdapter(new PicSpecial_LvAda(getActivity(), list));
          }
        }

    });
}
public void initJsonData() throws JSONException {
    JSONObject jsonObj = new TRSJSONObject(specicalMainJsonStr);
    // page_count and page_index are read and discarded, but a missing page_info or a missing key
    // still throws JSONException and fails the whole parse.
    jsonObj.getJSONObject("page_info").getString("page_count");
    jsonObj.getJSONObject("page_info").getString("page_index");
    JSONArray jsonArr = jsonObj.getJSONArray("data");
    // Reassigned on every parse; if the loop aborts, the partial list is never handed to an
    // adapter.
    list = new ArrayList<WCMSpecialPicInfo>();
    // Every field is required. A missing key throws JSONException, and a non-numeric pv, count,
    // width or height throws NumberFormatException; either one aborts the whole list.
    for (int i = 0; i < jsonArr.length(); i++) {
            WCMSpecialPicInfo obj = new WCMSpecialPicInfo();
            obj.setTitle(jsonArr.getJSONObject(i).getString("title"));
            obj.setPv(Integer.parseInt(jsonArr.getJSONObject(i).getString("pv")));
            obj.setCount(Integer.parseInt((jsonArr.getJSONObject(i)
                            .getString("count"))));
            obj.setPic(jsonArr.getJSONObject(i).getString("pic"));
            obj.setWidth(Integer.parseInt(jsonArr.getJSONObject(i).getString(
                            "width")));
            obj.setHeight(Integer.parseInt(jsonArr.getJSONObject(i).getString(
                            "height")));
            obj.setUrl(jsonArr.getJSONObject(i).getString("url"));
            obj.setCBuider(jsonArr.getJSONObject(i).getString("CBuider"));
            list.add(obj);
    }
    mLoadLayout.setVisibility(View.GONE);

}
}
