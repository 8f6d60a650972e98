/*
 * Shows one live TV channel: after pausing the app-wide player it reads the item, builds the views
 * and fetches the channel document from the item's docurl. The first document in the response sets
 * up the embedded JCVideoPlayer with its stream and title, supplies the share URL and fills the
 * programme list with today's schedule. All video players are released in onPause, and the share
 * button does nothing until shareUrl is set.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.ProgramAdapter;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.LiveItem;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVLiveActivity extends VtibetActivity {


    private JCVideoPlayerStandard videoPlayer;

    private ListView listView;

    private ProgramAdapter adapter;

    private ImageView share;

    private ListItem item;
    /**
     * Empty until the response supplies the web URL; share clicks are ignored before then.
     */
    private String shareUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView runs inside this try, so an exception while finding views is printed and the
        // rest of the setup is skipped.
        try {
            // Pauses the app-wide player first, when it is available.
            if (getMediaHandle() != null) {
                getMediaHandle().pause();
            }
            item= (ListItem) getIntent().getSerializableExtra("item");
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_tvlive;
    }

    private void initView() {
        videoPlayer= (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        share= (ImageView) findViewById(R.id.topbar_right_iv);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(shareUrl)) {
                    Constant.showShare(TVLiveActivity.this, item.getTitle(), item.getContent(), item.getImage(), shareUrl);
                }
            }
        });
        listView= (ListView) findViewById(R.id.tv_list);
        // The adapter is attached to the list only after rows have been added in the response
        // callback.
        adapter=new ProgramAdapter(TVLiveActivity.this);

        loadData();

    }
    private void loadData() {
        // Without an item nothing is fetched.
        if (item != null) {

            HttpUtil.getInstance()
                    .loadData(item.getDocurl(),new StringCallBack() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.optInt("code");
                                // Code 0 with a non-empty response array is required, and only the
                                // first document is read.
                                if (code == 0) {
                                    JSONArray array = object.optJSONArray("response");
                                    if (array != null && array.length() > 0) {

                                        LiveItem.Docs doc = new LiveItem.Docs(array.getJSONObject(0));

                                        try {
                                            // Video setup and shareUrl come first, so a failure
                                            // while building the programme only skips the list.
                                            videoPlayer.setUp(doc.getMedia(),0,doc.getTitle());
                                            shareUrl=doc.getWbURL();
                                            adapter.addAll(getProgram((String) doc.getProgram().get(getWeekday())));
                                            listView.setAdapter(adapter);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Gives one list row per line of the day's schedule text, so two lines give two rows.
     */
    private List<String> getProgram(String s) {
        String items[] = s.split("\n");
        return Arrays.asList(items);
    }

    // Index of today in the program list, Monday first.
    private int getWeekday() {
        Calendar cal = Calendar.getInstance();
        // Calendar counts SUNDAY as 1 and SATURDAY as 7; here Saturday maps to 5 and Sunday to 6.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        int position = 0;
        switch (day) {
            case Calendar.MONDAY:
                position = 0;
                break;
            case Calendar.TUESDAY:
                position = 1;
                break;
            case Calendar.WEDNESDAY:
                position = 2;
                break;
            case Calendar.THURSDAY:
                position = 3;
                break;
            case Calendar.FRIDAY:
                position = 4;
                break;
            case Calendar.SATURDAY:
                position = 5;
                break;
            case Calendar.SUNDAY:
                position = 6;
                break;
        }
        return position;
    }

}
