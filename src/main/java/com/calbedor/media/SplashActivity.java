/*
 * Splash screen that sizes its header image, clears cache, and seeds the default playlist on first
 * launch. It then loads the remote configuration, starts the push service, and finally opens the
 * main activity. Navigation waits for configuration when online, or goes straight on when offline.
 * In both cases a three-second delay is applied when mNeedSleep is set.
 */
package com.calbedor.media;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.push_info.PushService;
import com.calbedor.components.store.ApplicationStore;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.music.MusicService2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.NetTool;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.util.Utils;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import org.json.JSONException;

public class SplashActivity extends Activity {
	/**
	 * initPlayList sets this to true at its end and runs before initApplication, so the delay
	 * branches see true.
	 */
	private boolean mNeedSleep;
	private String mMainMusicUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		ImageView topView = (ImageView) findViewById(R.id.topView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Keeps a 640:750 aspect ratio using integer arithmetic. For example, a width of 1080
		// gives 810000 / 640 = 1265.
		int height = width * 750 / 640;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		topView.setLayoutParams(layoutParams);

		CacheCleaner cacheCleaner = new CacheCleaner();
		cacheCleaner.clearCache(0, true);

		// 初始化播放列表
		initPlayList();

		// 初始化程序
		initApplication();

		// 启动消息推送服务
		Intent i = new Intent();
		i.setClass(SplashActivity.this, PushService.class);
		startService(i);

		XizangVoiceApplication.getInstance().setHasDisplayNetWarning(false);
	}

	private void initApplication() {
		// Sets the package name used by the store paths before any configuration loading starts.
		ApplicationStore.init(ApplicationConfig.APP_PACKAGE_NAME);

		if (NetTool.isConntected(SplashActivity.this)) {
			ApplicationConfig app = ApplicationConfig.getInstance();
			app.initAppConfig(SplashActivity.this, new Runnable() {
				@Override
				public void run() {
					// The sleep runs on a background thread so the UI stays responsive.
					// onPostExecute then navigates on the main thread.
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							if (mNeedSleep) {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object o) {
							super.onPostExecute(o);
							goToHomePage();
						}
					}.execute();
				}
			});
		} else {
			// Offline, configuration is not loaded at all; the user is told and the app still
			// proceeds.
			Utils.showToast("当前没有网络，请重试...", 1);
			if (mNeedSleep) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						goToHomePage();
					}
				}, 3000);
			} else {
				goToHomePage();
			}
		}
	}

	/**
	 * Runs only while the default_add_songs flag is true, which is its default on first launch.
	 */
	private void initPlayList() {
		mMainMusicUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.main_music_path);
		mNeedSleep = false;
		RemoteDataService remoteDataService = new RemoteDataService();

		SharedPreferences sharedPreferences = getSharedPreferences(
				"default_add_songs", MODE_PRIVATE);
		boolean flag = sharedPreferences.getBoolean("flag", true);
		if (flag) {
			remoteDataService.loadJSON(mMainMusicUrl, new BaseDataAsynCallback() {
				@Override
				public void onDataLoad(String _result) {
					if (!TextUtils.isEmpty(_result)) {
						try {
							// Each element of datas becomes a music item, in the chosen language,
							// appended to the playlist.
							TRSJSONObject oResult = new TRSJSONObject(_result);
							TRSJSONArray jsonArray = (TRSJSONArray) oResult
									.getJSONArray("datas");

							String languageType = (Tool
									.isChinese(SplashActivity.this)) ? "zh"
									: "bo";
							for (int i = 0; i < jsonArray.length(); i++) {
								AudioItem2 item = new AudioItem2(
										jsonArray.getJSONObject(i), 2,
										languageType);
								item.setType(AudioItem2.Type.Music);
								MusicService2.addMusicToPlayList(
										SplashActivity.this, item);
							}

							// The flag is cleared only after every item was added. Empty data or a
							// JSON error leaves it true, so the next launch tries again.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"default_add_songs", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("flag", false);
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(String _url) {
					BoToast.makeToast(SplashActivity.this,
							R.string.internet_unavailable, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
		mNeedSleep = true;
	}

	/**
	 * finish removes the splash from the back stack, so pressing back in the main screen does not
	 * return here.
	 */
	private void goToHomePage() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
