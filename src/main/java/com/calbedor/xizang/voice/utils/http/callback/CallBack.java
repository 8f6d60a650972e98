/*
 * Base for HTTP result callbacks: an optional onStart hook plus required response and error
 * handlers.
 */
package com.calbedor.xizang.voice.utils.http.callback;

public abstract class CallBack<T> {

    public void onStart() {

    }

    public abstract void onResponse(T response);

    public abstract void onError(String error);

}
