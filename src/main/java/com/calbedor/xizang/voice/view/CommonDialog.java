package com.calbedor.xizang.voice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.calbedor.xizang.voice.R;

/**
 * A frameless dialog showing the given view. Shown from a service it uses an overlay window.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, View contentView) {
        super(context, R.style.alert_dialog);
        setContentView(contentView);
        if (!(context instanceof Activity) && getWindow() != null) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }
}
