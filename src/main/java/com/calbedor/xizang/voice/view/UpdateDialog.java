/*
 * Shows a self-update dialog that downloads an APK with DownloadManager, tracks its progress and
 * hands the file to the package installer. show builds an instance whose init inflates the views
 * and registers a content observer on the downloads provider plus a receiver for completed
 * downloads. The first button enqueues the download, and each provider change then runs
 * updataView, which queries bytes and status for id and posts them to handler to refresh the
 * views. Once the download has succeeded the same button starts install, while the second button
 * dismisses the dialog, unregisters both listeners and removes an unfinished download.
 */
package com.calbedor.xizang.voice.view;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class UpdateDialog {
	/**
	 * Up to two decimals with trailing zeros dropped: 1.5 prints "1.5" and 2.0 prints "2".
	 */
	final static DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.##");
	public final static int KB_2_BYTE = 1024;
	public final static int MB_2_BYTE = 1024 * 1024;
    public final static String DOWNLOAD_FILE_NAME = "VoiceApp.apk";
    public final static String DOWNLOAD_FOLDER_NAME = "downloads";

	private View rootView;
	private ProgressBar progressBar;
	private TextView precent, textmsg, size;
	private Button btn1, btn2;
	private RelativeLayout layout;
	private CommonDialog dialog;
	private Context context;
    private DownloadManager downloadManager;
	private DownloadChangeObserver observer;
	private CompleteReceiver completeReceiver;
	private String url = "";
	/**
	 * Download id from enqueue, -1 until then. The click handler, updataView and the completion
	 * receiver read it to pick out this download.
	 */
	private long id = -1;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn1) {
				// Before any download id is -1, the query finds no row and status stays 0, which
				// matches no DownloadManager status, so the first press starts a download.
				int[] bytesAndStatus = getBytesAndStatus(id);
				if (bytesAndStatus[2]!=DownloadManager.STATUS_SUCCESSFUL){
					btn1.setVisibility(View.GONE);
					textmsg.setText("正在下载");
					layout.setVisibility(View.VISIBLE);
					download();
				}else{
					// Same file download() asks DownloadManager to write: the downloads folder
					// under the external storage root.
					String apkFilePath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
					install(context,apkFilePath);
				}
			} else if (v == btn2) {
				dialog.dismiss();
				// Releases the receiver and observer that init registered for this instance.
				context.unregisterReceiver(completeReceiver);
				context.getContentResolver().unregisterContentObserver(observer);
				if (id != -1) {
					int[] bytesAndStatus = getBytesAndStatus(id);
					if (bytesAndStatus[2]!=DownloadManager.STATUS_SUCCESSFUL){
						// An unfinished download is cancelled and removed, while a finished APK is
						// left in place.
						downloadManager.remove(id);
					}
				}
			}
		}
	};
	/**
	 * Message 0 carries bytes so far in arg1, total bytes in arg2 and the boxed status in obj, as
	 * packed by updataView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					int status = (Integer) msg.obj;
					if (status == DownloadManager.STATUS_FAILED) {
						layout.setVisibility(View.GONE);
						textmsg.setText("下载失败，重新下载？");
						btn1.setText(R.string.download_ok);
						btn1.setVisibility(View.VISIBLE);
					} else if (status == DownloadManager.STATUS_PAUSED
							|| status == DownloadManager.STATUS_PENDING) {
						// nothing to update while paused or pending
					} else if (status == DownloadManager.STATUS_RUNNING) {
						// A negative total means the size is unknown, either as reported by
						// DownloadManager or as the -1 default when no row was found, so the bar
						// turns indeterminate.
						if (msg.arg2 < 0) {
							progressBar.setIndeterminate(true);
							precent.setText("0%");
							size.setText("0M/0M");
						} else {
							progressBar.setIndeterminate(false);
							progressBar.setMax(msg.arg2);
							progressBar.setProgress(msg.arg1);
							// For example, 5242880 of 10485760 bytes shows "50%" and "5M/10M".
							precent.setText(UpdateDialog.getPercent(msg.arg1, msg.arg2));
							size.setText(UpdateDialog.getAppSize(msg.arg1) + "/" + UpdateDialog.getAppSize(msg.arg2));
						}
					} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
						textmsg.setText("下载完毕");
						btn1.setVisibility(View.VISIBLE);
						btn1.setText("安装");
					}
					break;
			}
		}
	};

	private void init(Context context) {
		this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.update_layout, null);
		progressBar = (ProgressBar) rootView.findViewById(R.id.download_progress);
		precent = (TextView) rootView.findViewById(R.id.download_precent);
		size = (TextView) rootView.findViewById(R.id.download_size);
		textmsg = (TextView) rootView.findViewById(R.id.update_msg);
		btn1 = (Button) rootView.findViewById(R.id.update_btn1);
		btn2 = (Button) rootView.findViewById(R.id.update_btn2);
		layout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
		btn1.setOnClickListener(onClickListener);
		btn2.setOnClickListener(onClickListener);
        dialog = new CommonDialog(context, rootView);
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		observer = new DownloadChangeObserver();
		// notifyForDescendants is true, so a change to any download, not just this one, triggers
		// updataView, which then queries by id.
		context.getContentResolver().registerContentObserver(Uri.parse("content://downloads"), true, observer);
		completeReceiver = new CompleteReceiver();
		context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

	/**
	 * Each call makes a new instance with its own observer and receiver registrations, downloading
	 * from the given URL.
	 */
	public static void show(Context context, String url) {
		UpdateDialog updateDialog = new UpdateDialog();
        updateDialog.init(context);
		updateDialog.setUrl(url);
        updateDialog.dialog.show();
    }

	public void setUrl(String url) {
		this.url = url;
    }

	public int[] getBytesAndStatus(long downloadId) {
		// Holds bytes so far, total and status. The defaults {-1, -1, 0} are returned when no row
		// matches the id.
		int[] bytesAndStatus = new int[]{-1, -1, 0};
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			// The cursor is closed in finally even when a column lookup throws.
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

    private void download() {
        // 创建下载文件夹目录
        File folder = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER_NAME);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }

		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(url));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		//隐藏在下载的界面通知栏
		request.setShowRunningNotification(false);
		//不可见在下载UI界面
		request.setVisibleInDownloadsUi(false);
		// Writes downloads/VoiceApp.apk under the external storage root, the path the first button
		// later builds for install.
		request.setDestinationInExternalPublicDir("downloads", DOWNLOAD_FILE_NAME);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		//设置文件类型
		request.setMimeType("application/vnd.android.package-archive");
		//将下载请求放入队列
		id = downloadManager.enqueue(request);
		// Posts an initial status right after enqueue instead of waiting for the first provider
		// change.
		updataView();
	}

	private void updataView() {
		int[] bytesAndStatus = getBytesAndStatus(id);
		handler.sendMessage(handler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));
	}

	/**
	 * 安装应用.
	 */
	public static boolean install(Context context, final String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		boolean resultBool = false;
		File file = new File(filePath);
		// Installs only a non-empty regular file whose package name and signatures match the
		// running app. Otherwise it returns false without starting anything.
		if (null != file && file.length() > 0 && file.exists() && file.isFile() && isSignedLikeSelf(context, filePath)) {
			i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			resultBool = true;
		}
		return resultBool;
	}

	/**
	 * Reads the archive's signatures and requires the same package name. It then compares them as
	 * ordered arrays with the installed app's signatures. An unparsable archive, missing
	 * signatures or a failed lookup gives false.
	 */
	private static boolean isSignedLikeSelf(Context context, String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return self.signatures != null && self.signatures.length > 0 && Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 计算应用大小
	 */
	public static CharSequence getAppSize(long size) {
		// Binary units: 500 gives "500B", 1536 gives "1.5K" and 1048576 gives "1M". Zero or a
		// negative size gives "0M".
		String appSize = "0M";
		if (size > 0) {
			if (size >= MB_2_BYTE) {
				appSize = new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format(((double) size / (double) MB_2_BYTE))).append("M").toString();
			} else if (size >= KB_2_BYTE) {
				appSize = new StringBuilder(16).append(DOUBLE_DECIMAL_FORMAT.format((double) size / (double) KB_2_BYTE)).append("K").toString();
			} else {
				appSize = size + "B";
			}
		}
		return appSize;
	}

	/**
	 * 下载比例
	 */
	public static String getPercent(long progress, long max) {
		// Truncates rather than rounds: 1 of 3 gives 33%. Progress past max is clamped to 100%,
		// and a non-positive progress or max gives 0%.
		int rate = 0;
		if (progress > 0 && max > 0) {
			if (progress > max) {
				rate = 100;
			} else {
				rate = (int) (((double) progress / (double) max) * 100);
			}
		}
		return new StringBuilder(16).append(rate).append("%").toString();
	}

	/**
	 * Built on handler, so onChange is delivered on the handler's thread, which is also where the
	 * views are updated.
	 */
	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updataView();
		}

	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * when our download finishes, show the install button
			 **/
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Drops completions of other downloads, since this broadcast is sent for every
			// DownloadManager download.
			if (completeDownloadId == id) {
				if (getBytesAndStatus(id)[2] == DownloadManager.STATUS_SUCCESSFUL) {
					textmsg.setText("下载完毕");
				}
				// The button shows for any end state of this download. Pressing it runs install
				// only when the status is successful, and otherwise starts the download again.
				btn1.setVisibility(View.VISIBLE);
				btn1.setText("安装");
			}
		}
	}
}
