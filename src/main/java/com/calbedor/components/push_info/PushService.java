/*
 * Runs a background poll loop that posts a notification for the newest pushed item. onCreate
 * starts a GetPushDocThreadHandler that, while push is on in "push_info" and the network is up,
 * sleeps for the configured interval, downloads an lpt text file and compares it with the "lpt"
 * value in the "push" preferences. Only when they differ does it download notify.xml and read the
 * type, title and link of its first d element. It then builds a notification whose PendingIntent
 * opens the activity chosen by getIntent4Xml. The new lpt is stored only after the XML has been
 * parsed.
 */
package com.calbedor.components.push_info;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.calbedor.components.push_info.util.CMyLog;
import com.calbedor.components.push_info.util.HttpClient;
import com.calbedor.components.push_info.util.ServerConfigInfoHelper;
import com.calbedor.components.push_info.util.SysSettingHelper;
import com.calbedor.media.ApplicationConfig;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.WebViewActivity;
import com.calbedor.media.app.music.MusicMyPlayListActivity_2;
import com.calbedor.media.app.music.MusicPlayerActivity;
import com.calbedor.media.app.news.ReaderDetailActivity;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.util.FileHelper;
import com.calbedor.util.FilePathHelper;
import com.calbedor.util.StringHelper;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class PushService extends Service {
	public static final String PUSH = "push";
	private static final String TAG = "PushService";
	/**
	 * Default poll interval in milliseconds; each round replaces it with pushIntervalTime when
	 * that value parses.
	 */
	private Long sleepTime;
	private NotificationManager mNotificationManager = null;
	private Thread mythread;
	/**
	 * Next notification id; it rises after each posted notification so a new one does not replace
	 * the previous one.
	 */
	private int NID = 1;
	private SharedPreferences push;
	private XizangVoiceApplication application = XizangVoiceApplication
			.getInstance();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sleepTime = SysSettingHelper.getPushSleepTime(getApplicationContext());
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		push = getSharedPreferences(PUSH, MODE_PRIVATE);
		// The loop thread starts once per onCreate; START_STICKY below asks the system to recreate
		// the service after it is killed, which starts a new thread.
		mythread = new Thread(new GetPushDocThreadHandler());
		mythread.start();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/***
	 * 设置后台服务根据不同的通知类型，启动不同的只页面。
	 * 
	 * @param _docTitle
	 *            文章标题。
	 */
	private Intent getIntent4Xml(String _docType, String _docTitle,
			String _docUrl) {
		Intent intent = new Intent();
		// Type codes map to screens: 0, 1 and 7 open TV detail, 2 an article, 6 a picture group, 8
		// a music list, 10 a web view, and 3 to 5 the player; any other code leaves the intent
		// without a target class.
		if ("0".equals(_docType) || "1".equals(_docType) || "7".equals(_docType)) {// 电视音视频详细页
			intent.setClass(PushService.this, TvPlaysDetailActivity.class);
			intent.putExtra("url", _docUrl);
		}
		if ("2".equals(_docType)) {// 文章详细页面
			intent.setClass(PushService.this, ReaderDetailActivity.class);
			intent.putExtra("url", _docUrl);
		}
		if ("6".equals(_docType)){// 嵌套更多图片组图路由
			intent.setClass(PushService.this, CircleViewFlowExample.class);
			// The picture screen reads the link under its own key, mMainOther_URL, not "url".
			intent.putExtra("mMainOther_URL", _docUrl);
		}
		if ("8".equals(_docType)) {// 藏语in页
			intent.setClass(PushService.this, MusicMyPlayListActivity_2.class);
			intent.putExtra("url", _docUrl);
			intent.putExtra("songTypeNo", 2);
			intent.putExtra("topTitle", _docTitle);
		}
		if ("10".equals(_docType)) {
			intent.setClass(PushService.this, WebViewActivity.class);
			intent.putExtra("url", _docUrl);
			intent.putExtra("title", _docTitle);
		}
		if ("3".equals(_docType) || "4".equals(_docType)
				|| "5".equals(_docType)) {// 视频、广播、音乐播放器
			intent.setClass(PushService.this, MusicPlayerActivity.class);
			intent.putExtra("sign", "push");
			intent.putExtra("url", _docUrl);
			intent.putExtra("type", _docType);
			intent.putExtra("title", _docTitle);
		}
		
		// NEW_TASK is needed because the activity is started from a Service context, which has no
		// task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/***
	 * 用来处理请求，解析xml文件创建通知栏并且传值给跳转组建。
	 */
	private void showNotification(String _docType, String _docTitle,
			String _docUrl) {
		Notification localNotification = new Notification(
				R.drawable.notification, _docTitle, System.currentTimeMillis());
		localNotification.defaults = Notification.DEFAULT_ALL;
		// The notification is built first but posted only when both link and title are non-empty;
		// otherwise it is dropped and NID does not change.
		if (!(StringHelper.isEmpty(_docUrl) || StringHelper
				.isEmpty(_docTitle))) {
			// 启动其他activity
			Intent intent = getIntent4Xml(_docType, _docTitle, _docUrl);
			// Each request uses the notification id as its code, so every notification keeps its
			// own PendingIntent and extras.
			PendingIntent localPendingIntent = PendingIntent.getActivity(this,
					NID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			localNotification.setLatestEventInfo(this, "推送通知", _docTitle,
					localPendingIntent);
			// Auto-cancel removes the entry from the bar once it is tapped.
			localNotification.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NID++, localNotification);
		}
	}

	/***
	 * 循环线程，获取推送的xml文档。
	 * 
	 */
	class GetPushDocThreadHandler implements Runnable {
		/**
		 * The lpt read by isValidate, held until run has handled notify.xml and then stored under
		 * "lpt".
		 */
		private String mPendingLpt;

		public GetPushDocThreadHandler() {
		}

		/***
		 * 判断lpt文件跟本地跟本地记录是否相同，相同返回false。
		 */
		private boolean isValidate() {
			// Returns true only when the downloaded file reads as a base-10 long that differs from
			// the stored string; a stored "0" and a server "1700" give true, while a missing URL,
			// a missing file or non-numeric content give false.
			boolean result = false;
			try {
				String sLptUrl = ServerConfigInfoHelper.getConfigInfo(
						getApplicationContext(), "notifylpturl");
				if (StringHelper.isEmpty(sLptUrl)) {
					CMyLog.e(TAG, "notify_lpt_url is null");
				} else {
					String sLptLocalPath = StringHelper.setStrEndWith(
							FilePathHelper.getRootFilePath(), File.separator)
							+ "lpt.txt";
					HttpClient.post(sLptUrl, sLptLocalPath);// 获取版本文件
					// 若本地lpt文件存在,则读取版本内容
					if (FileHelper.fileExists(sLptLocalPath)) {
						// 更新服务器上一次的lpt(long Page Time 云端更新时间)
						push = getSharedPreferences(PUSH, MODE_PRIVATE);
						// Newlines become spaces and the ends are trimmed, so "123\n" reads as
						// "123" before the comparison.
						String sServerLpt = FileHelper
								.readFile(sLptLocalPath, "utf-8").replace('\n',
										' ').trim();
						// The parsed number is used only as a check: non-numeric text throws, the
						// catch below logs it, and result stays false.
						long lServerLpt = Long.parseLong(sServerLpt, 10);
						long time = System.currentTimeMillis();
						String localLpt = push.getString("lpt", "0");
						if (!localLpt.equals(sServerLpt)) {
							SharedPreferences settings = getSharedPreferences(
									"lpt", 0);
							// The new value is kept here and stored only after the push document
							// has been fetched and parsed, so a failed fetch is tried again.
							mPendingLpt = sServerLpt;
							result = true;
						}
					}
				}
			} catch (Exception e) {
				CMyLog.e(TAG, e.getMessage());
			}
			return result;
		}

		public void run() {
			while (true) {
				// 用户开启推送通知
				SharedPreferences preferences = getSharedPreferences(
						"push_info", MODE_PRIVATE);
				Boolean isOpen = preferences.getBoolean("isOpen", true);
				if (isOpen && Tool.checkNetWork(getApplicationContext())) {
					try {
						// pushIntervalTime is in seconds, so "300" gives 300000 ms; an empty or
						// unparsable value keeps sleepTime.
						long tmpSleepTime = sleepTime;
						String countStr = ApplicationConfig.getInstance()
								.getConfigValue("pushIntervalTime");
						if (!StringHelper.isEmpty(countStr)) {
							try {
								tmpSleepTime = Long.parseLong(countStr) * 1000;
							} catch (Exception ex) {

							}
						}
						Thread.sleep(tmpSleepTime);

						// Checked again after the sleep, since the user may have turned push off
						// during it.
						isOpen = preferences.getBoolean("isOpen", true);
						if (!isOpen)
							continue;

						if (isValidate()) {
							String sPushUrl = ServerConfigInfoHelper
									.getConfigInfo(getApplicationContext(),
											"notifyurl");
							if (!StringHelper.isEmpty(sPushUrl)) {
								String sPushLocalPath = StringHelper
										.setStrEndWith(
												FilePathHelper
														.getRootFilePath(),
												File.separator)
										+ "notify.xml";
								HttpClient.post(sPushUrl, sPushLocalPath);

								if (FileHelper.fileExists(sPushLocalPath)) {
									DocumentBuilder builder = DocumentBuilderFactory
											.newInstance()
											.newDocumentBuilder();
									// external entities resolve to empty content
									builder.setEntityResolver(new EntityResolver() {
										@Override
										public InputSource resolveEntity(
												String publicId, String systemId) {
											return new InputSource(
													new StringReader(""));
										}
									});
									Document document = builder
											.parse(new File(sPushLocalPath));
									// Only the first d element is used; a missing type, title or
									// link attribute throws a NullPointerException that is caught
									// below, so lpt stays unsaved and the next round tries again.
									Node node = document
											.getElementsByTagName("d")
											.item(0);
									if (node != null) {
										NamedNodeMap map = node.getAttributes();
										String docType = map
												.getNamedItem("type")
												.getNodeValue();
										String docTitle = map
												.getNamedItem("title")
												.getNodeValue();
										String docUrl = map
												.getNamedItem("link")
												.getNodeValue();
										showNotification(docType, docTitle,
												docUrl);
									} else {
										CMyLog.e(TAG,
												"node is null for push info");
									}
									// The file is deleted and lpt stored even when no d element
									// was found, so the same document is not fetched again until
									// the server lpt changes.
									FileHelper.deleteFile(sPushLocalPath);
									push.edit().putString("lpt", mPendingLpt).commit();
								}
							}
						}

					} catch (Exception e) {
						CMyLog.e(TAG, e.getMessage());
					}

				} else {
					// When push is off or there is no network, the loop checks again a minute
					// later.
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						CMyLog.e(TAG, e.getMessage());
					}
				}
			}
		}
	}

}
