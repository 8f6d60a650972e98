/*
 * Fragment-based counterpart of the base activity. It creates and releases the same helper
 * receiver around the activity lifetime and shows the one-time mobile network warning, but has no
 * toast helpers or analytics calls. Listening runs only between onResume and onPause, where the
 * shared ConnectionChangeReceiver is registered with a listener and later removed.
 */
package com.calbedor.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.ConnectionChangeReceiver.OnNetworkStateChangeListener;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.notifydialog.CancelableDialog;

public class TRSBaseFragmentActivity extends FragmentActivity {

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

	private OnNetworkStateChangeListener mOnNetworkStateChangeListener = new OnNetworkStateChangeListener() {

		@Override
		public void onStateChanged(ConnectionChangeReceiver receiver) {
			displayNetworkWarning(receiver);
		}
	};

	protected void onResume() {
		registerReceiver(ConnectionChangeReceiver.getInstance(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectionChangeReceiver.getInstance().refreshState(this);
		ConnectionChangeReceiver.getInstance().addOnNetworkStateChangeListener(
				mOnNetworkStateChangeListener);
		// Also checks right away on resume, so a mobile connection that is already active is
		// warned about without waiting for a change.
		displayNetworkWarning(ConnectionChangeReceiver.getInstance());
		super.onResume();
	}

	protected void onPause() {
		ConnectionChangeReceiver.getInstance()
				.removeNetworkStateChangeListener(mOnNetworkStateChangeListener);
		unregisterReceiver(ConnectionChangeReceiver.getInstance());
		super.onPause();
	}

	private void displayNetworkWarning(ConnectionChangeReceiver receiver) {
		if (receiver.getActiveNetworkType() == ConnectivityManager.TYPE_MOBILE) {
			// The flag lives on the application object, so a warning shown from either base class
			// suppresses it in the other.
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
