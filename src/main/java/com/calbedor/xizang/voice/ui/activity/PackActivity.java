/*
 * A generic container that shows whatever fragment TRSViewFactory picks for the "type" extra,
 * under a title taken from the "titleTxt" extra. The Channel passed to the factory carries only
 * the type, with no URL.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.Channel;
import com.calbedor.xizang.voice.utils.TRSViewFactory;

public class PackActivity extends VtibetActivity {
    private String type;
    private TextView title;
    private String titleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            type = getIntent().getStringExtra("type");
            titleTxt = getIntent().getStringExtra("titleTxt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        title = (TextView) getViewById(R.id.topbar_title_tv);
        // Concatenating with "" turns a missing title extra into the text "null" instead of
        // failing.
        title.setText("" + titleTxt);
        setFragment();
    }

    private void setFragment() {
        Channel mChannel = new Channel();
        mChannel.setType(type);
        Fragment fragment = TRSViewFactory.createFragment(this, mChannel);
        // replace uses the fragment's class name as its tag, so the container holds just this one
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName()).commit();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_pack;
    }
}
