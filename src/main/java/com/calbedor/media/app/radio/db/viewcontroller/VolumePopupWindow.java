/*
 * Shows a popup with a vertical seek bar that reads and sets the music stream volume. The bar
 * always runs from 0 to MAX_DURATION (100), and progressToAudio and audioToProgress convert
 * between that range and the stream's own maximum. showAsDropDown loads the current volume into
 * the bar before the popup appears. Each progress change writes the matching volume back to the
 * stream.
 */
package com.calbedor.media.app.radio.db.viewcontroller;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.VerticalSeekBar;

public class VolumePopupWindow extends PopupWindow {
	private AudioManager mAudioManager;
	
	private int mMaxAudio;
	
	private static final int MAX_DURATION = 100;
	
	private VerticalSeekBar mSeekBar;
	
	public VolumePopupWindow(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Width and height are given in density-independent units: at density 2.0 the popup is 100
		// by 800 px.
		setWidth(Math.round(metrics.density * 50));
		setHeight(Math.round(metrics.density * 400));
		
		View contentView = View.inflate(activity, R.layout.radio_db_volume_popup, null);
		setContentView(contentView);
		
		mSeekBar = (VerticalSeekBar) contentView.findViewById(R.id.seekbar);
		mSeekBar.setMax(MAX_DURATION);
		mSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so any progress change sets the stream volume, not only
				// a drag.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressToAudio(progress), AudioManager.FLAG_VIBRATE);
			}
		});
		
		mAudioManager = (AudioManager) activity.getSystemService(Service.AUDIO_SERVICE);
		mMaxAudio = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// A background is set together with outside touch so that, on PopupWindow, a tap outside
		// the popup dismisses it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	/**
	 * Scales bar progress to a stream index, e.g. with a stream maximum of 15, progress 50 gives
	 * round(0.15 * 50) = 8.
	 */
	private int progressToAudio(int progress) {
		return Math.round(mMaxAudio / (float)MAX_DURATION * progress); 
	}
	
	/**
	 * Reverse scaling: volume 8 of 15 gives round(6.667 * 8) = 53, so a round trip need not return
	 * the starting progress.
	 */
	private int audioToProgress(int current) {
		return Math.round(MAX_DURATION / (float)mMaxAudio * current); 
	}
	
	@Override
	public void showAsDropDown(View anchor) {
		// The bar is loaded from the live volume on each show, since the volume can change while
		// the popup is hidden.
		mSeekBar.setProgress(audioToProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
		super.showAsDropDown(anchor);
	}
}
