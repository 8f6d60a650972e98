/*
 * Shows the current play queue from PlayListManager2 and plays the tapped entry, with a bottom
 * player bar driven by MusicPlayControl. onCreate takes a single copy of the queue and shares it
 * between the adapter and the click handler, so the screen shows the queue as it was when the
 * activity was created. The player control is built in onResume and released in onPause, as on the
 * favourites screen.
 */
package com.calbedor.media.app.music;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.music.adapter.MusicPlayListAdapter;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.music.MusicService2;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：播放列表
 */
public class MusicPlayListActivity extends TRSBaseActivity {
    private TextView topTitle;
    private ListView songListView; // 播放列表
    private MusicPlayListAdapter adapter;
    private ImageView albumCover;
    private TextView songNameView;
    private TextView singerNameView;
    private ImageView play;
    private ImageView playNext;
    private ProgressBar playLoading;
    private ImageView setterView;
    private LinearLayout hiddenView;// 返回的bar
    private Button allSelect;
    private Button noSelect;
    private Button delete;
    private Button cancel;
    private String languageType;
    private XizangVoiceApplication application = XizangVoiceApplication.getInstance();

	private MusicPlayControl musicPlayControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.music_play_list);

        topTitle = (TextView) findViewById(R.id.play_list);
        topTitle.setText(R.string.music_play_list);
        playLoading = (ProgressBar) findViewById(R.id.music_play_loading_progress);
        albumCover = (ImageView) findViewById(R.id.music_play_list_imageView1);
        play = (ImageView) findViewById(R.id.music_play_list_play);
        playNext = (ImageView) findViewById(R.id.music_play_list_next);
        songNameView = (TextView) findViewById(R.id.music_play_list_song_name);
        singerNameView = (TextView) findViewById(R.id.music_play_list_singer_name);
		Resources resource = getResources();
		Configuration curConf = resource.getConfiguration();
		languageType = curConf.locale.getLanguage();
		// Locale language "bo" stays "bo"; any other language, for example "en", becomes "zh".
		if("bo".equals(languageType)){
			languageType = "bo";
		}else{
			languageType = "zh";
		}
        

        

        songListView = (ListView) findViewById(R.id.music_play_list_list);
        // Read once here; final so the click listener reads the same list the adapter shows.
        final List<AudioItem2> data = getData();
        adapter = new MusicPlayListAdapter(this, data);
        songListView.setAdapter(adapter);
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // This is a plain ListView without a header, so position indexes the list
                // directly. The same copy given to the adapter is read here.
                String songName = data.get(position).getSongName();
                String singerName = data.get(position).getSingerName();
                songNameView.setText(songName);
                singerNameView.setText(singerName);

				// Unlike the favourites screen, a tap plays straight away, with no mobile-network
				// dialog and no add to the play list, because the entries come from the play list
				// already.
				application.setCurrentMusic(data.get(position));
                // Switches the play button to the pause drawable before playback starts.
                play.setBackgroundResource(R.drawable.bottom_music_play_pause);
                MusicService2.playMusic(MusicPlayListActivity.this, data.get(position));
            }
        });
        setterView = (ImageView) findViewById(R.id.music_play_list_menu);
        hiddenView = (LinearLayout) findViewById(R.id.music_play_list_hidden);
        // 设定隐藏bar的列表数值
        allSelect = (Button) findViewById(R.id.music_all_select);
        noSelect = (Button) findViewById(R.id.music_no_select);
        delete = (Button) findViewById(R.id.music_delete);
        cancel = (Button) findViewById(R.id.music_cancel);
        // The menu icon only reveals the edit bar; the cancel button hides it again.
        setterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hiddenView.setVisibility(View.VISIBLE);
            }
        });
        // 全选点击效果
        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 取消点击效果
        noSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 删除
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 返回
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenView.setVisibility(View.GONE);
            }
        });


        ImageView musicBackBtn = (ImageView) findViewById(R.id.music_play_list_back_btn);
        musicBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void onResume() {

        super.onResume();

        // No play-list button is wired on this screen, so null is passed in its place.
        musicPlayControl = new MusicPlayControl(this, albumCover, play, playNext,
                songNameView, singerNameView,playLoading,null);
        musicPlayControl.backRefresh();
        musicPlayControl.broadcast();

    }

    /**
     * Copies the manager's entries into a new ArrayList, so the adapter and click handler hold a
     * list owned by this activity rather than the manager's own.
     */
    private List<AudioItem2> getData() {

        List<AudioItem2> listData = new ArrayList<AudioItem2>();

        List<AudioItem2> lst = PlayListManager2.getInstance().getAll(this);

        listData.addAll(lst);

        return listData;

    }

    @Override
    protected void onPause() {
    	// Releases the control built in onResume; clearing the field stops a repeated pause from
    	// unregistering twice.
    	if (null != musicPlayControl) {
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
        super.onPause();
    }

}
