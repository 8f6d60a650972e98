/*
 * Shows the stored downloads for one category (or for all categories when the default category is
 * passed) in the current language, and keeps each visible row's progress in step with a download
 * service. onCreate reads the category from the launching intent and loads rows through
 * DownloadDao. The list adapter is built only once the service binding connects, because it needs
 * the service. Progress arrives as local broadcasts: the receiver filters them by category and
 * posts them to the handler, which copies the new size into the entity with the same link and
 * redraws that row. The service is bound in onStart and unbound in onStop, and the receiver is
 * registered in onResume and unregistered in onPause, so each pair must stay matched.
 */
package com.calbedor.components.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.R;

import java.io.File;
import java.util.List;

public class DownloadActivity extends TRSBaseActivity {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Category filter taken from the intent extra. DEFAULT_CATEGORY (0) means no filter, both for
	 * the database query and for incoming broadcasts.
	 */
	private int category;
	private ListView listView;
	private ImageView returnView;
	private ImageView removeView;
	private ImageView noItemView;
	/**
	 * The same list object is passed to the adapter, and the handler and the remove listener index
	 * into it by row position.
	 */
	private List<DownloadEntity> downloadEntities;
	/**
	 * Null until onServiceConnected runs.
	 */
	private DownloadService downloadService;
	private DownloadServiceConnection serviceConnection;
	private DownloadUpdateReceiver downloadUpdateReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Created only in onServiceConnected, so a non-null adapter also means downloadService has
	 * been set.
	 */
	private DownloadListAdapter adapter;
	private DownloadDao downloadDao;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {

		super.onCreate(_savedInstanceState);
		setContentView(R.layout.download);

		category = getIntent().getIntExtra("download_type",
				DownloadEntity.DEFAULT_CATEGORY);

		serviceConnection = new DownloadServiceConnection();
		downloadUpdateReceiver = new DownloadUpdateReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		listView = (ListView) this.findViewById(R.id.download_list);
		returnView = (ImageView) this.findViewById(R.id.tv_back_btn);
		returnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				finish();
			}
		});
		removeView = (ImageView) this.findViewById(R.id.download_delete);
		removeView.setOnClickListener(new RemoveOnClickListener());

		noItemView = (ImageView) this
				.findViewById(R.id.download_without_item_iv);

		downloadDao = new DownloadDao(this);

		// Must run after downloadDao is created. downloadEntities is never null afterwards,
		// because getEntities always returns a list.
		getData();
		// With no rows, the visibility set in the layout is left unchanged.
		if(downloadEntities.size()!=0){	
		listView.setVisibility(View.VISIBLE);
		noItemView.setVisibility(View.GONE);
		}
		initBottomView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadDao != null) {
			downloadDao.close();
			downloadDao = null;
		}
	}

	/**
	 * Fills the storage bar from the external storage directory. Used space is taken as total
	 * minus usable.
	 */
	private void initBottomView() {
		TextView freeTextView = (TextView) findViewById(R.id.available_size_tv);
		TextView usedTextView = (TextView) findViewById(R.id.used_size_tv);
		ProgressBar memoryBar = (ProgressBar) findViewById(R.id.phone_memory_pb);
		File sdcardFile = Environment.getExternalStorageDirectory();
		long totalSpace = sdcardFile.getTotalSpace();
		long usableSpace = sdcardFile.getUsableSpace();
		long usedSpace = totalSpace - usableSpace;
		String usableSpaceStr = Tool.byteFormat(usableSpace);
		String usedSpaceStr = Tool.byteFormat(usedSpace);
		freeTextView.setText(usableSpaceStr);
		usedTextView.setText(usedSpaceStr);
		// Percentage of storage in use. For example, a total of 64 GB with 16 GB usable gives 48
		// GB used and a progress of 75. A total of 0 makes the double division NaN, which casts to
		// 0.
		int progress = (int) ((100.0 * usedSpace) / totalSpace);
		memoryBar.setProgress(progress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE starts the service if needed. The adapter is created in the connection
		// callback, not here.
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 注册从服务端获取下载信息的广播
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				DownloadUpdateReceiver.UPDATE_BROADCAST_ACTION);
		localBroadcastManager.registerReceiver(downloadUpdateReceiver,
				intentFilter);
	}

	/**
	 * 生命周期绑定
	 */

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume, so no progress updates are handled while the
		// activity is paused.
		localBroadcastManager.unregisterReceiver(downloadUpdateReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must mirror the bindService call in onStart.
		this.unbindService(serviceConnection);
	}

	/**
	 * 获取下载列表
	 */
	private void getData() {
		String where;
		String[] whereArgs;
		String lang = Tool.getLanguage(this);
		// Language is always filtered, and category is added only when a specific one was
		// requested. For example, category 2 gives "category = ? AND language = ?" with the args
		// {"2", lang}.
		if (category != DownloadEntity.DEFAULT_CATEGORY) {
			where = DownloadDao.DOWNLOAD_CATEGORY + " = ? AND "
					+ DownloadDao.DOWNLOAD_LANGUAGE + " = ?";
			whereArgs = new String[] { String.valueOf(category), lang };
		} else {
			where = DownloadDao.DOWNLOAD_LANGUAGE + " = ?";
			whereArgs = new String[] { lang };
		}
		downloadEntities = downloadDao.getEntities(where, whereArgs);
	}

	/**
	 * 更新完成后的进度条及下载状态
	 * 
	 * @param _position
	 *            更新控件在列表中的位置
	 */
	private void updateView(final int _position) {
		// Only rows currently on screen have views. ListView children are counted from the first
		// visible row, so position 7 with first visible position 5 is child 2.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		DownloadEntity item = downloadEntities.get(_position);
		if ((_position >= start) && (_position <= end)) {
			int i = _position - start;
			View v = listView.getChildAt(i);
			ProgressBar pb = (ProgressBar) v.findViewById(R.id.loading_pb);
			TextView downloadSizeView = (TextView) v
					.findViewById(R.id.download_size_tv);
			// Equal sizes count as finished, and this includes a row whose current and total sizes
			// are both 0. A finished row hides the progress bar and the download controls and
			// shows the play button.
			if (item.getCurrentSize() == item.getTotalSize()) {
				pb.setVisibility(View.GONE);
				downloadSizeView
						.setText(Tool.byteFormat(item.getTotalSize()));
				ImageView playBtn = (ImageView) v
						.findViewById(R.id.start_play_btn);
				playBtn.setVisibility(View.VISIBLE);
				ImageView startBtn = (ImageView) v
						.findViewById(R.id.start_download_btn);
				startBtn.setVisibility(View.GONE);
				ImageView pauseBtn = (ImageView) v
						.findViewById(R.id.pause_download_btn);
				pauseBtn.setVisibility(View.GONE);
			} else {
				String size = Tool.byteFormat(item.getCurrentSize()) + "/"
						+ Tool.byteFormat(item.getTotalSize());
				downloadSizeView.setText(size);
				if (item.getTotalSize() != 0) {
					// 100 * currentSize is computed as a long before dividing, so 300 of 1200
					// bytes gives 25. The check for a total of 0 avoids dividing by zero.
					pb.setProgress((int) (100 * (item.getCurrentSize()) / item
							.getTotalSize()));
				}
			}
		}
	}

	/**
	 * 消息处理器
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The what value 1 must match the one set in DownloadUpdateReceiver.onReceive. Rows
			// are matched by link, only the first match is updated, and only currentSize is copied
			// from the broadcast entity.
			int updateId = 1;
			if (msg.what == updateId) {
				DownloadEntity downloadInfo = (DownloadEntity) msg.obj;
				for (int i = 0; i < downloadEntities.size(); i++) {
					DownloadEntity entity = downloadEntities.get(i);
					if (entity.getLink().equals(downloadInfo.getLink())) {
						entity.setCurrentSize(downloadInfo.getCurrentSize());
						updateView(i);
						break;
					}
				}
			}
		};
	};

	/**
	 * 删除列表，并更新
	 * 
	 */
	class RemoveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View _v) {
			// A non-null adapter guarantees that downloadService is set before it is used below.
			if (adapter == null) {
				return;
			}
			boolean[] selected = adapter.getSelected();
			String whereItem = DownloadDao.DOWNLOAD_URL + " = ? ";
			String[] whereItemsArgs = { "" };
			// Walks from the end, so removing an entry does not shift the indexes of selected
			// entries still to be visited. Each selected index is used directly as a position in
			// downloadEntities.
			for (int i = selected.length - 1; i >= 0; i--) {
				if (selected[i]) {
					DownloadEntity item = downloadEntities.get(i);
					String url = item.getLink();
					// The one-element args array is reused, with its slot overwritten for each
					// selected link. Each item is removed from the database, then from the
					// service's downloaders, then from the in-memory list.
					whereItemsArgs[0] = url;
					downloadDao.deleteEntities(whereItem, whereItemsArgs);
					downloadService.deleteDownloader(url);
					downloadEntities.remove(i);
				}
			}
			adapter.resetSelected();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 绑定下载服务
	 * 
	 */
	class DownloadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName _name, IBinder _service) {
			// The cast only succeeds for the binder returned by DownloadService.
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) _service;
			downloadService = binder.getDownloadService();
			Log.i(TAG, "onServiceConnected");
			// Built here because the adapter needs the service. getData has already filled
			// downloadEntities in onCreate.
			adapter = new DownloadListAdapter(
					DownloadActivity.this, downloadEntities, downloadService);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName _name) {
		}

	}

	/**
	 * 获取下载任务广播
	 * 
	 */
	public class DownloadUpdateReceiver extends BroadcastReceiver {

		/**
		 * Action the receiver is registered for in onResume. Senders must use the same string.
		 */
		public static final String UPDATE_BROADCAST_ACTION = "com.wy.download.download";

		@Override
		public void onReceive(Context context, Intent _intent) {
			// The entity arrives as a Serializable extra under the key downloadEntity.
			DownloadEntity downloadInfo = (DownloadEntity) _intent
					.getSerializableExtra("downloadEntity");
			// With the default category every update passes. Otherwise only updates for the shown
			// category are forwarded to the handler, which does the list work on its own thread.
			if (category == DownloadEntity.DEFAULT_CATEGORY
					|| category == downloadInfo.getCategory()) {
				Message msg = handler.obtainMessage();
				int updateId = 1;
				msg.what = updateId;
				msg.obj = downloadInfo;
				msg.sendToTarget();
			}
		}
	}

}
