/*
 * Shows one list item in a full-screen fragment. onCreate fetches the item, and initView wires the
 * top-bar search button and then calls setFragment. setFragment turns the item into a Channel
 * through getChannel, asks TRSViewFactory for a matching fragment, hands it the channel ID, the
 * item and the channel URL as arguments, and places it in the content container. The created
 * fragment is kept in a field so onBackPressed can let a VideoDetailFragment handle back first.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.entity.Channel;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.base.TRSFragment;
import com.calbedor.xizang.voice.ui.fragment.VideoDetailFragment;
import com.calbedor.xizang.voice.utils.TRSViewFactory;

public class ContentActivity extends VtibetActivity {

    private ImageView topbar_search_iv;
    private ListItem item;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the item or building the screen is only printed, which
        // leaves the activity open without its fragment.
        try {
            item = getItem();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        topbar_search_iv = (ImageView) getViewById(R.id.topbar_right_iv);
        topbar_search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentActivity.this, PackActivity.class);
                // Opens PackActivity in search mode with the localized search title;
                // MainActivity's search button sends the same extras.
                intent.putExtra("type", "2005");
                intent.putExtra("titleTxt", getResources().getString(R.string.search));
                startActivity(intent);
            }
        });
        setFragment();
    }

    private Channel getChannel() {
        try {
            ListItem item = getItem();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.setLength(0);
            String type = item.getType();
            if (type.equals("2") || type.equals("3")) {
                stringBuffer.append(item.getChnlurl().replace("http://", ""));
            } else {
                stringBuffer.append(item.getDocurl());
            }
            Channel channel = new Channel();
            channel.setUrl(stringBuffer.toString());
            channel.setType(type);
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setFragment() {
        Channel mChannel = getChannel();
        fragment = TRSViewFactory.createFragment(this, mChannel);
        Bundle bundle = new Bundle();
        bundle.putString("channelID", item.getChannelID());
        bundle.putSerializable("item", getItem());
        bundle.putString(TRSFragment.EXTRA_URL, mChannel.getUrl());
        bundle.putSerializable("item", getItem());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, fragment.getClass().getName()).commit();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_content;
    }

    @Override
    public void onBackPressed() {
        if(fragment instanceof VideoDetailFragment) {
            // onBack returning true means the video fragment consumed the press; only false falls
            // through to the default back handling.
            if(!((VideoDetailFragment)fragment).onBack()) {
                super.onBackPressed();
            }
        } else super.onBackPressed();
    }
}
