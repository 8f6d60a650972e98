/*
 * Watches activity lifecycle callbacks and counts started activities to tell when the app enters
 * the foreground or the background. Each activity start moves the page index and session count
 * forward, resets the per-page sequence and stamps a start time. The first start after none were
 * running reports onForeground with the time spent in the background. Later starts report
 * onPageStarted. The last stop reports onBackground with the time spent in the foreground. Page
 * names are stored under the current page index and read back under the previous one.
 */
package com.calbedor.tasdk.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calbedor.tasdk.entity.OpenStyle;
import com.calbedor.tasdk.tracking.util.Logger;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    private static final String logTag = ForegroundTracker.class.getSimpleName();
    private int pageIndex = 0;
    private int sessionCount = 0;
    /**
     * Per-page counter handed out by nextSequence and reset to 0 on every activity start.
     */
    private int sequence = 0;
    /**
     * Activities between start and stop; the app counts as in the background while this is 0.
     */
    private int startedActivities = 0;
    private long foregroundTime;
    private long backgroundTime;
    private long startTime;
    private ForegroundListener listener;
    private SparseArray<String> pageNames;
    private OpenStyle openStyle;

    public ForegroundTracker(@NonNull ForegroundListener listener, int sessionCount) {
        this.listener = listener;
        this.foregroundTime = System.currentTimeMillis();
        this.backgroundTime = System.currentTimeMillis();
        // Counting continues from the value passed in rather than from 0.
        this.sessionCount = sessionCount;
        this.pageNames = new SparseArray<>();
    }

    public void resetPageIndex() {
        // Sets 1, not 0, so the next activity start makes the page index 2.
        pageIndex = 1;
    }

    public void putPageName(String pageName) {
        // Null or empty names are skipped, keeping any name already stored for this index.
        if (!TextUtils.isEmpty(pageName)) {
            pageNames.put(pageIndex, pageName);
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public int nextSequence() {
        // Post-increment, so the first call after an activity start returns 0, then 1, and so on.
        return sequence++;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getPageName() {
        // Looks up the name stored before the latest activity start advanced the index. It returns
        // an empty string when there is none, for example right after the foreground switch clears
        // the map.
        return pageNames.get(pageIndex - 1, "");
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        pageIndex++;
        sessionCount++;
        sequence = 0;
        startTime = System.currentTimeMillis();
        // Default style; only the first start of a foreground switch replaces it, and only when a
        // listener is set.
        openStyle = OpenStyle.CommonOpenStytle;
        // Checked before the increment below, so 0 here means no other activity was running.
        if (startedActivities == 0) {
            Logger.debug(logTag, "app went to foreground");
            foregroundTime = System.currentTimeMillis();
            if (listener != null) {
                openStyle = OpenStyle.ForegroundOpenStyle;
                pageNames.clear();
                // Foreground time minus the last background time; on the very first start both
                // come from the constructor, so this is roughly the time since construction.
                listener.onForeground(pageIndex, sessionCount, foregroundTime - backgroundTime);
            }
        } else if (listener != null) {
            listener.onPageStarted(pageIndex, sessionCount);
        }
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // The last running activity stopped, so the duration reported is the time since the last
        // foreground switch.
        if (startedActivities == 0) {
            Logger.debug(logTag, "app went to background");
            backgroundTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onBackground(pageIndex, sessionCount, backgroundTime - foregroundTime);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
