/*
 * Callback for requests that yield a File: supplies an onError that only logs, and adds onProgress
 * with byte counts and a done flag.
 */
package com.calbedor.xizang.voice.utils.http.callback;

import android.util.Log;

import java.io.File;

public abstract class ProgressCallBack extends CallBack<File> {

    @Override
    public void onError(String error) {
        Log.d("StringCallBack", "onError: " + error);
    }

    public abstract void onProgress(long currentBytes, long totalBytes, boolean done);

}
