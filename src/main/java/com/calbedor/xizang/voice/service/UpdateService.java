/*
 * Checks a remote JSON file for a newer app version and, if one is found, walks the user through
 * downloading and installing the APK. startAction records the caller's context and a
 * manual/automatic flag in static fields and starts the service. onHandleIntent fetches the
 * version data, and a Handler drives two steps: message 1 shows the update dialog, message 2
 * downloads the file behind a progress dialog. The downloaded APK goes to the system installer
 * only when hasSameSignature finds that its package name and signing certificates match the
 * installed app.
 */
package com.calbedor.xizang.voice.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.WindowManager;

import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.utils.TRSToastUtil;
import com.calbedor.xizang.voice.utils.http.HttpUtil;
import com.calbedor.xizang.voice.utils.http.callback.ProgressCallBack;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;
import com.calbedor.xizang.voice.view.ProgressDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateService extends Service {

    private static final String ACTION_UPDATE = "com.calbedor.xizang.voice.service.action.ACTION_UPDATE";

    private static int where = 1; //0手动更新|1自动更新
    /**
     * Context used to build both dialogs; it comes from the latest startAction call and is held
     * statically.
     */
    private static Context activity;
    /**
     * Created in initNotification before the download starts, then read by the progress and
     * response callbacks.
     */
    private android.app.ProgressDialog progressDialog;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The context passed here must be able to host dialogs, since it later builds both of them; w
     * follows the codes noted on where.
     */
    public static void startAction(Context context, int w) {
        activity = context;
        where = w;
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction(ACTION_UPDATE);
        context.startService(intent);
    }


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // msg.obj is the whole version JSON from onHandleIntent; optString turns missing keys
            // into empty strings.
            if (what == 1) {
                ProgressDialog.dismiss();
                JSONObject object = (JSONObject) msg.obj;
                String verName = object.optString("verName");
                String content = object.optString("changelog");
                String dialogMessage = "发现新版本\n\n版本号:\t\t" + verName + "\n\n更新内容:\t\t" + content;
                final String url = object.optString("install_url");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("更新提示");
                builder.setMessage(dialogMessage);
                builder.setNegativeButton("取消", null);
                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setCancelable(false);
                builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // An empty install_url just closes the dialog without downloading.
                        if (!TextUtils.isEmpty(url)) {
                            Message msg = handler.obtainMessage(2);
                            msg.obj = url;
                            handler.sendMessage(msg);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            } else if (what == 2) {
                initNotification();
                HttpUtil.getInstance().downloadFile((String) msg.obj, new ProgressCallBack() {
                    @Override
                    public void onProgress(long currentBytes, long totalBytes, boolean isDone) {
                        // Scales bytes to the dialog's 0..100 range; multiplying before dividing
                        // keeps integer precision, e.g. 512 of 2048 bytes gives 51200/2048 = 25.
                        int progress = (int) ((currentBytes*100)/totalBytes);
                        updateProgress(progress);
                    }

                    @Override
                    public void onResponse(File file) {
                        progressDialog.cancel();
                        // A failed download, or a file that fails the signature check, is deleted
                        // and no install is offered.
                        if (file == null || !hasSameSignature(file)) {
                            if (file != null)
                                file.delete();
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // ACTION_VIEW with the APK MIME type hands the file to the system package
                        // installer; NEW_TASK is required because a service is not an activity.
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                });
            }
        }
    };

    /**
     * 采用ProgressDialog来显示信息
     */
    private void initNotification() {
        // Shows a modal horizontal progress dialog ranging 0 to 100 on the statically held
        // context.
        progressDialog = new android.app.ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.incrementProgressBy(1);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void updateProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    /**
     * Returns true only if the archive parses, declares this app's package name, and has the same
     * set of signing certificates as the installed app; comparing sets ignores order and
     * duplicates. Any failure, including a parse error, yields false.
     */
    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 处理请求
     *
     * @param intent
     */
    private void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE.equals(action)) {
                String url = "http://www.app-update.example/xydmh/gybz/gxdz/index.json";
                HttpUtil.getInstance().loadData(url, new StringCallBack() {

                    @Override
                    public void onResponse(String response) {
                        ProgressDialog.dismiss();
                        try {
                            JSONObject versionData = new JSONObject(response);
                            PackageManager pm = getPackageManager();
                            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
                            // optInt yields 0 when "version" is absent or not numeric, which never
                            // exceeds a positive installed versionCode, so no dialog appears.
                            // Example: remote 12 against installed 11 posts message 1.
                            int newVersionCode = versionData.optInt("version");
                            int vCode = packageInfo.versionCode;
                            if (newVersionCode > vCode) {
                                // The dialog is built in handler instead of inside this network
                                // callback, so it is created on the handler's thread.
                                Message msg = handler.obtainMessage(1);
                                msg.obj = versionData;
                                handler.sendMessage(msg);
                            } else {
                                // Automatic checks stay silent when up to date; only a manual
                                // check shows the no-newer-version toast.
                                if (where == 0)
                                    TRSToastUtil.getInstance().showToast(getString(R.string.no_version));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
