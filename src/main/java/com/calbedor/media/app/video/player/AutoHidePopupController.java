/*
 * Hides a group of popup views after a set time with no touches. show() and every touch on the
 * views record a start time. A single background thread polls until the delay has passed, then
 * posts hide() through a Handler. hide() stops the wait by raising a flag and dropping the thread
 * reference, and the poll loop checks both on each pass.
 */
package com.calbedor.media.app.video.player;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class AutoHidePopupController extends PopupMenuController {
	private static Handler mHandler = new Handler();
	private int mDelay;
	/**
	 * Written by show() and by touches, and read by the polling thread: with a 3000 ms delay, a
	 * touch at 2000 ms moves the hide to about 5000 ms.
	 */
	private volatile long mStartTick;
	private Activity mActivity;
	private View.OnTouchListener mOnViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			startAutoHideTask();
			// Returns false so the touch is not consumed and still reaches the view.
			return false;
		}
	};

	public AutoHidePopupController(Activity activity, View view, int delay) {
		this(activity, new View[] { view }, delay);
	}

	public AutoHidePopupController(Activity activity, View[] view, int delay) {
		super(view);
		this.mDelay = delay;
		this.mActivity = activity;
		for (View v : view) {
			v.setOnTouchListener(mOnViewTouchListener);
		}
	}

	public void show() {
		super.show();
		startAutoHideTask();
	}

	public void hide() {
		super.hide();
		stopAutoHideTask();
	}

	private volatile Thread mAutoHideThread;
	private volatile boolean mStopWaiting;

	private void startAutoHideTask() {
		// A delay of zero or less turns auto-hide off entirely.
		if (mDelay <= 0) {
			return;
		}
		mStartTick = System.currentTimeMillis();
		// While a thread is still polling, only the tick is reset and no second thread starts.
		if (mAutoHideThread == null || !mAutoHideThread.isAlive()) {
			mStopWaiting = false;
			mAutoHideThread = new Thread(mHideViewRunnable);
			mAutoHideThread.start();
		}
	}

	private void stopAutoHideTask() {
		if (mAutoHideThread != null && mAutoHideThread.isAlive()) {
			mStopWaiting = true;
		}
		mAutoHideThread = null;
	}

	private void postHide() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				hide();
			}
		});
	}

	private Runnable mHideViewRunnable = new Runnable() {

		@Override
		public void run() {
			while (!mActivity.isFinishing()) {
				// A thread that is no longer the current mAutoHideThread exits, even if a newer
				// thread has been started since.
				if (!mStopWaiting && Thread.currentThread() == mAutoHideThread) {
					long elaped = System.currentTimeMillis() - mStartTick;
					if (elaped > mDelay) {
						postHide();
						break;
					}
				} else {
					break;
				}
			}
		}
	};
};
