/*
 * Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: the dictation
 * engine object. It keeps the parameters it is given; recognition itself runs in RecognizerDialog.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    /** "params" with a null value clears every parameter; another key with null removes it. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /** Drops a dictation under way; recognition runs in RecognizerDialog, so none is held here. */
    public void cancel() {
    }

    public boolean destroy() {
        params.clear();
        return true;
    }
}
