/*
 * A header whose visible height is the layout height of its inflated container, which PullHelper
 * grows and shrinks as the finger moves. Gravity BOTTOM keeps the content pinned to the lower
 * edge, so it slides into view from the top. setState swaps the arrow, spinner and hint, flipping
 * the arrow between NORMAL and READY. getContentHeight gives the full height that PullHelper
 * compares against to decide READY and to hold the header open while refreshing.
 */
package com.calbedor.widget.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

/**
 * The pull-to-refresh header of XListView and XExpandableListView: hidden at height 0, revealed
 * while pulled, with an arrow, a hint and the last refresh time.
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	/**
	 * Arrow flip length in milliseconds.
	 */
	private static final int ROTATE_ANIM_DURATION = 180;

	private final LinearLayout mContainer;
	private final View mContent;
	private final ImageView mArrowImageView;
	private final ProgressBar mProgressBar;
	private final TextView mHintTextView;
	private final TextView mTimeTextView;
	private final Animation mRotateUpAnim;
	private final Animation mRotateDownAnim;
	/**
	 * Starts at NORMAL, so a first setState(NORMAL) returns at once without touching the views.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// A height of 0 keeps the header hidden until setVisiableHeight changes it.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setGravity(Gravity.BOTTOM);
		// getContentHeight reads this child's layout height, so the layout must give it a fixed
		// height. Otherwise MATCH_PARENT or WRAP_CONTENT comes back as a negative number.
		mContent = mContainer.getChildAt(0);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);

		// Rotates the arrow half a turn about its centre. setFillAfter keeps it pointing the new
		// way after the animation ends.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// PullHelper calls this on every move event. The early return keeps repeated calls cheap
		// and stops them restarting the arrow animation.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow animates back only when coming from READY. From REFRESHING it had no
			// running animation, so it is simply reset.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		mState = state;
	}

	public int getState() {
		return mState;
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}

	/**
	 * Clamps to 0 because PullHelper computes visible + deltaY / 3, which goes negative when the
	 * finger moves up past closed.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// This is the container's layout height as last set, not its measured height.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * The height of the header when fully shown.
	 */
	public int getContentHeight() {
		// Example: if this is 60, a pull from closed turns READY once it passes 60, which is 180
		// px of finger travel because of the divide by 3.
		return mContent.getLayoutParams().height;
	}
}
