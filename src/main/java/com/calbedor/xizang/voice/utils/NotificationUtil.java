/*
 * Posts download notifications through the system NotificationManager: a persistent entry that
 * opens DownloadActivity, a way to cancel it, and a separate completion entry carrying a download
 * title. init must run once before getInstance returns anything but null; the Context it receives
 * is kept for building intents and notifications.
 */
package com.calbedor.xizang.voice.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.calbedor.xizang.voice.ui.activity.DownloadActivity;

public class NotificationUtil {
    private Context context;
    private static NotificationUtil instance;
    private NotificationManager notifyManager;

    public static void init(Context context){
        instance = new NotificationUtil(context);
    }

    public static NotificationUtil getInstance(){
        return instance;
    }

    private NotificationUtil(Context context){
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    public void showDownloadNotification() {

        // Id 1000 is shared with cancelDownloadNotification; calling this again replaces the
        // existing entry instead of adding a second one.
        final int NOTIFY_ID = 1000;

        Intent notificationIntent = new Intent(context, DownloadActivity.class);
        // SINGLE_TOP makes a tap reuse DownloadActivity when it is already on top instead of
        // stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        String contextTitle = "西藏之声下载管理";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Ongoing keeps the entry from being swiped away; AutoCancel still removes it when it is
        // tapped.
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(intent)
                .setContentTitle(contextTitle);

        notifyManager.notify(
                // Sets an ID for the notification, so it can be updated
                NOTIFY_ID,
                builder.build()); // Builds an anonymous Notification object from the builder
    }

    public void cancelDownloadNotification(){
        final int NOTIFY_ID = 1000;
        notifyManager.cancel(NOTIFY_ID);
    }

    public void onDownloadSuccess(String title){
        // Id 1001 differs from the progress id, so completion shows alongside that entry; every
        // success uses the same id, so a later completion replaces an earlier one.
        final int NOTIFY_ID = 1001;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle(title)
                .setContentText("下载完成");

        notifyManager.notify(
                // Sets an ID for the notification, so it can be updated
                NOTIFY_ID,
                builder.build()); // Builds an anonymous Notification object from the builder
    }


}
