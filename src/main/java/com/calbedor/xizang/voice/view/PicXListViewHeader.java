/*
 * Builds the pull-to-refresh header of a list: a container whose height the caller drives, holding
 * an arrow, a progress spinner, a hint text and the previous refresh time. The owning list calls
 * setVisiableHeight as the user drags and setState to move between normal, ready and refreshing.
 * setState swaps arrow and spinner, plays the arrow rotation that fits the transition from the
 * previous state, and refreshes the times through initTime. The last refresh time is stored on the
 * application object, so all headers created in the same application read and overwrite one shared
 * value.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 下拉刷新样式
 * 准备刷新、刷新中
 *
 */
public class PicXListViewHeader extends LinearLayout {
	
	
	/**
	 * State values passed to setState; STATE_NORMAL is also the initial value of mState.
	 */
	public static final int STATE_NORMAL = 0;
	
	public static final int STATE_READY = 1;
	
	public static final int STATE_REFRESHING = 2;
	
	
	
	public TextView mHintTextView;
	
	private LinearLayout mContainer;
	
	private ImageView mArrowImageView;
	
	private ProgressBar mProgressBar;
	
	private TextView mLastTimeTextView;
	
	/**
	 * Previous state; setState compares the new state against it to choose the arrow animation and
	 * only overwrites it at the very end.
	 */
	private int mState = STATE_NORMAL;
	
	private Animation mRotateUpAnim;
	
	private Animation mRotateDownAnim;
	
	/**
	 * Duration in milliseconds of both arrow rotations.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	public Context mLocalContext;
	public String timeDateLast,timeDateNow;//last 上次刷新时间（首次与 now 相同）；now 这次刷新时间
	public XizangVoiceApplication application;
	public PicXListViewHeader(Context context) {
		super(context);
		mLocalContext =context;
		initView(context);
	}	
	
	
	/**
	 * 刷新时间的业务逻辑
	 */
	public void initTime(Context context){
		//刷新时间的业务逻辑
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The format has minute precision, so two state changes within the same minute show the
		// same time text.
		Date time = new Date();
		timeDateNow = sdf.format(time);
		// The cast requires the application class to be XizangVoiceApplication; keeping the value
		// there lets it persist beyond this view.
		application = (XizangVoiceApplication) context.getApplicationContext();
		if (application.getmLastUpdateTime().equals("empty"))/*empty 表示尚未记录过刷新时间*/
		{
			application.setmLastUpdateTime(timeDateNow);
			timeDateLast=timeDateNow;
		}
		else
		{
			// Swap order matters: the stored value is read into timeDateLast before being replaced
			// with now, so the header shows the time of the previous state change.
			timeDateLast=application.getmLastUpdateTime();
			application.setmLastUpdateTime(timeDateNow);
		}
	}
	public PicXListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLocalContext =context;
		initView(context);
	}

	private void initView(Context context) {
		
		
		// Height 0 keeps the header collapsed until setVisiableHeight grows it.
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pic_xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container aligned to this layout's bottom edge.
		setGravity(Gravity.BOTTOM);
		
		// findViewById searches this layout's children, so these lookups only work after the
		// inflated container has been added above.
		mLastTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
		mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

		//初始化动画
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		// setFillAfter keeps the arrow at its end angle once the animation ends, so it stays
		// flipped while in the ready state.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}
	
	/**
	 * 设置刷新样式
	 * @param state
	 */
	public void setState(int state) {
		// A call with the unchanged state returns here, before initTime, so the application's
		// last-update time is stamped only when the state changes.
		if (state == mState) return ;
		//在 设置状态的时候刷新时间的业务逻辑
		initTime(mLocalContext);
		
		if (state == STATE_REFRESHING) {	// 显示进度
			// clearAnimation drops the kept rotation so the arrow is upright when it is shown
			// again.
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {	// 显示箭头图片
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			// Coming from ready, the arrow rotates back from -180 to 0 degrees; coming from
			// refreshing, it only resets to upright.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			// Only the normal state writes the time text.
			mLastTimeTextView.setText(timeDateLast);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		
		// Assigned last so the cases above can still read the previous state.
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights, e.g. from a drag delta that overshoots, are clamped to 0.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisiableHeight() {
		// Returns the laid-out height, which can lag behind a height just set until the next
		// layout pass.
		return mContainer.getHeight();
	}
	
}
