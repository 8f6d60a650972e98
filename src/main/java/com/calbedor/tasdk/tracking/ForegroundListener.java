/*
 * Callbacks a tracker uses to report app foreground and background switches and page starts.
 */
package com.calbedor.tasdk.tracking;

public interface ForegroundListener {
    void onForeground(int pageIndex, int sessionCount, long duration);

    void onBackground(int pageIndex, int sessionCount, long duration);

    void onPageStarted(int pageIndex, int sessionCount);
}
