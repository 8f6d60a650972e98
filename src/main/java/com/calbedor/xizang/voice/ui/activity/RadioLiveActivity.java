/*
 * Shows one live radio channel: it pauses the app-wide player, fetches the channel document from
 * the item's docurl, fills the programme list with today's schedule and streams the channel audio
 * through its own MediaPlayer. onCreate wires the views and calls loadData. The response callback
 * sets shareUrl, the list rows and the channel name, then posts initMediaPlaper, whose prepared
 * listener starts playback. The share button does nothing until shareUrl has been filled, and the
 * player is released when the user leaves by back or the screen is destroyed. The nested pager
 * adapter turns a list of channel documents into one programme page each.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.adapter.ProgramAdapter;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.entity.LiveItem;
import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioLiveActivity extends VtibetActivity {
    private ListView listView;

    private ImageView share;
    private ListItem item;
    /**
     * Empty until a response supplies the web URL; the share button checks for this before
     * sharing.
     */
    private String shareUrl="";

    private TextView radio_name;

    private ProgramAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The shared player is paused so it does not play over this channel's stream;
            // getMediaHandle can return null, and then nothing is paused.
            if (getMediaHandle() != null) {
                getMediaHandle().pause();
            }
            item= (ListItem) getIntent().getSerializableExtra("item");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These views come from the subclass layout that the base onCreate has already inflated
        // into its content area, so super.onCreate must run before these lookups.
        share= (ImageView) findViewById(R.id.topbar_right_iv);
        listView= (ListView) findViewById(R.id.listview);
        radio_name= (TextView) findViewById(R.id.radio_name);
        adapter=new ProgramAdapter(RadioLiveActivity.this);
        // The adapter is attached while empty; rows arrive later, when the response is parsed.
        listView.setAdapter(adapter);
        loadData();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(shareUrl)) {
                    Constant.showShare(RadioLiveActivity.this,item.getTitle(),item.getContent(),item.getImage(),shareUrl);
                }
            }
        });


    }

    private void loadData() {
        // Without an item there is no URL to fetch, so the screen stays empty and silent.
        if (item != null) {

            HttpUtil.getInstance()
                    .loadData(item.getDocurl(),new StringCallBack() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int code = object.optInt("code");
                                // Only code 0 with a non-empty response array is used, and only
                                // the first document in that array describes the channel.
                                if (code == 0) {
                                    JSONArray array = object.optJSONArray("response");
                                    if (array != null && array.length() > 0) {

                                        LiveItem.Docs doc = new LiveItem.Docs(array.getJSONObject(0));




                                        shareUrl=doc.getWbURL();
                                        try {
                                            // Today's entry is picked with getWeekday. This has
                                            // its own catch, so a bad schedule still leaves the
                                            // name and playback below set up.
                                            adapter.addAll(getProgram((String) doc.getProgram().get(getWeekday())));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Frequency and name are joined by two spaces, for example
                                        // "FM 98.1  Channel".
                                        radio_name.setText(doc.getFreq() + "  " + doc.getName());

                                        final String media = doc.getMedia();

                                        // The Handler is bound to the looper of the thread running
                                        // this callback; posting defers player setup until after
                                        // the callback has returned.
                                        new Handler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                initMediaPlaper(media);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_radiolive;
    }

    private MediaPlayer mMediaPlayer;

    /**
     * Creates the player and its listener only once. Every call then resets it, so a new source
     * can be set from any state. prepareAsync doesn't block, and playback starts in
     * onPreparedListener. Nothing is created once the page is finishing.
     */
    private void initMediaPlaper(String path) {
        try {
            if (isFinishing()) return;

            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mMediaPlayer.setOnPreparedListener(onPreparedListener);
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts playback once prepareAsync has finished; an exception from start is printed and
     * playback stays off.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each exit path releases the player, but only when one was created.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public void onBtnBackClick(View v) {
        super.onBtnBackClick(v);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Splits a day's schedule text into one row per line, so "06:00 News\n07:00 Music" gives two
     * rows. Arrays.asList returns a fixed-size list backed by the array.
     */
    private List<String> getProgram(String s) {
        String items[] = s.split("\n");
        return Arrays.asList(items);
    }

    // Index of today in the program list, Monday first.
    private int getWeekday() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and the switch moves Sunday to the
        // end, so Saturday gives 5 and Sunday gives 6.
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


    /**
     * Each page is a new ListFragment listing today's programme for one channel document;
     * FragmentStatePagerAdapter calls getItem whenever a page must be built.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<LiveItem.Docs> docs;


        public PagerAdapter(FragmentManager fm, ArrayList<LiveItem.Docs> docs) {
            super(fm);
            this.docs = docs;
        }


        @Override
        public Fragment getItem(int position) {
            ListFragment pageFragment = new ListFragment();
            ProgramAdapter adapter = new ProgramAdapter(RadioLiveActivity.this);
            try {
                adapter.addAll(getProgram((String) docs.get(position).getProgram().get(getWeekday())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            pageFragment.setListAdapter(adapter);
            return pageFragment;
        }

        @Override
        public int getCount() {
            return docs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page titles use the same frequency-and-name format as the radio_name label.
            return docs.get(position).getFreq() + "  " + docs.get(position).getName();
        }
    }
}
