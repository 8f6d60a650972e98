/*
 * Stand-in for the JPush Android client (cn.jpush.android.api), which no registry here serves:
 * the look of the app's push notifications.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
