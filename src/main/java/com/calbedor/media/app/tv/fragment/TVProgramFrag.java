/*
 * Shows TV program groups in a pull-to-refresh expandable list built from JSON at a URL resolved
 * in onCreate. onCreateView wires the refresh listener and calls initData, which loads the JSON
 * through RemoteDataService. parseData turns each group object into a ProgramsGroup of Program
 * items inside mProgramsGroupList, and initView hands that list to a new ProgramsListAdapter.
 * refresh reparses into the same list and either builds the view for the first time or notifies
 * the existing adapter.
 */
package com.calbedor.media.app.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.tv.adapter.ProgramsListAdapter;
import com.calbedor.media.app.tv.entity.Program;
import com.calbedor.media.app.tv.entity.ProgramsGroup;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XExpandableListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TVProgramFrag extends Fragment implements IDataUpdateCallback{
	
	private final String TAG=getClass().getSimpleName();
	private View mLoadingLayout;
	private XExpandableListView mProgramsGroupListView;
	/**
	 * Cleared and refilled in place rather than replaced, both on first load and on every refresh.
	 */
	private List<ProgramsGroup> mProgramsGroupList;
	private ProgramsListAdapter mProgramsListAdapter;
	private String mTVProgramUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTVProgramUrl=XizangVoiceApplication.getInstance().getWCMUrl(R.string.tv_program_path);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.tv_program_frag, null);
		mLoadingLayout=view.findViewById(R.id.loading_layout);
		mProgramsGroupListView=(XExpandableListView)view.findViewById(R.id.tv_program_groups_listview);
		//不能加载更多
		mProgramsGroupListView.setPullLoadEnable(false);
		//可以刷新
		mProgramsGroupListView.setPullRefreshEnable(true);
		// Attached before any data arrives, so a pull refresh works even while the first load is
		// pending.
		mProgramsGroupListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mTVProgramUrl, this));
		initData();
		return view;
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Created before the load starts, so parseData and refresh always have a list to fill.
		mProgramsGroupList=new ArrayList<ProgramsGroup>();
		RemoteDataService remoteDataService=new RemoteDataService();
		remoteDataService.loadLocalJSON(mTVProgramUrl, new BaseDataAsynCallback() {
			
			@Override
			public void onError(String _result) {
				if(getActivity()!=null)
				{
                      mProgramsGroupListView.stopRefresh();
					BoToast.makeToast(getActivity(), _result, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onDataLoad(String _result) {
				// A null or empty result is ignored, and the loading layout stays visible.
				if(getActivity()!=null&&!TextUtils.isEmpty(_result)){
					try {
						mProgramsGroupList.clear();
						parseData(_result);
						initView();
						mProgramsGroupListView.setVisibility(View.VISIBLE);
						mLoadingLayout.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
						// Drops any groups that parseData added before it failed, then shows the
						// empty list in place of the loading view.
						mProgramsGroupList.clear();
						initView();
						mProgramsGroupListView.setVisibility(View.VISIBLE);
						mLoadingLayout.setVisibility(View.GONE);
					}
					
				}
			}
			@Override
			public void onDataChanged() {
				mProgramsGroupListView.startRefresh();
			}
		});
		
	}
	/**
	 * 解析数据
	 * @param _result
	 * 			JSON数组
	 * @throws JSONException
	 * 			抛出异常
	 */
	private void parseData(String _result) throws JSONException{
		JSONArray jsonArray=new TRSJSONArray(_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			TRSJSONObject jsonObject=(TRSJSONObject) jsonArray.getJSONObject(i);
			// 解析组
			String name=jsonObject.getString("cname");
			//解析Item
			List<Program> programs=new ArrayList<Program>();
			// A JSONException from any field read aborts the whole parse and leaves only the
			// groups already added.
			JSONArray programArray=jsonObject.getJSONArray("children");
			for (int j = 0; j < programArray.length(); j++) {
				TRSJSONObject programObject=(TRSJSONObject) programArray.getJSONObject(j);
				String title=programObject.getString("cname");
				int type=programObject.getInt("type");
				String pic=programObject.getString("pic");
				String link=programObject.getString("link");
				// Every Program is created with pv 0. No count is read from the JSON.
				int pv=0;
				programs.add(new Program(title, type, pic, link, pv));
			}
			mProgramsGroupList.add(new ProgramsGroup(programs, name));
		}
	}
	/**
	 * 设置分组列表显示视图
	 */
	private void initView(){
		mProgramsGroupListView.setGroupIndicator(null);
		mProgramsListAdapter=new ProgramsListAdapter(getActivity(), mProgramsGroupList);
		mProgramsGroupListView.setAdapter(mProgramsListAdapter);
		int count=mProgramsGroupListView.getCount();
		// Expands the first count-2 entries. For example, a count of 5 expands groups 0 to 2, and
		// a count of 2 or less expands none.
		for (int i = 0; i < count-2; i++) {
			mProgramsGroupListView.expandGroup(i);
		}
		// Returning true consumes every group click, so tapping a group header neither collapses
		// nor expands it.
		mProgramsGroupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView _parent, View _v,
					int _groupPosition, long _id) {
				// 设置分组不可以被点击或伸展
				return true;
			}
		});
	}
	@Override
	public void refresh(String _result) {
		try {
			if(_result!=null)
	        {
	            // A JSONException after this point leaves a partly filled list, which the catch
	            // block then redraws.
	            mProgramsGroupList.clear();
	            parseData(_result);
	            // The adapter is still null when the first load has not yet produced a non-empty
	            // result. In that case the view is built here.
	            if(mProgramsListAdapter==null)
	            {
	                initView();
	                mProgramsGroupListView.setVisibility(View.VISIBLE);
	                mLoadingLayout.setVisibility(View.GONE);
	            }
	            else
	            {
	                mProgramsListAdapter.notifyDataSetChanged();
	            }
	        }
	        mProgramsGroupListView.setRefreshTime(Tool.getCurrentTime());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "刷新Json解析出错");
			if(mProgramsListAdapter!=null)
				mProgramsListAdapter.notifyDataSetChanged();
		}finally{
			// Runs on every path, including null results and parse errors, so the refresh
			// indicator always stops.
			mProgramsGroupListView.stopRefresh();
		}

	}
	@Override
	public void loadMore(String _result) {
		
	}
	@Override
	public void refreshFailed() {
		
	}
	@Override
	public int getPageCount() {
		return 0;
	}
	@Override
	public void loadFailed() {
		
	}
	
}
