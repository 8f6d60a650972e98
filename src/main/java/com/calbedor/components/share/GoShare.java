/*
 * Builds a Baidu social-share payload from a title, text, link and optional image, then opens the
 * Baidu share panel over the caller's activity. The constructor does all of the preparation: it
 * fills blank fields with fixed defaults, shortens long text and attaches the last known location.
 * shareStart only shows the panel. Results come back through an inner listener, which shows a
 * toast on success and posts an error dialog through a handler. The context is cast to Activity,
 * so it must be one.
 */
package com.calbedor.components.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.calbedor.media.ApplicationConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享工具类
 */
public class GoShare {
	/** 分享内容 标题、内容、跳转链接、发送的图片 */
	private String title, content, url, imageUrl;
	/** 分享内容总包 */
	private ShareContent mPageContent;
	/** 百度分享的appkey */
	private String clientID;
	/**
	 * Used for the location service, the toasts and the dialog, and cast to Activity in shareStart
	 * and showAlert.
	 */
	private Context context;
	/**
	 * Created with the object, so it posts to the Looper of the constructing thread, and that
	 * thread must have one.
	 */
	final Handler handler = new Handler();
	private AlertDialog mAlertDialog;
	private DefaultListener mDefaultListener;

	/**
	 * 分享工具类的构造函数
	 * 
	 * @param context
	 *            上下文，由调用者传入
	 * @param title
	 *            分享的标题
	 * @param content
	 *            分享的文字内容
	 * @param url
	 *            分享的跳转链接
	 * @param imageUrl
	 *            分享的图片地址，可为null
	 */
	public GoShare(Context context, String title, String content, String url,
			String imageUrl) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.url = url;
		this.imageUrl = imageUrl;
		// 从配置中读取百度分享的AppKey
		clientID = ApplicationConfig.getInstance().getConfigValue(
				"BaiDuAppKey");
		// 如果标题为空，给予标题默认值
		if (title == null || "".equals(title)) {
			// These defaults replace only the parameters used to build the share content below;
			// the fields assigned above keep the values as passed.
			title = "来自@示例电台的分享";
		}
		// 如果内容为空，给予内容默认值
		if (content == null || "".equals(content)) {
			content = "示例电台";
		}
		// 如果跳转连接为空，给予跳转连接默认值
		if (url == null || "".equals(url)) {
			url = "www.share.example";
		}
		// 如果内容长度大于140，截取前136个字符并加上省略号
		if (content.length() > 140) {
			// Longer text keeps its first 136 characters plus three dots, so a 200-character text
			// ends up 139 characters long.
			content = content.substring(0, 136) + "...";
		}
		// 创建分享内容对象
		if (imageUrl == null) {
			mPageContent = new ShareContent(title, content, url);
		} else {
			mPageContent = new ShareContent(title, content, url,
					Uri.parse(imageUrl));
		}
		mPageContent.setNeedLoacation(true);
		// getLocation can return null when the chosen provider has no last known fix.
		mPageContent.setLocation(getLocation());
		mDefaultListener = new DefaultListener();
	}

	/**
	 * 调用百度分享
	 */
	public void shareStart() {
		// Without a configured AppKey this call does nothing and tells the user nothing.
		if (clientID != null && !"".equals(clientID)) {
			SocialShare.getInstance(context, clientID).show(
					((Activity) context).getWindow().getDecorView(),
					mPageContent, SocialShare.UIWidgetStyle.DEFAULT, mDefaultListener);
		}
	}

	/**
	 * 获取当前的的位置
	 */
	private Location getLocation() {
		LocationManager locationManager = (LocationManager) this.context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly false, the best match is picked from all providers, including ones that
		// are switched off, so the fix read next may be old or null.
		String provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);
		return location;
	}

	/**
	 * All three completion forms show the same success toast, cancel is ignored, and errors pass
	 * the exception message to showAlert.
	 */
	private class DefaultListener implements IBaiduListener {

		@Override
		public void onComplete(JSONObject data) {
			Toast.makeText(context,
					"分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(JSONArray data) {
			Toast.makeText(context, 
					"分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			return;
		}

		@Override
		public void onError(BaiduException e) {
			showAlert("分享失败", e.getMessage());
		}

		@Override
		public void onComplete() {
			Toast.makeText(context, 
					"分享成功", Toast.LENGTH_SHORT).show();
		}
	}

	private void showAlert(final String rId, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!((Activity) context).isFinishing()) {
					// The dialog is built once and reused. While it is still showing, a later
					// error is dropped and its title and message are not shown.
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(context)
								.setPositiveButton("Ok", null).create();
						mAlertDialog.setTitle(rId);
						mAlertDialog
								.setIcon(android.R.drawable.ic_dialog_info);
						mAlertDialog.setMessage(msg);
						mAlertDialog.show();
					} else {
						if (mAlertDialog != null && !mAlertDialog.isShowing()) {
							mAlertDialog.setTitle(rId);
							mAlertDialog.setMessage(msg);
							mAlertDialog.show();
						}
					}
				}
			}
		});
	}

}
