/*
 * Android service that exposes a HandleAidl binder so clients can register callbacks and start,
 * stop or delete downloads, each identified by its file URL. Binder calls are passed to private
 * helpers that look up the DownloadInfo in DownloadDB and hand it to the DownloadTask singleton.
 * Downloaded files go into a "download" directory under external storage and are named after the
 * URL's last path segment. The NetDialog is registered in onCreate and unregistered in onDestroy,
 * and its negative callback stops every download.
 */
package com.calbedor.xizang.voice.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.calbedor.xizang.voice.CallBackAidl;
import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.HandleAidl;
import com.calbedor.xizang.voice.utils.NetDialog;
import com.calbedor.xizang.voice.utils.NotificationUtil;

import java.io.File;

public class DownloadService extends Service {

    /**
     * Resolved once when the class loads, so DIR stays fixed for the life of the process.
     */
    private static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();
    private static final String DIR = SD_PATH + File.separator + "download";
    private NetDialog netDialog = new NetDialog();
    private RemoteCallbackList<CallBackAidl> callbackList = new RemoteCallbackList<>();

    private HandleAidl.Stub binder = new HandleAidl.Stub() {
        @Override
        public void registerCallback(CallBackAidl cb) throws RemoteException {
            // Null callbacks are ignored rather than passed to the RemoteCallbackList.
            if (cb != null) {
                callbackList.register(cb);
            }
        }

        @Override
        public void unregisterCallback(CallBackAidl cb) throws RemoteException {
            if (cb != null) {
                callbackList.unregister(cb);
            }
        }

        @Override
        public void start(String fileUrl,String image, String title, String data, int type) throws RemoteException {
            startDownload(fileUrl,image,title,data,type);
        }

        @Override
        public void stop(String fileUrl) throws RemoteException {
            stopDownload(fileUrl);
        }

        @Override
        public void delete(String fileUrl) throws RemoteException {
            deleteDownload(fileUrl);
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        netDialog.registerReceiver(this);
        netDialog.setCallBack(new NetDialog.CallBack() {
            @Override
            public void onPositiveCallback() {

            }

            @Override
            public void onNegativeCallback() {
                // 用户拒绝，则取消所有下载
                DownloadTask.getInstance().stopAll();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 系统杀死service进程后重启，并重新投递最后的Intent
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every registered client callback before the service goes away.
        callbackList.kill();
        netDialog.unregisterReceiver(this);
    }

    private void startDownload(String fileUrl,String image, String title, String data, int type) {
        try {
            // Reusing a stored record keeps its saved size values instead of resetting them, so a
            // known URL is handed over as stored and the other arguments are ignored.
            DownloadInfo downloadInfo = DownloadDB.getInstance().getDownLoadInfo(fileUrl);
            if (downloadInfo == null) {
                downloadInfo = new DownloadInfo();
                downloadInfo.setTotalSize(0);
                downloadInfo.setData(data);
                downloadInfo.setType(type);
                downloadInfo.setImage(image);
                downloadInfo.setCurrentSize(0);
                downloadInfo.setFileUrl(fileUrl);
                downloadInfo.setTitle(title);
                downloadInfo.setFileName(getFileName(fileUrl));
                // If getFile fails and returns null, getPath throws here, the catch below logs it,
                // and no download or notification is started.
                downloadInfo.setFilePath(getFile(fileUrl).getPath());
            }
            DownloadTask.getInstance().startDownload(downloadInfo);
            NotificationUtil.getInstance().showDownloadNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopDownload(String fileUrl) {
        try {
            DownloadInfo downloadInfo = DownloadDB.getInstance().getDownLoadInfo(fileUrl);
            // A URL with no stored record is silently ignored.
            if (downloadInfo != null) {
                DownloadTask.getInstance().stopDownload(downloadInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteDownload(String fileUrl) {
        try {
            // An active download is stopped first, so the task is no longer running when its
            // database record is removed.
            if (DownloadTask.getInstance().isDownloading(fileUrl)) {
                stopDownload(fileUrl);
            }
            DownloadDB.getInstance().deleteDownload(fileUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the target path, creating the directory and an empty file if missing; an existing
     * file is kept as is, and null is returned if any step throws.
     */
    public static File getFile(String fileUrl) {
        File file = null;
        try {
            File dir = new File(DIR);
            if(!dir.exists()){
                dir.mkdirs();
            }
            file = new File(DIR + File.separator + getFileName(fileUrl));
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Keeps the text after the last slash, e.g. "a/b/c.mp3" gives "c.mp3". Since split drops
     * trailing empty pieces, "a/b/" gives "b", and a URL with no slash is returned whole.
     */
    public static String getFileName(String fileUrl){
        String[] fs = fileUrl.split("/");
        return fs[fs.length-1];
    }
}
