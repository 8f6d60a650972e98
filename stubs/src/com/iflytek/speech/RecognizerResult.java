/*
 * Stand-in for the old iFlytek speech SDK (com.iflytek.speech / com.iflytek.ui), which no registry
 * serves: one recognised phrase and its score (0-100).
 */
package com.iflytek.speech;

public class RecognizerResult {

    public String text;
    public int confidence;
}
