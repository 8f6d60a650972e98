/*
 * CancelableDialog variant whose needShow always returns false, so show() never displays it and
 * calls the OK listener directly instead.
 */
package com.calbedor.xizang.voice.notifydialog;

import android.content.Context;
import android.view.View;

public class MobileNetworkNotifyDialog extends CancelableDialog{

    public MobileNetworkNotifyDialog(Context context, String message, View.OnClickListener onOKListener, View.OnClickListener onCancelListener){
        super(context, message, onOKListener, onCancelListener);
    }

    @Override
    public boolean needShow() {
        return false;
    }
}
