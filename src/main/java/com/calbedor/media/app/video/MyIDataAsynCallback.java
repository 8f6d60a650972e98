/*
 * Delivers asynchronous data results to subclasses on the thread of the Handler made in the
 * constructor. onDataLoad posts a non-null result with its changed flag as a message, while a null
 * result or onError posts a network-error message. When handled, messages are dropped once the
 * activity is finishing. Any throwable from onDataReceived is routed to onParseError.
 */
package com.calbedor.media.app.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calbedor.util.log.Log;
import com.calbedor.wcm.callback.IDataAsynCallback;

import java.lang.ref.WeakReference;

public abstract class MyIDataAsynCallback implements IDataAsynCallback {
    private Activity mActivity;
    private static final int MSG_OK = 0;
    private static final int MSG_NETWORK_ERROR = 0x01;
    private MyHandler mHandler;

    public MyIDataAsynCallback(Activity activity) {
        mActivity = activity;
        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // that thread must have one; every abstract callback then runs there.
        mHandler = new MyHandler(this);
    }

    @Override
    public void onDataChanged() {
        //Do nothing .
    }

    @Override
    public void onDataLoad(String result, boolean bIsChanged) {
        Log.i("VideoFragment", "onDataLoad isCached: " + bIsChanged);
        if (result != null) {
            Message msg = mHandler.obtainMessage(MSG_OK);
            // The two-element array carries both values, and handleMessage reads index 0 as a
            // String and index 1 as a Boolean.
            msg.obj = new Object[] { result, bIsChanged };
            msg.sendToTarget();
        } else {
            onError("Return null");
        }
    }

    public abstract void onDataReceived(String result, boolean isChanged)
            throws Throwable;

    public abstract void onNetworkError();

    /**
     * @param t
     *            the error thrown while handling the received data
     */
    public abstract void onParseError(Throwable t);

    private static class MyHandler extends Handler {

        /**
         * A weak reference lets the callback be collected while messages are still queued; those
         * messages are then ignored.
         */
        private WeakReference<MyIDataAsynCallback> mCallback;

        public MyHandler(MyIDataAsynCallback callback) {
            mCallback = new WeakReference<MyIDataAsynCallback>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            MyIDataAsynCallback callback = mCallback.get();
            if (callback != null) {
                // A null activity skips this check, so messages are still delivered.
                if (callback.mActivity != null && callback.mActivity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                case MSG_OK:
                    try {
                        String result = (String) ((Object[]) msg.obj)[0];
                        boolean isChanged = (Boolean) ((Object[]) msg.obj)[1];
                        callback.onDataReceived(result, isChanged);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // This catches cast failures as well as anything onDataReceived throws.
                        callback.onParseError(e);
                    }
                    break;

                case MSG_NETWORK_ERROR:
                    callback.onNetworkError();
                    break;

                default:
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onError(String result) {
        // The error text is not passed on, so subclasses only learn that an error occurred.
        Message msg = mHandler.obtainMessage(MSG_NETWORK_ERROR);
        msg.sendToTarget();
    }
}
