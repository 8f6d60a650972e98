/*
 * Shows a confirmation dialog built from an inflated layout that holds a message text and yes/no
 * buttons, wrapped in a CommonDialog. Both buttons share one internal click handler, which
 * forwards each click to the positive or negative listener. Listeners are looked up at click time,
 * so they can be set or replaced after construction.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

public class VAlertDialog {

    private Button yes;
    private Button no;
    private TextView msg;
    private CommonDialog dialog;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public VAlertDialog(Context context) {
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_layout, null);
        yes = v.findViewById(R.id.alert_btn_yes);
        no = v.findViewById(R.id.alert_btn_no);
        msg = v.findViewById(R.id.alert_meg_text);
        // The onClickListener field initializer runs before the constructor body, so the handler
        // is already non-null when it is attached here.
        yes.setOnClickListener(onClickListener);
        no.setOnClickListener(onClickListener);
        dialog = new CommonDialog(context, v);
    }

    public void show() {
        dialog.show();
    }

    public void setMessage(String text) {
        msg.setText(text);
    }

    public void setMessage(int resId) {
        msg.setText(resId);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public CommonDialog getDialog() {
        return dialog;
    }

    public void setPositiveListener(OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(OnClickListener listener) {
        negativeListener = listener;
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity. A click on a button with no listener set does
            // nothing, and the handler itself never dismisses the dialog.
            if (v == yes && positiveListener != null) {
                positiveListener.onClick(v);
            } else if (v == no && negativeListener != null) {
                negativeListener.onClick(v);
            }
        }
    };
}
