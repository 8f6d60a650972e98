/*
 * Shows the picture settings layout, whose back button only finishes the activity.
 */
package com.calbedor.media.app.pic.activity.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.xizang.voice.R;

public class PicSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is read or saved here; the layout is displayed as it is.
        setContentView(R.layout.pic_menu_setting);
        
        ImageView backView = (ImageView) findViewById(R.id.back_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PicSettingActivity.this.finish();
            }
        });
    }

}
