/*
 * Runs downloads in the background with one Downloader per link. At creation the map is filled
 * from stored records of the current language, and each start intent can add to it. A start intent
 * for a known link resumes its Downloader; an unknown link gets a new one saved under a category
 * folder. Either way the service goes foreground with an ongoing notification that opens
 * DownloadActivity. Network changes and a settings broadcast pause everything when on mobile
 * network while the setting forbids it.
 */
package com.calbedor.components.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calbedor.util.Tool;
import com.calbedor.xizang.voice.Config;
import com.calbedor.xizang.voice.ConnectionChangeReceiver;
import com.calbedor.xizang.voice.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载服务类
 */
public class DownloadService extends Service {
    /**
     * Root folder on external storage; getSavePath appends a category folder name to it.
     */
    public final String BASE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/xizang/Download/";
    private final DownloadBinder binder = new DownloadBinder();
    private final String TAG = getClass().getSimpleName();
    /**
     * Keyed by download link. The adapter, start intents and deleteDownloader all look downloads
     * up by this key.
     */
    private Map<String, Downloader> downloaders;
    private DownloadDao downloadDao;

    private ConnectionChangeReceiver.OnNetworkStateChangeListener mOnNetworkStateChangeListener = new ConnectionChangeReceiver.OnNetworkStateChangeListener() {
        @Override
        public void onStateChanged(ConnectionChangeReceiver connectionChangeReceiver) {
            boolean isMobileNetwork = connectionChangeReceiver.getActiveNetworkType() == 0;
            boolean downloadOnMobileNetwork = Config.getDownloadOnMobileNetwork(DownloadService.this);
            if (isMobileNetwork && !downloadOnMobileNetwork) {
                stopAllDownload();
            }

        }
    };

    private BroadcastReceiver mOnMobileNetworkConfigChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to a change in the mobile-network setting: it pauses everything if the
            // setting is off while on mobile network. Turning the setting on restarts nothing.
            if (intent.getAction().equals("com.calbedor.xizang.voice.download_on_mobile_network_config_changed")) {
                boolean isMobileNetwork = ConnectionChangeReceiver.getInstance().getActiveNetworkType() == 0;
                if (!Config.getDownloadOnMobileNetwork(DownloadService.this)) {
                    if (isMobileNetwork) {
                        stopAllDownload();
                    }
                }
            }
        }
    };


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 1 carries a DownloadEntity, which is rebroadcast locally under
            // "com.wy.download.download" for screens that show progress. A message with what 2
            // asks the service to stop for the start id in arg1.
            switch (msg.what) {
                case 1:
                    DownloadEntity downloadEntity = (DownloadEntity) msg.obj;
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DownloadService.this);
                    Intent intent = new Intent("com.wy.download.download");
                    intent.putExtra("downloadEntity", downloadEntity);
                    localBroadcastManager.sendBroadcast(intent);
                    break;
                case 2:
                    // stopSelfResult stops the service only if arg1 is the most recent start id,
                    // so a newer start request keeps it alive. The notification is removed only
                    // when the stop succeeds.
                    boolean result = stopSelfResult(msg.arg1);
                    if (result == true) {
                        stopForeground(true);
                    }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        downloadDao = new DownloadDao(this);
        downloaders = new HashMap<String, Downloader>();

        // Must run after the DAO and the map exist, because it fills the map from stored records.
        initData();
        ConnectionChangeReceiver.getInstance().addOnNetworkStateChangeListener(mOnNetworkStateChangeListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calbedor.xizang.voice.download_on_mobile_network_config_changed");
        registerReceiver(mOnMobileNetworkConfigChangedReceiver, intentFilter);

    }

    /**
     * 初始化时将所有下载过任务读入downloaders容器中
     */
    private void initData() {
        String whereClause = "language = ?";
        String whereArgs[] = new String[]{Tool.getLanguage(this)};
        List<DownloadEntity> list = downloadDao.getEntities(whereClause, whereArgs);
        // Every stored record of the current language gets a Downloader up front, so
        // isDownloading, stopDownload and resuming work for past downloads without a new intent.
        for (DownloadEntity info : list) {
            Downloader downloader = new Downloader(this, info, handler, downloadDao);
            downloaders.put(info.getLink(), downloader);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = null;
        // A null intent, as on a sticky restart, or an intent without the bundle skips all
        // download and notification work.
        if (intent != null) {
            bundle = intent.getBundleExtra("download_bundle");
        }
        if (bundle != null) {
            String downloadUrl = bundle.getString("downloadUrl");
            // A link already in the map resumes its existing Downloader, and the other bundle
            // values are ignored.
            if (downloaders.containsKey(downloadUrl)) {
                startDownload(downloadUrl, startId);
            } else {
                //获得bundle中的DownloadEntity数据及相关数据
                int category = bundle.getInt("category");
                String title = bundle.getString("title");
                String secondTitle = bundle.getString("secondTitle");
                String dir = getSavePath(category);
                String extend = bundle.getString("extend");
                // The file name is taken from the URL and appended to the category folder.
                String localPath = dir + Downloader.getFileNameFromUrl(downloadUrl);
                Downloader downloader = new Downloader(title, secondTitle, downloadUrl, localPath, category, extend, handler, this, startId, downloadDao);
                //根据配置文件的设置检查网络状态和是否允许下载进行相应的操作
                boolean isMobileNetwork = ConnectionChangeReceiver.getInstance().getActiveNetworkType() == 0;
                boolean canDownload = Config.getDownloadOnMobileNetwork(this);
                // On mobile network with the setting off, the Downloader is created and stored but
                // not started, so it can be started later from the list.
                if (!isMobileNetwork || canDownload) {
                    downloader.download();
                }
                downloaders.put(downloadUrl, downloader);
            }
            Intent notificationIntent = new Intent(this, DownloadActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            String contextTitle = getResources().getString(R.string.download_manager);
            Notification notification;

            notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setContentTitle(contextTitle)
                    .setContentIntent(pendingIntent)
                    .getNotification();
            // Called for every start intent that carries a bundle. Reusing id 1 keeps a single
            // notification for all downloads.
            startForeground(1, notification);

        }

        Log.d(TAG, "startId:" + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The url must already be in the map, as onStartCommand checks. The new startId replaces the
     * one the Downloader held.
     */
    public void startDownload(String url, int startId) {
        Downloader downloader = downloaders.get(url);
        downloader.setStartId(startId);
        downloader.download();
        Log.i(TAG, "开始下载" + url);
    }

    public void stopDownload(String url) {
        if (downloaders.get(url) != null) {
            downloaders.get(url).pause();
        }
    }

    /**
     * A link with no Downloader reports false.
     */
    public boolean isDownloading(String url) {
        return downloaders.get(url) != null ? downloaders.get(url).isDownloading() : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionChangeReceiver.getInstance().removeNetworkStateChangeListener(mOnNetworkStateChangeListener);
        unregisterReceiver(mOnMobileNetworkConfigChangedReceiver);
        if (downloadDao != null) {
            downloadDao.close();
            downloadDao = null;
        }
        Log.d(TAG, "downloadService destroy");
    }

    /**
     * Categories 1, 2 and 3 map to the folders Tv, Music and Video. Any other category, such as 4,
     * saves directly under BASE_SAVE_PATH.
     */
    private String getSavePath(int category) {
        StringBuffer sb = new StringBuffer(BASE_SAVE_PATH);
        switch (category) {
            case 1:
                sb.append("Tv");
                break;
            case 2:
                sb.append("Music");
                break;
            case 3:
                sb.append("Video");
                break;
        }
        return sb.toString();
    }

    public class DownloadBinder extends Binder {

        public DownloadService getDownloadService() {
            return DownloadService.this;
        }

    }

    /**
     * The steps run in order: the transfer is paused before its file is removed, and only then is
     * the Downloader dropped from the map. An unknown link is ignored.
     */
    public void deleteDownloader(String url) {
        //1.停止下载
        stopDownload(url);
        //2.删除下载文件
        if (downloaders.get(url) != null) {
            downloaders.get(url).removeDownloadFile();
        }

        //3.移除downloader
        downloaders.remove(url);
    }

    public void stopAllDownload() {
        Set<String> downloaderKeySet = downloaders.keySet();
        for (String downloaderKey : downloaderKeySet) {
            Downloader downloader = downloaders.get(downloaderKey);
            downloader.pause();
        }
    }

    /**
     * Starts every Downloader in the map without the mobile-network check that onStartCommand and
     * the adapter apply.
     */
    public void startAllDownload() {
        Set<String> downloaderKeySet = downloaders.keySet();
        for (String downloaderKey : downloaderKeySet) {
            Downloader downloader = downloaders.get(downloaderKey);
            downloader.download();
        }
    }


}
