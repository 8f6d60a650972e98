/*
 * Collects static network and device helpers: a connectivity check, a raw byte download through
 * HttpURLConnection, a free-storage check, a progress dialog builder and a reused toast. getFile
 * stores the response stream in a shared static field so that closeInputStream can close it from
 * elsewhere. All toasts go through one static Toast instance.
 */
package com.calbedor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.calbedor.xizang.voice.view.BoToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络通讯工具类
 */
public class NetTool {
	
	public static String getLocalIpAddress() {
		return null;
	}
	
	// 定义请求超时的时间
	private static final int CONNECT_TIMEOUT = 30000;
	

	/**
	 * 使用HttpURLConnection请求来自网络上的文件
	 */
	public static byte[] getFile(String path) throws Exception {
		// A non-200 status returns null, while URL and I/O exceptions propagate to the caller.
		URL url = new URL(path);
		Log.i("hefei", "url=" + url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECT_TIMEOUT);
	
		conn.connect();
		byte[] data = null;
		if (conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			inStream = in;
			data = readStream(in);
		}
		return data; // 将网络上读取得数据转字节数组
	}

	static InputStream inStream;
	static ByteArrayOutputStream outStream;
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so callers must
	 * not reuse the stream afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// 将inputStream中的数据写入到outputStream中去
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// 当读完InputStream中的所有数据后，再关闭InputStream
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	/**
	 * 停止网络连接，关闭流等操作
	 */
	public static void closeInputStream() {
		// Either field may be null, so each is checked before closing; an IOException from closing
		// is only printed.
		try {
			// 网络连接不对，inStream为空
			if (inStream != null) {
				inStream.close();
			}
			// byte对象转换时，outStream为空
			if (outStream != null) {
				outStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查剩余空间
	 * @return boolean    外部存储剩余空间是否足够
	 */
	public static boolean haveDownloadSize() {
		// Reserves 10 MiB for the download plus another 10 MiB, so the check passes only with at
		// least 20,971,520 free bytes. For example, 5000 available blocks of 4096 bytes give
		// 20,480,000, a negative result and false.
		long needSize = 1024 * 1024 * 10;
		long retainMemory = 1024 * 1024 * 10;
		// 获取外部存储路径
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// 获取SD卡的区块大小，单位是byte
		StatFs statfs = new StatFs(sdcardPath);
		long blocSize = statfs.getBlockSize();
		// 获取当前可获得的区块数量
		long availaBlock = statfs.getAvailableBlocks();
		long result = availaBlock * blocSize - retainMemory - needSize;
		Log.d("hefei", "--->>the download path: " + sdcardPath
				+ "current available size : " + availaBlock * blocSize
				+ " result : " + result);
		return (result < 0) ? false : true;
	}
	
	/**
	 * 获取进度条对话框
	 * @return ProgressDialog    返回类型 
	 */
	public static ProgressDialog getProgressDialog(Context mContext , int text) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		// text is a string resource id, resolved through the passed context.
		progressDialog.setMessage(mContext.getString(text));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}
	
	private static Toast mToast = null;
	public static void showToast(Context ctx, int stringid) {
	}

	public static void showToast(Context ctx, int stringid, int lastTime) {
		// An existing toast is cancelled and reused, so ctx and lastTime take effect only on the
		// call that creates it; later calls just change the text and show it again.
		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = BoToast.makeToast(ctx, stringid, lastTime);
		}
		mToast.setText(stringid);
		mToast.show();
	}

	public static void showToast(Context ctx, String tips, int lastTime) {

		if (mToast != null) {
			mToast.cancel();
		} else {
			mToast = BoToast.makeToast(ctx, tips, lastTime);
		}
		mToast.setText(tips);
		mToast.show();
	}

	public static boolean isConntected(Context context) {
		boolean bConnect = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				// No active network, or one not in the CONNECTED state, counts as disconnected, as
				// does a null context or a missing ConnectivityManager.
				if ((ni != null)
						&& (ni.getState() == NetworkInfo.State.CONNECTED)) {
					bConnect = true;
				}
			}
		}
		return bConnect;
	}
	
}
