/*
 * Settings screen: initView swaps in reader header backgrounds when a type extra is present and
 * lets the back button close the screen.
 */
package com.calbedor.media.app.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.xizang.voice.R;

public class ReaderSettingActivity extends TRSBaseActivity {

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.reader_setting);
		initView();
	}




	private void initView() {
		String type = getIntent().getStringExtra("type");
		// Any non-null type value, such as the news value sent by the reader menu, switches the
		// header and separator line to the reader drawables.
		if(type != null) {
			View leftSeparateLineView = findViewById(R.id.left_separate_line);
			leftSeparateLineView.setBackgroundResource(R.drawable.reader_top_separate_line);
			
			View headerView = findViewById(R.id.setting_header);
			headerView.setBackgroundResource(R.drawable.reader_top_bg);
		}
		
		ImageView backIV = (ImageView) findViewById(R.id.back_btn);
		backIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
