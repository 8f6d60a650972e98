/*
 * Draws a vertical volume bar of 15 segments and lets the user set a level from 0 to 15 by
 * touching it. The level is kept in index. setIndex accepts values 0 to 15, reports changes to the
 * registered OnStreamVolumeListener and redraws. onDraw paints dark segments from the top and lit
 * segments for the level below them, and touch events map the y coordinate onto the 165-pixel
 * height to pick a level.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.calbedor.xizang.voice.R;

/**
 * 
 * 音量调节控件
 *
 */
public class SoundView extends View {
	
	public static final int MY_WIDTH = 44;
	public static final int MY_HEIGHT = 165;
	private Context mContext;
	private Bitmap bmA, bmB; // 音量改变滑条 明/暗
	// 音量动态调节
	private int index;
	private int mHeight;
	private int mWidth;
	/**
	 * 15 segments spaced 11 pixels apart fill MY_HEIGHT, 165.
	 */
	private static final int height = 11; // 每条声音显示高度
	/**
	 * 构造方法---- 初始化
	 * @param context
	 */
	public SoundView (Context context) {
		super(context);
		mContext = context;
		initialWidget();
	}

	private void initialWidget() {
		// 音量动态调节
		bmA = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_sound_bar);
		bmB = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_sound_bar_bottom);
		// Starts at the music stream's maximum volume; no listener is registered yet, so nothing
		// is notified.
		setIndex(((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mWidth = bmA.getWidth();
		mHeight = bmA.getHeight();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Number of dark segments at the top. For example, index 10 draws 5 dark segments at y 0,
		// 11, 22, 33 and 44, and 10 lit ones from y 55 down to 154.
		int curIndex = 15 - this.index;
		// 暗的声音条
		for (int i = 0; i != curIndex; i++) {
			if (i == 0) {
				canvas.drawBitmap(bmB, new Rect(0, 0, mWidth, mHeight), new Rect(0, i * height, mWidth, i * height + mHeight), null);
			} else {
				canvas.drawBitmap(bmB, new Rect(0, 0, mWidth, mHeight), new Rect(0, i * height, mWidth, i * height + mHeight), null);
			}
		}
		// 亮起的声音条
		for (int j = curIndex; j != 15; j++) {
			canvas.drawBitmap(bmA, new Rect(0, 0, mWidth, mHeight), new Rect(0, j * height, mWidth, j * height + mHeight), null);
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/** 获得触摸屏的y坐标 */
		int y = (int) event.getY(); 
		// 解决界面坐标y值和音量index关系
		int v = y * 15 / MY_HEIGHT; 
		// Rounds y*15/165 up: y=30 gives 450/165 = 2 with remainder 120, so v=3 and level 12,
		// while y=0 gives level 15.
		if (y * 15 % MY_HEIGHT != 0){      
			v++;  
		}  
		Log.i("SoundView", v+"");
		// Touches below the bar produce levels under 0, which setIndex ignores.
		setIndex(15-v);
		// Returning true consumes every touch action, so dragging keeps updating the level.
		return true;
	}
	
	public interface OnStreamVolumeListener {
		public abstract void setStreamVolume(int index);
	}
	
	private OnStreamVolumeListener onStreamVolumeListener;

	public void setOnStreamVolumeListener(OnStreamVolumeListener onStreamVolumeListener) {
		this.onStreamVolumeListener = onStreamVolumeListener;
	}
	private void setIndex(int index){
		// Values outside 0 to 15, or equal to the current level, are ignored, but the view is
		// redrawn either way.
		if (index <= 15 && index >= 0 && index != this.index) {
			this.index = index;
			if (onStreamVolumeListener != null) {
				onStreamVolumeListener.setStreamVolume(this.index);
			}
		}
		invalidate();  
	}
}
