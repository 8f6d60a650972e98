/*
 * Screen for browsing and playing one radio programme's archive. onCreate scales every controller
 * from a 640x779 design to the screen, then chains them with listeners. Picking a channel feeds
 * its years to the year picker, picking a year loads that year's dates, and picking a date starts
 * playback. Playback reports back so the date list marks the playing entry. The channels come from
 * the URL given to show, and the first one is picked as soon as they load. The player's receiver
 * is registered only between onResume and onPause.
 */
package com.calbedor.media.app.radio.db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.radio.db.viewcontroller.AbsListViewController;
import com.calbedor.media.app.radio.db.viewcontroller.ChannelController;
import com.calbedor.media.app.radio.db.viewcontroller.DateController;
import com.calbedor.media.app.radio.db.viewcontroller.PlayerController;
import com.calbedor.media.app.radio.db.viewcontroller.SelectorController;
import com.calbedor.media.app.radio.db.viewcontroller.TopLeftButtonController;
import com.calbedor.media.app.radio.db.viewcontroller.TopRightButtonController;
import com.calbedor.media.app.radio.db.viewcontroller.YearController;
import com.calbedor.media.app.radio.entity.RadioDBDatePage;
import com.calbedor.media.app.radio.entity.RadioDBItem;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The on-demand player screen of one radio programme. It loads the programme's channels from the
 * JSON at the given URL and joins the radio.db controllers on a 640-unit-wide design: channel
 * strip, then year picker, then the paged date list, then the player bar.
 */
public class RadioDBActivity extends Activity {
    /**
     * These extra keys are shared by show and onCreate; the URL is read only by the download at
     * the end of onCreate.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    /**
     * The design width gives the horizontal scale; the design height is the space above the player
     * bar.
     */
    private static final float DESIGN_WIDTH = 640f;
    private static final float DESIGN_HEIGHT = 779f;

    private ChannelController mChannelController;
    private YearController mYearController;
    private DateController mDateController;
    private PlayerController mPlayerController;
    /**
     * This list runs parallel to the names given to the channel strip: index i in the strip is
     * mChannels.get(i).
     */
    private final ArrayList<RadioDBItem> mChannels = new ArrayList<RadioDBItem>();
    /**
     * The channel whose years and dates are shown; it stays null until the channel JSON has
     * loaded.
     */
    private RadioDBItem mCurrentChannel;
    private String mTitle;

    /**
     * Starts this screen with the programme title and the URL of its channel JSON.
     */
    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, RadioDBActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.radio_db_activity);

        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // PlayerController names favourites "<column>_<date>" from this column.
        ((XizangVoiceApplication) getApplicationContext()).setmRadioColumn(mTitle);
        ((TextView) findViewById(R.id.top_title)).setText(mTitle);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The usable height is the screen height less the status bar, when the platform defines
        // that dimension.
        int screenHeight = metrics.heightPixels;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            screenHeight -= getResources().getDimensionPixelSize(statusBarId);
        }
        // The player bar is 104 dp, which is 208 px at density 2.
        int playerHeight = Math.round(metrics.density * 104);
        float scaleX = metrics.widthPixels / DESIGN_WIDTH;
        // Example: a 720x1280 screen at density 2 with a 50 px status bar gives scaleX 1.125 and
        // scaleY (1230-208)/779, about 1.31.
        float scaleY = (screenHeight - playerHeight) / DESIGN_HEIGHT;

        SelectorController selector = new SelectorController(findViewById(R.id.content));
        // The selector gets the same height that scaleY was derived from.
        selector.setH(screenHeight - playerHeight);
        selector.initView(scaleX, scaleY);

        View back = findViewById(R.id.topbar_left_iv);
        new TopLeftButtonController(back).initView(scaleX, scaleY);
        View home = findViewById(R.id.topbar_right_iv);
        new TopRightButtonController(home).initView(scaleX, scaleY);
        // Back and home both just close this screen.
        View.OnClickListener finish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        back.setOnClickListener(finish);
        home.setOnClickListener(finish);

        mChannelController = new ChannelController(this, (ViewGroup) findViewById(R.id.radio_db_channel));
        mChannelController.initView(scaleX, scaleY);
        mYearController = new YearController(this, (ViewGroup) findViewById(R.id.radio_db_year));
        mYearController.initView(scaleX, scaleY);
        mDateController = new DateController(this, (ListView) findViewById(R.id.list), findViewById(R.id.loading_layout));
        mDateController.initView(scaleX, scaleY);
        mPlayerController = new PlayerController(this, findViewById(R.id.radio_db_player));
        // The player gets the full usable height, not only the part above its bar.
        mPlayerController.setScreenHeight(screenHeight);
        mPlayerController.initView(scaleX, scaleY);

        mChannelController.setOnItemSelectListener(new AbsListViewController.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Reselecting the current channel does nothing, so its years are not set again.
                if (mChannels.get(index) != mCurrentChannel) {
                    mCurrentChannel = mChannels.get(index);
                    mYearController.setValue(mCurrentChannel.getYears());
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mYearController.setOnItemSelectListener(new AbsListViewController.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // The channel's date-list URL is looked up by the same index as the year.
                mDateController.refreshData(mCurrentChannel.getSysID(), mYearController.getItem(index),
                        mCurrentChannel.getUrl(index));
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mDateController.setOnItemSelectListener(new AbsListViewController.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // The player receives the title, the channel, the year position and the whole
                // loaded date list, not just the chosen date.
                mPlayerController.play(mTitle, mCurrentChannel, mYearController.getSelectedItemPosition(),
                        mDateController.getList(), index);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mDateController.setOnDataLoadListener(new DateController.OnDataLoadListener() {
            @Override
            public void onDataLoad(List<RadioDBDatePage.DateItem> dateList) {
                // A later page of the list being played extends the player's list too.
                RadioDBDatePage.DateItem playing = mPlayerController.getSelectedItem();
                // contains relies on the items' equals. When the playing date is not in the new
                // list, the player keeps the list it had.
                if (playing != null && dateList.contains(playing)) {
                    mPlayerController.setCurrentDateList(dateList);
                }
            }
        });
        mPlayerController.setOnRadioPlayListener(new PlayerController.OnRadioPlayListener() {
            @Override
            public void onPlay(String channelName, String year, int index) {
                // A date is marked only when the playing channel and year are the ones on screen;
                // otherwise the index would point into another list.
                if (mCurrentChannel != null && mCurrentChannel.getName().equals(channelName)
                        && year != null && year.equals(mYearController.getSelectedItem())) {
                    mDateController.setSelected(index);
                }
            }
        });

        new DownloadJsonTask(findViewById(R.id.loading_layout)) {
            @Override
            public void onDataReceived(String data) throws Exception {
                // This expects an object holding a "datas" array; a missing key or a malformed
                // entry throws out of onDataReceived.
                JSONArray datas = new JSONObject(data).getJSONArray("datas");
                // The list is cleared before refilling so its indices stay aligned with the new
                // names.
                mChannels.clear();
                ArrayList<String> names = new ArrayList<String>();
                for (int i = 0; i < datas.length(); i++) {
                    RadioDBItem item = RadioDBItem.parse(datas.getJSONObject(i));
                    mChannels.add(item);
                    names.add(item.getName());
                }
                // The names go to the strip even when empty; the years are set only when a first
                // channel exists.
                mChannelController.setValue(names);
                if (mChannels.size() > 0) {
                    // The Gallery reports its selection only after layout; the first channel is
                    // selected here so the years and dates load at once.
                    mCurrentChannel = mChannels.get(0);
                    mYearController.setValue(mCurrentChannel.getYears());
                }
            }

            @Override
            public void onParseDataFailed(Exception e) {
                BoToast.makeToast(RadioDBActivity.this, R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNetworkError(IOException e) {
                BoToast.makeToast(RadioDBActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
            }
        }.execute(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the player's receiver only listens
        // while this screen is in front.
        mPlayerController.registerBroadcastReceiver();
        mPlayerController.onResume();
    }

    @Override
    protected void onPause() {
        mPlayerController.unregisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player controller releases what it holds before the activity is destroyed.
        mPlayerController.onDestroy();
        super.onDestroy();
    }
}
