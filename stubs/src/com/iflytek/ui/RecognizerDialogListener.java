/*
 * Stand-in for the old iFlytek speech SDK (com.iflytek.speech / com.iflytek.ui), which no registry
 * serves: receives the phrases of a recognition and its end.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEnd(SpeechError error);
}
