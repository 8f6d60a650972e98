/*
 * Shows a list of radio presenters parsed from a JSON array, first from the locally cached copy
 * and then from pull-to-refresh results. onCreateView starts the cached load, and its callback
 * fills the shared list, jsonObj and picUrl through getdata. It then messages the handler, which
 * builds the adapter, hides the loading view and attaches the refresh listener. That listener
 * reports back through refresh and refreshFailed. A tapped row opens RadioPeopleSecondActivity
 * with that entry's "URL" value.
 */
package com.calbedor.media.app.radio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.radio.RadioPeopleSecondActivity;
import com.calbedor.media.app.radio.adapter.RadioPeopleAdapter;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RadioPeopleFragment extends Fragment implements IDataUpdateCallback{
	/**
	 * Row maps shown by the adapter; index i here matches jsonObj[i] and picUrl[i], which getdata
	 * keeps aligned.
	 */
	private ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	private TRSJSONObject[] jsonObj;
	private JSONArray jsonArray;
	private String[] picUrl = null;
	private String link;
	private RadioPeopleAdapter adapter;
	private XListView listView;
	private View loadLayout;
	private RemoteDataService remoteDataService = new RemoteDataService();
	private String mRadioPeopleFirstUrl;
	
	/**
	 * Runs on the thread that created the fragment, so the adapter and views are touched there
	 * rather than in the data callback. The refresh listener is attached only after this first
	 * load completes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			adapter = new RadioPeopleAdapter(getActivity(), list,picUrl);
			listView.setAdapter(adapter);
			loadLayout.setVisibility(View.GONE);
			
			listView.setXListViewListener(new DefaultXListViewListener(
					getActivity(), mRadioPeopleFirstUrl, RadioPeopleFragment.this));
		
		}
	};
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		View view = _inflater.inflate(R.layout.radio_people_frag, _container,
				false);

		mRadioPeopleFirstUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.radio_people_path);
		loadLayout = view.findViewById(R.id.radio_people_loading_layout);
		listView = (XListView)view.findViewById(R.id.radio_people);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		
		// The message is sent even when _result is null, so the loading view is always hidden and
		// the list becomes refreshable with whatever rows it holds.
		remoteDataService.loadLocalJSON(mRadioPeopleFirstUrl, new BaseDataAsynCallback() {

			@Override
			public void onDataLoad(String _result,boolean bIsChanged) {
				if (getActivity() != null) {
				    if(_result != null){
					list.clear();
					getdata(_result);}
			    Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.sendToTarget();
					
			}
		}
		
		@Override
		public void onDataChanged() {
			// The cached copy is stale, so a pull refresh is triggered programmatically; its
			// result arrives in refresh.
			listView.startRefresh();
		}
			
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// Row positions run one ahead of the parsed array: position 1 reads
						// jsonObj[0].
						link = (String) jsonObj[arg2-1].get("URL");
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					Intent intent = new Intent(getActivity(),
							RadioPeopleSecondActivity.class);
					intent.putExtra("link", link);
					getActivity().startActivity(intent);
				}
			});
	
		
		return view;
	}
	/**
	 * Callers clear list first, so n starts at 0 and tracks the number of rows kept.
	 */
	private ArrayList<HashMap<String,Object>> getdata(String myjson){
	    if(myjson != null){
		try {
				jsonArray = new TRSJSONArray(myjson);
			    jsonObj = new TRSJSONObject[jsonArray.length()];
			    picUrl = new String[jsonArray.length()];
			for (int i =0;i<jsonArray.length();i++){
				
				// Using list.size() instead of i keeps arrays aligned with rows: if entry 1 lacks
				// "name", it is not added, n stays 1, and entry 2 overwrites slots 1.
				int n = list.size();
				jsonObj[n] = (TRSJSONObject) jsonArray.getJSONObject(i);//得到json数组中的每一个json对象
				
				HashMap<String,Object> map = new HashMap<String,Object>();
				try {
					picUrl[n] = (String) jsonObj[n].get("pic");
					System.out.println(picUrl[n]);
					map.put("name", jsonObj[n].get("name"));
					map.put("program", jsonObj[n].get("program"));
					final String news = (String) jsonObj[n].get("news");
					map.put("news", news);
				    
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
	}
	    return list;
		
	}
	@Override
	public void refresh(String _result) {
		if(_result!=null){
		try {
			// Parsing once before clearing means malformed JSON jumps to the catch with the
			// current rows still in place.
			new TRSJSONArray(_result);
			list.clear();
				getdata(_result);
				// A new adapter is set so it receives the new picUrl array along with the rows.
				adapter = new RadioPeopleAdapter(getActivity(), list, picUrl);
				listView.setAdapter(adapter);
			  listView.setRefreshTime(Tool.getCurrentTime());
			    listView.stopRefresh();
		} catch (Exception e) {
			e.printStackTrace();
			BoToast.makeToast(getActivity(),R.string.data_parse_wrong,Toast.LENGTH_LONG).show();
			listView.stopRefresh();
		}
		}else{
			listView.setRefreshTime(Tool.getCurrentTime());
			listView.stopRefresh();
		
		      }
			
		
		
	}
	@Override
	public void refreshFailed() {
		BoToast.makeToast(getActivity(),R.string.get_data_failed,Toast.LENGTH_LONG).show();
		listView.stopRefresh();
		
	}
	
	/**
	 * Pull-to-load is disabled in onCreateView, so this returns 0 and loadMore and loadFailed do
	 * nothing.
	 */
	@Override
	public int getPageCount() {
		return 0;
	}
	
	
	@Override
	public void loadMore(String _result) {
		
		
	}
	
	@Override
	public void loadFailed() {
		
	}

	

	
	

	
}
