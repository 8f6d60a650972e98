/*
 * Base activity that gives every subclass the same shared behaviour. A helper receiver is created
 * in onCreate and released in onDestroy, and short and long toast helpers are built on BoToast. It
 * also makes Umeng analytics session calls and shows a one-time warning dialog when the active
 * network is mobile. Network watching is bound to the resumed period: onResume registers the
 * shared ConnectionChangeReceiver and a listener, and onPause removes both.
 */
package com.calbedor.app;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.ConnectionChangeReceiver.OnNetworkStateChangeListener;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.CancelableDialog;
import com.calbedor.xizang.voice.view.BoToast;
import com.umeng.analytics.MobclickAgent;

public class TRSBaseActivity extends Activity {

	private TRSBaseActivityBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new TRSBaseActivityBroadcastReceiver(this);
		mReceiver.onActivityCreated();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReceiver.onActivityDestroyed();
	}

	public void showToastShort(String text) {
		BoToast.makeToast(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastShort(int res) {
		BoToast.makeToast(this, res, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(String text) {
		BoToast.makeToast(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int res) {
		// Goes through showToast with 1, the value of Toast.LENGTH_LONG, so it behaves like
		// showToastLong(String).
		showToast(getString(res), 1);
	}

	private void showToast(String text, int duration) {
		BoToast.makeToast(this, text, duration).show();
	}

	// ************detect network
	// state*****************************************************

	private OnNetworkStateChangeListener mOnNetworkStateChangeListener = new OnNetworkStateChangeListener() {

		@Override
		public void onStateChanged(ConnectionChangeReceiver receiver) {
			displayNetworkWarning(receiver);
		}
	};

	protected void onResume() {
		registerReceiver(ConnectionChangeReceiver.getInstance(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Refreshes the receiver's state before the immediate check below, because no connectivity
		// broadcasts reach this registration while the activity is paused.
		ConnectionChangeReceiver.getInstance().refreshState(this);
		ConnectionChangeReceiver.getInstance().addOnNetworkStateChangeListener(
				mOnNetworkStateChangeListener);
		displayNetworkWarning(ConnectionChangeReceiver.getInstance());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		ConnectionChangeReceiver.getInstance()
				.removeNetworkStateChangeListener(mOnNetworkStateChangeListener);
		// This must mirror the registration in onResume, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(ConnectionChangeReceiver.getInstance());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Shows the dialog only on a mobile connection and only while the application-wide flag is
	 * unset, then sets the flag. The warning therefore appears once per application instance
	 * across all activities.
	 */
	private void displayNetworkWarning(ConnectionChangeReceiver receiver) {
		if (receiver.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE) {
			if (!XizangVoiceApplication.getInstance().hasDisplayNetWarning()) {
				CancelableDialog dlg = new CancelableDialog(this,
						getString(R.string.net_alert), null, null);
				dlg.show();
				XizangVoiceApplication.getInstance().setHasDisplayNetWarning(
						true);
			}
		}

	}
}
