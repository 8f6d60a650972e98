/*
 * Base for the app's content screens. It sets a shared layout with a bottom bar, inflates the
 * subclass layout from getContentView into its content area, registers the activity with the
 * application and keeps the item extra. The bottom play button reflects the app-wide player
 * reached through the AIDL handle; it is refreshed in onResume and reset in onStop. Home and mine
 * clicks select their button and hand the choice to the MainActivity returned by the application.
 * Resources are built for the bo or zh locale, chosen by the application flag.
 */
package com.calbedor.xizang.voice.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calbedor.xizang.voice.MediaHandleAidl;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.base.TRSFragmentActivity;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.view.VisualizerView;

import java.util.Locale;

public abstract class VtibetActivity extends TRSFragmentActivity {
    private MediaHandleAidl mediaHandle;

    protected View bottom_home_btn;
    protected View bottom_mine_btn;
    private VisualizerView bottom_play_btn;

    public static final String TAG = "vtibet_activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout is set before intiView and before any subclass looks up its views, so
        // subclasses must call super.onCreate first.
        setContentView(R.layout.activity_base);
        intiView();
        VtibetApplication.app().addActivity(this);
        item= (ListItem) (getIntent().getSerializableExtra("item"));
        Log.d(TAG, "onCreate: " + this.getClass().getName());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        item= (ListItem) (getIntent().getSerializableExtra("item"));
    }

    // Inflates the subclass layout into the shared base layout.
    private void intiView() {
        bottom_home_btn = getViewById(R.id.bottom_home_btn);
        bottom_mine_btn = getViewById(R.id.bottom_mine_btn);
        bottom_play_btn = (VisualizerView) getViewById(R.id.bottom_play_btn);
        FrameLayout content_layout = (FrameLayout) getViewById(R.id.content_layout);
        content_layout.removeAllViews();
        // A return of 0 leaves the content area empty.
        if (getContentView() != 0) {
            // With a null parent, the root's layout parameters are not applied, so addView gives
            // it FrameLayout defaults.
            View view = LayoutInflater.from(this).inflate(getContentView(), null);
            content_layout.addView(view);
        }
    }

    public abstract int getContentView();


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // isPlaying is a remote call that may throw RemoteException; in that case the button
            // is left as it was.
            if(getMediaHandle()!=null && getMediaHandle().isPlaying()){

                bottom_play_btn.showVisualizer(true);

            }else{
                bottom_play_btn.showTriangle(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        TRSToastUtil.getInstance().cancelToast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Leaving the screen always shows the play triangle, and any exception here is
            // ignored.
            bottom_play_btn.showTriangle(true);
        }catch (Exception e){

        }
    }


    public void onHomeClick(View view){
        bottom_home_btn.setSelected(true);
        bottom_mine_btn.setSelected(false);
        // The value that exit(false) returns is cast to MainActivity; when it is non-null, it is
        // told which bottom button was chosen last.
        MainActivity ins = (MainActivity) VtibetApplication.app().exit(false);
        if (ins != null) ins.setPreviousActionBarId(R.id.bottom_home_btn);
    }
    public void onMineClick(View view){
        bottom_home_btn.setSelected(false);
        bottom_mine_btn.setSelected(true);
        MainActivity ins = (MainActivity) VtibetApplication.app().exit(false);
        if (ins != null) ins.setPreviousActionBarId(R.id.bottom_mine_btn);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Opens the audio player screen; a failure to start it is printed.
     */
    public void onAudioPlayClick(View view){
        try {
            Intent intent=new Intent(VtibetActivity.this, AudioActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets callers switch the bottom button between the visualizer and the triangle.
     */
    public void playStatus(boolean isPlayed){
        if(isPlayed){
            bottom_play_btn.showVisualizer(true);
        }else{
            bottom_play_btn.showTriangle(true);
        }
    }
    public void onClickBack(View v) {
        finish();
    }

    private ListItem item=null;

    public ListItem getItem() {
        return item;
    }

    public void setItem(ListItem item) {
        this.item = item;
    }

    public MediaHandleAidl getMediaHandle (){
        // The first non-null handle from the application is cached; while the handle is null, each
        // call asks again.
        if(mediaHandle==null){
            mediaHandle = VtibetApplication.app().getMediaHandleAidl();

        }
        return mediaHandle;
    }

    @Override
    public Resources getResources() {
        String language;
        // A zh_CN value of 0 selects Tibetan (bo); any other value selects Chinese (zh).
        if (VtibetApplication.zh_CN == 0) {
            language = "bo";
        } else {
            language = "zh";
        }
        return getResourcesByLocale(super.getResources(), language);
    }
    private Resources getResourcesByLocale(Resources res, String localeName) {
        // A copy of the configuration is changed, so the base resources keep their locale; each
        // getResources call builds a new Resources object.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = new Locale(localeName);
        return new Resources(res.getAssets(), res.getDisplayMetrics(), conf);
    }
}
