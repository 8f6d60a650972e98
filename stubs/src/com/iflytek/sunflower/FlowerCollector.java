/*
 * Stand-in for the iFlytek usage statistics library (com.iflytek.sunflower), which no registry
 * serves. Nothing is collected here; events are only written to the log.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "event " + eventId);
    }
}
