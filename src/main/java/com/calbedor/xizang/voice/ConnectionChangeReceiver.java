/*
 * Keeps the device's network state in one shared broadcast receiver. Each broadcast it receives,
 * and each direct call to refreshState, re-reads the active network type and the mobile and Wi-Fi
 * states from ConnectivityManager and stores them. It then hands itself to every registered
 * listener, which reads the stored values through the getters.
 */
package com.calbedor.xizang.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbedor.util.log.Log;

import java.util.ArrayList;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	public static final String TAG = "ConnectionChangeReceiver";
	private static ConnectionChangeReceiver instance;

	private NetworkInfo.State	mMobileState		= NetworkInfo.State.UNKNOWN;
	private NetworkInfo.State	mWifiState		= NetworkInfo.State.UNKNOWN;
	/**
	 * -1 stands for no active network; otherwise this holds a ConnectivityManager type constant.
	 */
	private int				mActiveNetworkType	= -1;

	private ArrayList<OnNetworkStateChangeListener> mListenerList = new ArrayList<OnNetworkStateChangeListener>();

	private ConnectionChangeReceiver() {
		// Setting the static field here makes any instance created through this constructor the
		// one getInstance returns.
		instance = this;
	}

	public static ConnectionChangeReceiver getInstance() {
		if (instance == null) {
			instance = new ConnectionChangeReceiver();
		}
		return instance;
	}

	public NetworkInfo.State getMobileState() {
		return mMobileState;
	}

	public NetworkInfo.State getWifiState() {
		return mWifiState;
	}

	public int getActiveNetworkType() {
		return mActiveNetworkType;
	}

	public void addOnNetworkStateChangeListener(OnNetworkStateChangeListener listener) {
		if (listener != null) {
			mListenerList.add(listener);
		}
	}

	public void removeNetworkStateChangeListener(OnNetworkStateChangeListener listener) {
		if (listener != null) {
			mListenerList.remove(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		refreshState(context);
	}

	public void refreshState(Context context) {

		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = conMan.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which is recorded as -1.
		if (info != null) {
			mActiveNetworkType = info.getType();
		} else {
			mActiveNetworkType = -1;
		}
		NetworkInfo netWorkInfoMobile = null;
		NetworkInfo netWorkInfoWifi = null;
		// If either lookup throws, the states keep their previous values, but the listeners below
		// are still notified.
		try {
			netWorkInfoMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			netWorkInfoWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (netWorkInfoMobile != null && netWorkInfoMobile.getState() != null) {
				mMobileState = netWorkInfoMobile.getState();
			} else {
				mMobileState = NetworkInfo.State.UNKNOWN;
			}
			if (netWorkInfoWifi != null && netWorkInfoWifi.getState() != null) {
				mWifiState = netWorkInfoWifi.getState();
			} else {
				mWifiState = NetworkInfo.State.UNKNOWN;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners are called after every field is updated, on every refresh, even if nothing
		// changed.
		for (OnNetworkStateChangeListener l : mListenerList) {
			l.onStateChanged(this);
		}
		Log.i(TAG, String.format("State updated mobile - %s wifi - %s", getMobileState(), getWifiState()));
	}

	public interface OnNetworkStateChangeListener {
		void onStateChanged(ConnectionChangeReceiver receiver);
	}
}
