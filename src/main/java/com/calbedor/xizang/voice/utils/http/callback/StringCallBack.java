/*
 * Callback for String responses whose default onError only logs the message at debug level.
 */
package com.calbedor.xizang.voice.utils.http.callback;

import android.util.Log;

public abstract class StringCallBack extends CallBack<String> {

    @Override
    public void onError(String error) {
        Log.d("StringCallBack", "onError: " + error);
    }
}
