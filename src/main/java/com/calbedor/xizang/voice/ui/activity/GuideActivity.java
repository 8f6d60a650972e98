/*
 * Shows the first-run guide as a six-page image banner that only the user pages through. The enter
 * button is visible only on the last page, and toMain records that the guide has been seen before
 * opening MainActivity.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.utils.BannerImageLoader;
import com.calbedor.xizang.voice.utils.SpUtil;
import com.calbedor.xizang.voice.utils.skin.base.BaseFragmentActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;

public class GuideActivity extends BaseFragmentActivity {
    private Banner banner;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        banner = (Banner) findViewById(R.id.banner);
        button = (Button) findViewById(R.id.button);
        banner.setImageLoader(new BannerImageLoader());
        banner.setIndicatorGravity(1);
        final ArrayList<Integer> images = new ArrayList<>();
        images.add(R.mipmap.ic_guide_1);
        images.add(R.mipmap.ic_guide_2);
        images.add(R.mipmap.ic_guide_3);
        images.add(R.mipmap.ic_guide_4);
        images.add(R.mipmap.ic_guide_5);
        images.add(R.mipmap.ic_guide_6);
        banner.setImages(images);
        // Auto-play is off, so pages change only when the user swipes.
        banner.isAutoPlay(false);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With six images the button appears only at position 5, and it hides again if the
                // user swipes back.
                if(position == images.size() - 1) {
                    button.setVisibility(View.VISIBLE);
                } else button.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        banner.start();
    }

    public void toMain(View view){
        // Storing "isFirst" as false marks the guide as done; finish removes the guide from the
        // back stack, so back from MainActivity does not return here.
        SpUtil.putBoolean(this,"isFirst",false);
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
}
