/*
 * Screen that shows the radio_setting_activity layout and closes itself when its back button is
 * tapped, returning to the activity that started it.
 */
package com.calbedor.media.app.tv;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.xizang.voice.R;

public class TvSettingActivity extends TRSBaseActivity {

	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_setting_activity);
		
		initView();
		
	}
	
	private void initView() {
		// The cast assumes back_btn is an ImageView in that layout; finish() is the only action
		// the screen offers.
		ImageView backView = (ImageView) findViewById(R.id.back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	
	
}
