/*
 * Radio settings screen that shows the settings layout and closes when its back button is pressed.
 */
package com.calbedor.media.app.radio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.xizang.voice.R;

public class RadioSettingActivity extends TRSBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the TV settings layout, which must contain a back_btn image.
        setContentView(R.layout.tv_setting_activity);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that opened this one.
                RadioSettingActivity.this.finish();
            }
        });
    }
}
