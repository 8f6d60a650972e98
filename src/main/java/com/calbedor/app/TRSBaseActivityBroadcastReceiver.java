/*
 * Ties one activity's life to an app-wide exit broadcast. The activity calls onActivityCreated to
 * start listening and onActivityDestroyed to stop, and any matching broadcast in between finishes
 * it.
 */
package com.calbedor.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Finishes its activity when the application exits (the "com.calbedor.action.exit" broadcast of
 * XizangVoiceApplication.exit()).
 */
public class TRSBaseActivityBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_EXIT = "com.calbedor.action.exit";

	private final Activity mActivity;
	/**
	 * This flag means unregistering happens once, and only after onActivityCreated. Android throws
	 * IllegalArgumentException when a receiver that was never registered is unregistered.
	 */
	private boolean mRegistered;

	public TRSBaseActivityBroadcastReceiver(Activity activity) {
		mActivity = activity;
	}

	public void onActivityCreated() {
		mActivity.registerReceiver(this, new IntentFilter(ACTION_EXIT));
		mRegistered = true;
	}

	public void onActivityDestroyed() {
		if (mRegistered) {
			mActivity.unregisterReceiver(this);
			mRegistered = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mActivity.finish();
	}
}
