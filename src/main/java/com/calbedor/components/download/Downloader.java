/*
 * Downloads one remote file to a local path on a background thread, resuming from the byte count
 * stored in a DownloadEntity. download() sets the state to DOWNLOADING and starts a
 * DownloadThread. That thread first asks the server for the file size if none is recorded and
 * inserts the entity through DownloadDao, then repeats ranged GET requests until one succeeds or
 * MAXCOUNT fail in a row. Progress is written to the file, saved in DownloadDao by link, and
 * posted to the Handler as what=1 messages, and a what=2 message carrying the start id ends each
 * completed request. pause() only changes the volatile state, which the copy loop checks after
 * each chunk.
 */
package com.calbedor.components.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbedor.util.AppConstants;
import com.calbedor.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {
	private DownloadEntity mDownloadEntity;
	private Context mContext;
	/**
	 * Volatile so that a pause() from another thread is seen by the copy loop; it goes INIT to
	 * DOWNLOADING, then to PAUSE or FINISHED, and back to INIT when the size lookup fails.
	 */
	private volatile State downloadState;
	private Handler handler;
	private DownloadDao downloadDao;
	private int mStartId;

	/**
	 * Failed requests in a row after which the retry loop in DownloadThread.run gives up; count is
	 * reset whenever a chunk is written.
	 */
	public static final int MAXCOUNT = 20;
	private final String TAG = getClass().getSimpleName();

	public Downloader(Context context, DownloadEntity downloadEntity,
			Handler handler, DownloadDao downloadDao) {
		this.mDownloadEntity = downloadEntity;
		this.mContext = context;
		this.handler = handler;
		this.downloadState = State.INIT;
		this.downloadDao = downloadDao;
	}

	/**
	 * Builds a new entity with zero current and total size, so the first run fetches the remote
	 * size; the language is CN when Tool.isChinese says so and BO otherwise.
	 */
	public Downloader(String name, String secondTitle, String link,
			String savePath, int type, String thumbLink, Handler handler,
			Context context, int startId, DownloadDao downloadDao) {
		AppConstants.LanguageType language = Tool.isChinese(context) ? AppConstants.LanguageType.CN
				: AppConstants.LanguageType.BO;
		mDownloadEntity = new DownloadEntity(savePath, link, name, secondTitle,
				0l, 0l, type, language, thumbLink);
		this.handler = handler;
		this.downloadState = State.INIT;
		this.downloadDao = downloadDao;
		this.mStartId = startId;
		this.mContext = context;
	}

	public boolean isDownloading() {
		return downloadState == State.DOWNLOADING;
	}

	public boolean isPaused() {
		return downloadState == State.PAUSE;
	}

	/**
	 * Synchronized so two callers cannot both see a stopped state and start two threads; a call
	 * while DOWNLOADING or FINISHED does nothing, while INIT or PAUSE starts a thread that resumes
	 * from the saved current size.
	 */
	public synchronized void download() {
		if (downloadState == State.DOWNLOADING
				|| downloadState == State.FINISHED) {
			return;
		}
		downloadState = State.DOWNLOADING;
		new Thread(new DownloadThread()).start();
	}

	/**
	 * Does not wait: the running thread sees PAUSE only after writing its current chunk, so one
	 * more progress message can still arrive.
	 */
	public void pause() {
		downloadState = State.PAUSE;
	}

	class DownloadThread implements Runnable {
		/**
		 * Failed attempts since the last written chunk, shared by run and download.
		 */
		private int count;

		@Override
		public void run() {
			// A zero total size marks an entity not yet stored, so it is inserted once here; later
			// runs with a known size go straight to downloading.
			if (mDownloadEntity.getTotalSize() == 0l) {
				long totalSize = getRemoteFileSize();
				Log.i(TAG, "totalSize:" + totalSize);
				// A size of 0 covers both a failed lookup and a non-200 reply, so the thread stops
				// and resets to INIT, letting download() start again.
				if (totalSize == 0l) {
					downloadState = State.INIT;
					return;
				}
				mDownloadEntity.setTotalSize(totalSize);
				mDownloadEntity.setLanguage(Tool.isChinese(mContext) ? AppConstants.LanguageType.CN
						: AppConstants.LanguageType.BO);
				long result = downloadDao.insertEntity(mDownloadEntity);
				Log.d(TAG, "inset row id:" + result);
			}
			int response;
			// download() returns 0 for a 200 or 206 reply, even when paused mid-file, and -1
			// otherwise; twenty timeouts in a row end the loop with count at 20, and the 200 ms
			// sleep spaces the retries.
			do {
				response = download();
				if (response == -1) {
					count++;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} while (response != 0 && count < MAXCOUNT);
			// After the retries run out the state becomes PAUSE so a caller can resume; a state
			// already set to PAUSE or FINISHED is left alone.
			if (response != 0 && downloadState == State.DOWNLOADING) {
				downloadState = State.PAUSE;
			}

		}

		private int download() {
			HttpURLConnection httpURLConnection = null;
			RandomAccessFile outputStream = null;
			InputStream inputStream = null;
			try {
				// totalSize starts at the bytes already saved and tempCurrentSize holds the full
				// length, so a 20000-byte file with 5000 bytes saved asks for "bytes=5000-20000".
				long totalSize = mDownloadEntity.getCurrentSize();
				long tempCurrentSize = mDownloadEntity.getTotalSize();
				URL url = new URL(mDownloadEntity.getLink());
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setReadTimeout(1000 * 10);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("RANGE", "bytes="
						+ totalSize + "-" + tempCurrentSize);
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				httpURLConnection.connect();
				if (httpURLConnection.getResponseCode() == 200
						|| httpURLConnection.getResponseCode() == 206) {
					// A plain 200 means the server ignored the range and sends the whole file, so
					// counting restarts at 0 and writing starts again at the beginning.
					if (httpURLConnection.getResponseCode() == 200) {
						totalSize = 0;
						mDownloadEntity.setCurrentSize(0);
					}
					File file = new File(mDownloadEntity.getFilePath());
					File parentFile = file.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					// Mode "rwd" writes each chunk's content straight to storage, and seeking to
					// the saved size puts new bytes right after those kept from an earlier run.
					outputStream = new RandomAccessFile(file, "rwd");
					outputStream.seek(mDownloadEntity.getCurrentSize());
					byte[] data = new byte[1024 * 20];

					int temp;
					inputStream = httpURLConnection.getInputStream();
					String[] selectArgs = { mDownloadEntity.getLink() };
					ContentValues values = new ContentValues();
					// Each chunk of up to 20 KB updates the entity and the current_size column of
					// the row matched by link, and sends a what=1 message carrying the entity.
					while ((temp = inputStream.read(data, 0, data.length)) != -1) {
						outputStream.write(data, 0, temp);
						totalSize += temp;
						mDownloadEntity.setCurrentSize(totalSize);
						values.put("current_size", totalSize);
						downloadDao.updateEntities(values, "link = ?",
								selectArgs);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = mDownloadEntity;
						msg.sendToTarget();
						if (downloadState == State.PAUSE) {
							Log.i(TAG, "暂停下载");
							downloadState = State.PAUSE;
							break;
						}
						count = 0;
					}
					// temp is -1 only when the stream reached its end; a break for pause leaves
					// the state at PAUSE. Either way the what=2 message with mStartId is sent and
					// 0 ends the retry loop.
					if (temp == -1) {
						downloadState = State.FINISHED;
					}
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.arg1 = mStartId;
					msg.sendToTarget();
					return 0;
				}

			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
					if (httpURLConnection != null)
						httpURLConnection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached for any response code other than 200 or 206, which counts as a failure just
			// like an IOException.
			return -1;
		}

		/**
		 * Returns the Content-Length of a full GET, or 0 on an exception or a non-200 code;
		 * getContentLength gives -1 when the header is absent, and that is returned as is.
		 */
		private long getRemoteFileSize() {
			HttpURLConnection httpURLConnection = null;
			long size = 0;
			try {
				URL url = new URL(mDownloadEntity.getLink());
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(10 * 1000);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.connect();

				int reponse_code = httpURLConnection.getResponseCode();
				Log.d(TAG, "reponse_code:" + reponse_code);
				if (reponse_code == 200) {
					size = httpURLConnection.getContentLength();

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpURLConnection != null)
					httpURLConnection.disconnect();

			}
			return size;
		}
	}

	public static String getFileNameFromUrl(String url) {
		int index = url.lastIndexOf("/");
		String name = url.substring(index);
		return name;
	}

	public enum State {
		INIT, PAUSE, DOWNLOADING, FINISHED
	}

	/**
	 * Deletes only the local file; the database row and the state stay as they are.
	 */
	public void removeDownloadFile() {
		File file = new File(mDownloadEntity.getFilePath());
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Sets the id sent in arg1 of the what=2 message.
	 */
	public void setStartId(int startId) {
		this.mStartId = startId;

	}

}
