/*
 * Shows a TV channel's schedule and scrolls to the entry airing now. The schedule arrives as the
 * "program" extra, one "start-time title" entry per line. getNowProgram turns each line's "H:MM"
 * start into minutes since midnight and finds the interval that holds the current time. getData
 * splits the same lines in the same way, so both share indexes. The result feeds both the
 * adapter's highlight and the list selection.
 */
package com.calbedor.media.app.tv;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.tv.adapter.TvLiveAdapter;
import com.calbedor.util.Utils;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvLiveSecondActivity extends TRSBaseActivity {
	
	//title
	private TextView topTitle;
	
	private ListView listView;
	
	private String program;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tv_live_secondview);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(R.string.tv_live);
		program = getIntent().getStringExtra("program");
		listView = (ListView)findViewById(R.id.tv_live_second_list);
		// Computed before the adapter is built because the adapter takes it together with the
		// rows.
		int nowProgram = getNowProgram(program);
		TvLiveAdapter adapter = new TvLiveAdapter(this, getData(), nowProgram);
		listView.setAdapter(adapter);
		// Scrolls the list so that the current entry is the first visible row.
		listView.setSelection(nowProgram);
		adapter.notifyDataSetChanged();

		ImageView mBackBtn = (ImageView) findViewById(R.id.tv_back_live_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private ArrayList<HashMap<String,Object>> getData(){
		ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		// Splits on line breaks. Within a line, whitespace separates the time from the title; only
		// the first token after the time becomes the title, and a line holding only a time gets
		// "".
		String[] programs = program.split("\\\n");
		for (int i = 0; i < programs.length; i++) {
			String[] programaInfo = programs[i].split("\\s+");
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("time", programaInfo[0]);
			if (programaInfo.length >= 2) {
				map.put("title", programaInfo[1]);
			}else {
				map.put("title", "");
			}
			list.add(map);
		}
		return list;
	}
	
	private int getNowProgram(String programList){
		//直播正处于时间段的播表索引
		int position = -1;
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// For example, 13:05 gives 785.
		int minuteOfDay = hour * 60 + minute;
		
		String[] programs = programList.split("\\\n");
		//各播表开始时间,长度与programs对应
		int[] timeRange = new int[programs.length];
		for (int i = 0; i < programs.length; i++) {
			String[] programsTimeInfo = programs[i].split("\\s+")[0].split(":");
			
			int programHour = Utils.parseInt(programsTimeInfo[0], 0);
			int programMinute = 0;
			//时间格式不规范
			if (programsTimeInfo.length >= 2) {
				//排除分钟数不为空非数字的情况
				String regEx = "[^0-9]";
				Pattern pattern = Pattern.compile(regEx);
				Matcher matcher = pattern.matcher(programsTimeInfo[1]);
				// A minute part with any non-digit character, such as "30pm", falls back to 0
				// minutes.
				if (matcher.find()) {
					programMinute = 0;
				} else {
					programMinute = Integer.parseInt(programsTimeInfo[1]);
				}
			}
			timeRange[i] = programHour * 60 + programMinute;
		}
		
		// Each entry covers the range from its start up to the next start. With starts 480, 750
		// and 1140 and now 785, i = 1 matches because 750 <= 785 < 1140. Starts are taken as
		// ascending. With a single line this loop is skipped, and the check below then always
		// picks index 0.
		for (int i = 0; i < timeRange.length-1; i++) {
			if (minuteOfDay >= timeRange[i] && minuteOfDay < timeRange[i+1]) {
				position = i;
			}
		}
		// 早于第一个节目的开始时间，视为仍在播放最后一个节目 (as from the last start on, until midnight)
		if (minuteOfDay < timeRange[0] || minuteOfDay >= timeRange[timeRange.length - 1]) {
			position = programs.length-1;
		}
		return position;
	}
	
}
