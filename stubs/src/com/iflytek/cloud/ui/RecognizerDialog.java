/*
 * Stand-in for the iFlytek MSC SDK (com.iflytek.cloud.ui), which no registry serves: the
 * dictation dialog. It has no speech engine behind it, so once shown it reports that no speech
 * was heard. Its title and link views carry the tags "title" and "textlink".
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends Dialog {
    /** The engine's code for "no speech was heard". */
    public static final int ERROR_NO_SPEECH = 10118;

    private RecognizerDialogListener listener;
    private TextView title;
    private TextView link;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        if (initListener != null) {
            initListener.onInit(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        title = new TextView(getContext());
        title.setTag("title");
        title.setTextSize(18);
        link = new TextView(getContext());
        link.setTag("textlink");
        content.addView(title);
        content.addView(link);
        setContentView(content);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        title.post(new Runnable() {
            @Override
            public void run() {
                SpeechError error = new SpeechError(ERROR_NO_SPEECH, "No speech was heard");
                title.setText(error.getPlainDescription(false));
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }
}
