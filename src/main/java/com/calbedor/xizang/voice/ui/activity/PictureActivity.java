/*
 * A full-screen pager over a list of picture strings from the "pictures" extra, starting at the
 * index in the "postion" extra. The counter text and mCurrentIndex follow each page selection. A
 * tap on a picture, delivered through the adapter's listener, slides the top bar out of view or
 * back.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.PictureViewPagerAdapter;
import com.calbedor.xizang.voice.ui.base.TRSFragmentActivity;
import com.calbedor.xizang.voice.view.PhotoViewViewPgaer;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片大图显示
 */

public class PictureActivity extends TRSFragmentActivity {
    private int mCurrentIndex = 0;
    private int totalSize = 0;
    private ArrayList<String> pictures = new ArrayList<>();
    private PhotoViewViewPgaer mViewPager;
    private PictureViewPagerAdapter mViewPagerAdapter;
    private RelativeLayout title_layout;
    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        ArrayList<String> datas = getIntent().getStringArrayListExtra("pictures");
        // Without the extra the list stays empty, so totalSize is 0 and the counter reads "1/0".
        if (datas != null) {
            this.pictures = datas;
        }
        totalSize = pictures.size();
        mCurrentIndex = getIntent().getIntExtra("postion", 0);
        mViewPager = (PhotoViewViewPgaer) findViewById(R.id.viewpager);
        title_layout = (RelativeLayout) findViewById(R.id.common_topbar);
        tv_index = (TextView) findViewById(R.id.tv_index);
        mViewPagerAdapter = new PictureViewPagerAdapter(this,pictures);
        mViewPagerAdapter.setOnViewTapListener(onViewTapListener);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
        // The counter is one-based: a starting index of 2 among 5 pictures shows "3/5".
        tv_index.setText((mCurrentIndex+1) + "/" + totalSize);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                tv_index.setText((position+1) + "/" + totalSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private PhotoViewAttacher.OnViewTapListener onViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // A bar at rest (translationY 0) slides up by its full height in 100 ms; any other
            // offset, including one mid-animation, slides it back to 0.
            if(title_layout.getTranslationY() == 0) {
                int titleHeight = title_layout.getHeight();
                title_layout.animate().translationY(-titleHeight).setDuration(100).start();
            } else {
                title_layout.animate().translationY(0).setDuration(100).start();
            }
        }
    };

    public void onClickBack(View view) {
        finish();
    }
}
