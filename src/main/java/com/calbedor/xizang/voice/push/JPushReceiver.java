/*
 * Receives push broadcasts from the JPush SDK and, when the user taps a notification, turns the
 * notification's JSON extra into a ListItem and opens a screen for it. Custom messages and
 * arriving notifications are only logged. onReceive picks the branch by action and hands opened
 * notifications to onClickAction, which chooses the target activity from the item's type.
 * Exceptions in either method are printed and dropped, so a bad payload stops there.
 */
package com.calbedor.xizang.voice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.db.DBManagerToBrowse;
import com.calbedor.xizang.voice.entity.ListItem;
import com.calbedor.xizang.voice.ui.activity.AudioActivity;
import com.calbedor.xizang.voice.ui.activity.ContentActivity;
import com.calbedor.xizang.voice.ui.activity.RadioLiveActivity;
import com.calbedor.xizang.voice.ui.activity.TVLiveActivity;
import com.calbedor.xizang.voice.ui.activity.WebViewActivity;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Actions other than the three checked here fall through with no effect.
            if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                Log.d("JPushReceiver", "onReceive: " + message);
            } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
                Bundle bundle = intent.getExtras();
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Log.d("JPushReceiver", "onReceive: " + title + "\n" + alert + "\n" + extra);
            } else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
                Bundle bundle = intent.getExtras();
                String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Log.d("JPushReceiver", "onReceive: " + title + "\n" + alert + "\n" + extra);
                // Only a non-empty extra is parsed; if it is not a JSON object that ListItem's
                // constructor can read, the exception is caught below and nothing opens.
                if (!TextUtils.isEmpty(extra)){
                    JSONObject json = new JSONObject(extra);
                    ListItem item = new ListItem(json);
                    onClickAction(context,item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the item type to a destination: "1" opens WebViewActivity with plain url and title
     * extras, "4" AudioActivity, "7" RadioLiveActivity, "8" TVLiveActivity, and any other value
     * ContentActivity; every type except "1" passes the whole item under "item".
     */
    private void onClickAction(Context context, ListItem item) {
        try {
            Intent intent = new Intent();
            String type = item.getType();
            String url = item.getUrl();
            String title = item.getTitle();
            if (type.equals("1")) {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
            } else {
                // Types 4, 5 and 6 are recorded through DBManagerToBrowse before launching; 7, 8
                // and the rest are not.
                if (type.equals("4") || type.equals("5") || type.equals("6")) {
                    DBManagerToBrowse.add(context, item);
                }
                if (type.equals("4")) {
                    intent.setClass(context, AudioActivity.class);
                    // The audio screen also gets the item through the application object, set
                    // before the activity starts.
                    VtibetApplication.app().setAudioItem(item);
                } else if (type.equals("7")) {
                    intent.setClass(context, RadioLiveActivity.class);
                } else if (type.equals("8")) {
                    intent.setClass(context, TVLiveActivity.class);
                } else {
                    intent.setClass(context, ContentActivity.class);
                }
                intent.putExtra("item", item);
            }
            // A receiver's Context is not an activity, so Android requires NEW_TASK to start an
            // activity from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
