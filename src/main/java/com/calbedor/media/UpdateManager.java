/*
 * Checks for a newer build and offers it. checkUpdate reads the update URL from ApplicationConfig,
 * loads its JSON asynchronously and compares versionCode with the installed one. If the server's
 * code is higher, it shows a dialog whose confirm button opens the package URL in a viewer.
 * Nothing is shown when the URL is empty or the answer lacks versionCode or url.
 */
package com.calbedor.media;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.calbedor.util.AppConstants;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the installed versionCode with the one at the config's update url
 * ({versionCode, versionName, url}) and offers the newer package.
 */
public class UpdateManager {

	private final Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * @param type
	 *            1: the check at start, silent unless there is a newer version
	 */
	public void checkUpdate(int type) {
		// An empty or missing update URL ends the check before any request is made.
		String updateUrl = ApplicationConfig.getInstance().getConfigValue(AppConstants.UPDATEURL);
		if (TextUtils.isEmpty(updateUrl)) {
			return;
		}
		new RemoteDataService().alwaysLoadJSON(updateUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String result) {
				try {
					JSONObject info = new JSONObject(result);
					int serverCode = info.getInt("versionCode");
					// The comparison is strictly greater: installed 12 with server 13 shows the
					// dialog, but server 12 does not. A failed package lookup counts as 0, so any
					// positive server code is offered.
					if (serverCode > getInstalledVersionCode()) {
						showUpdateDialog(info.optString("versionName"), info.getString("url"));
					}
				} catch (JSONException e) {
					// no usable answer: nothing to offer
				}
			}
		});
	}

	private int getInstalledVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, final String apkUrl) {
		// The answer arrives later, so the dialog is skipped when the host activity is already
		// finishing.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.main_update_title)
				.setMessage(mContext.getString(R.string.main_update_message, versionName))
				.setPositiveButton(R.string.main_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
						// NEW_TASK lets the viewer start even when mContext is not an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.main_update_later, null)
				.show();
	}
}
