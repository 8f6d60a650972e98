/*
 * Stand-in for the Baidu social share SDK (com.baidu.cloudsdk), which no registry serves. Instead of
 * Baidu's share panel it hands the content to the platform's share chooser (ACTION_SEND) and reports
 * to the listener what it handed on, or the error if no activity could take it.
 */
package com.baidu.cloudsdk.social.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The anchor view and style are ignored, and onComplete fires once the chooser starts, so onCancel
 * is never called even if the user backs out, unlike Baidu's panel, which reports a cancel.
 */
public class SocialShare {

    public enum UIWidgetStyle {
        DEFAULT
    }

    private final Context context;
    private final String clientId;

    private SocialShare(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    public static SocialShare getInstance(Context context, String clientId) {
        return new SocialShare(context, clientId);
    }

    public void show(View anchor, final ShareContent content, UIWidgetStyle style, final IBaiduListener listener) {
        StringBuilder text = new StringBuilder();
        if (content.content != null) {
            text.append(content.content);
        }
        if (content.url != null) {
            text.append(' ').append(content.url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, content.title);
        send.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        if (content.image != null) {
            send.putExtra(Intent.EXTRA_STREAM, content.image);
            send.setType("image/*");
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, content.title);
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            listener.onError(new BaiduException(e.getMessage()));
            return;
        }
        final JSONObject shared = new JSONObject();
        try {
            shared.put("client_id", clientId);
            shared.put("title", content.title);
            shared.put("content", content.content);
            shared.put("url", content.url);
            shared.put("image", content.image == null ? null : content.image.toString());
            if (content.needLocation && content.location != null) {
                shared.put("latitude", content.location.getLatitude());
                shared.put("longitude", content.location.getLongitude());
            }
        } catch (JSONException e) {
            listener.onError(new BaiduException(e.getMessage()));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(shared);
            }
        });
    }
}
