/*
 * Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: one dictation
 * result, as the JSON text the engine reports.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
