/*
 * Stand-in for the old iFlytek speech SDK (com.iflytek.speech / com.iflytek.ui), which no registry
 * serves. The real dialog records from the microphone and sends the sound to iFlytek's recogniser;
 * neither is available here, so when shown it hears nothing: it reports onEnd with a "no speech"
 * error to the listener and shows that message with a button that closes it.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.SpeechError;

public class RecognizerDialog extends Dialog {

    static final String NO_SPEECH = "No speech was heard.";

    private RecognizerDialogListener listener;
    private TextView message;

    public RecognizerDialog(Context context, String params) {
        super(context);
    }

    /** There is no recogniser behind this stand-in, so the engine choice has nothing to set. */
    public void setEngine(String engine, String params, String grammar) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** This stand-in has no "more" menu to show or hide. */
    public void showMoreButton(boolean show) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Voice input");
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(getContext());
        root.addView(message);
        Button close = new Button(getContext());
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        message.setText(NO_SPEECH);
        if (listener != null) {
            listener.onEnd(new SpeechError(NO_SPEECH));
        }
    }
}
