/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud), which no package registry serves:
 * the text-to-speech engine. It is a plain renderer with no voice: it keeps the parameters it is
 * given, and "speaks" a text by reporting begin, then completion after a time that grows with the
 * text's length (paused time not counted). Callbacks arrive on the main thread, as the SDK's do.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    /** Milliseconds of "speech" per character of text. */
    private static final long MS_PER_CHAR = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private SynthesizerListener listener;
    private long remaining;
    private long resumedAt;
    private boolean speaking;
    private boolean paused;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            speaking = false;
            SynthesizerListener l = listener;
            if (l != null) {
                l.onCompleted(null);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** "params" with a null value clears every parameter set so far. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Returns 0 when the run starts; an empty text is refused with a non-zero code. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        if (text == null || text.isEmpty()) {
            return 20009;
        }
        main.removeCallbacks(complete);
        this.listener = listener;
        speaking = true;
        paused = false;
        remaining = text.length() * MS_PER_CHAR;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                resumedAt = SystemClock.uptimeMillis();
                main.postDelayed(complete, remaining);
            }
        });
        return 0;
    }

    public void pauseSpeaking() {
        if (!speaking || paused) {
            return;
        }
        paused = true;
        main.removeCallbacks(complete);
        remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - resumedAt));
        listener.onSpeakPaused();
    }

    public void resumeSpeaking() {
        if (!speaking || !paused) {
            return;
        }
        paused = false;
        resumedAt = SystemClock.uptimeMillis();
        listener.onSpeakResumed();
        main.postDelayed(complete, remaining);
    }

    /** Ends the run at once; no completion is reported for it. */
    public void stopSpeaking() {
        main.removeCallbacks(complete);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        listener = null;
        return true;
    }
}
