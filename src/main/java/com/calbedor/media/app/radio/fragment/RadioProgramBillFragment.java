/*
 * Lists the day's radio schedule passed in the "programbill" argument and highlights the program
 * airing now. onCreateView reads the bill, calls getCurrentProgram to find the current index by
 * binary search on start times, and hands that index to the adapter. It then posts a scroll
 * request so it runs after the view is laid out. Nothing is shown when the argument holds no bill.
 */
package com.calbedor.media.app.radio.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbedor.media.app.radio.adapter.RadioLiveProgramListAdapter;
import com.calbedor.media.app.radio.entity.RadioProgram;
import com.calbedor.media.app.radio.entity.RadioProgrambill;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;

/**
 * 广播直播节目单Fragment
 *
 */
public class RadioProgramBillFragment extends Fragment {

	private ListView mRadioProgramListView;
	private RadioProgram [] mRadioPrograms;
	/**
	 * Set by getCurrentProgram before the adapter and the posted scroll read it.
	 */
	private int mCurrentProgramIndex;
	
	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		mRadioProgramListView = (ListView)_inflater.inflate(R.layout.radio_live_program_list,
				null);
		RadioProgrambill programBill = (RadioProgrambill)getArguments().get("programbill");
		if (programBill != null) {
			mRadioPrograms = programBill.getRadioPrograms();
			getCurrentProgram();
			RadioLiveProgramListAdapter adaper = new RadioLiveProgramListAdapter(mRadioPrograms, getActivity(), mCurrentProgramIndex);
			mRadioProgramListView.setAdapter(adaper);
			
			Handler handler = new Handler();
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Scrolls to three rows past the current program.
					mRadioProgramListView.smoothScrollToPosition(mCurrentProgramIndex + 3);
				}
			});
		}
		
		return mRadioProgramListView;
	}
	
	/**
	 * 获取当前时间正在播放的节目的索引
	 */
	private void getCurrentProgram() {
		int currentTime = Tool.getCurrentMinuteInDay();
		int left = 0, right = mRadioPrograms.length - 1;
		// Left holds the best index so far and right the upper bound. Starts 0, 360, 720, 1080 at
		// minute 800: pivot 1 then 2 move left to 2, the loop ends with right 3, and 1080 > 800
		// keeps 2.
		while(right - left > 1) {
			int pivot = (left + right) / 2;
			RadioProgram pivotProgram = mRadioPrograms[pivot];
			int pivotTime = Tool.getTotalMinute(pivotProgram.getTime());
			if (currentTime >= pivotTime) {
				left = pivot;
			} else {
				right = pivot;
			}
		}
		// the loop never tests the right bound itself
		if (right > left && currentTime >= Tool.getTotalMinute(mRadioPrograms[right].getTime())) {
			left = right;
		}
		mCurrentProgramIndex = left;
	}

}
