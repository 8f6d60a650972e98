/*
 * Callback contract with one method for each download lifecycle event, each receiving the affected
 * DownloadInfo.
 */
package com.calbedor.xizang.voice.download;

import com.calbedor.xizang.voice.DownloadInfo;

public interface DownloadListener {

    void onStart(DownloadInfo downloadInfo);

    void onProgress(DownloadInfo downloadInfo);

    void onStop(DownloadInfo downloadInfo);

    void onSuccess(DownloadInfo downloadInfo);

    void onError(DownloadInfo downloadInfo);
}
