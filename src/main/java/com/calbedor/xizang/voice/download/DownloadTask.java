/*
 * Keeps one Task thread per file URL in a synchronized map, and that map is also what
 * isDownloading checks. startDownload saves the info and starts a thread. The thread resumes from
 * the saved size with an HTTP Range request, writes through a RandomAccessFile, saves the size to
 * DownloadDB at most about every 100 ms and tells the listener of start, progress, stop, success
 * or error. Stopping only sets a flag and drops the map entry; the thread ends after its current
 * read and then reports onStop.
 */
package com.calbedor.xizang.voice.download;

import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.utils.NotificationUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs each download on its own thread: fetches fileUrl into filePath over HTTP, going on from the
 * stored currentSize, keeps the progress in DownloadDB and reports to DownloadManager's listener.
 */
public class DownloadTask {
    /**
     * Minimum milliseconds between size saves and onProgress calls during the read loop.
     */
    private static final int PROGRESS_INTERVAL = 100;
    private static DownloadTask instance;
    /**
     * Keyed by file URL. The synchronized wrapper makes single calls atomic, but iterating it
     * needs the explicit lock, as in stopAll.
     */
    private final Map<String, Task> tasks = Collections.synchronizedMap(new HashMap<String, Task>());

    public static synchronized DownloadTask getInstance() {
        if (instance == null) {
            instance = new DownloadTask();
        }
        return instance;
    }

    private DownloadTask() {
    }

    public void startDownload(DownloadInfo info) {
        // A URL already in the map is ignored, so a repeated start does not open a second thread
        // on the same file.
        if (isDownloading(info.getFileUrl())) {
            return;
        }
        DownloadDB.getInstance().save(info);
        Task task = new Task(info);
        tasks.put(info.getFileUrl(), task);
        task.start();
    }

    public void stopDownload(DownloadInfo info) {
        // The entry goes at once, so isDownloading is false right away even though the thread may
        // still write until it next checks the flag.
        Task task = tasks.remove(info.getFileUrl());
        if (task != null) {
            task.stopped = true;
        }
    }

    public void stopAll() {
        synchronized (tasks) {
            for (Task task : tasks.values()) {
                task.stopped = true;
            }
            tasks.clear();
        }
    }

    public boolean isDownloading(String url) {
        return tasks.containsKey(url);
    }

    public int getTaskSize() {
        return tasks.size();
    }

    /**
     * Removes the entry only if it is still this task. After a stop and a new start of the same
     * URL, the old thread finishing must not remove the new task.
     */
    private void finish(Task task) {
        synchronized (tasks) {
            if (tasks.get(task.info.getFileUrl()) == task) {
                tasks.remove(task.info.getFileUrl());
            }
        }
    }

    private class Task extends Thread {
        final DownloadInfo info;
        /**
         * volatile so that a flag set from another thread is seen by the read loop.
         */
        volatile boolean stopped;

        Task(DownloadInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            RandomAccessFile out = null;
            try {
                File file = new File(info.getFilePath());
                // Resume point. If the file is shorter than the stored size it restarts at 0:
                // stored 5000 with a file of 3000 gives 0. A file of 8000 with stored 5000 gives
                // 5000, and the extra bytes are cut below.
                long from = file.length() < info.getCurrentSize() ? 0 : info.getCurrentSize();
                conn = (HttpURLConnection) new URL(info.getFileUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (from > 0) {
                    // Asks only for the bytes after the resume point.
                    conn.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // A 200 carries the whole file, whether or not a Range was asked, so writing
                // starts over at 0.
                if (code == HttpURLConnection.HTTP_OK) {
                    from = 0;
                }
                out = new RandomAccessFile(file, "rw");
                // Cuts the file to the resume point so it holds exactly currentSize bytes before
                // the new bytes are appended.
                out.setLength(from);
                out.seek(from);
                info.setCurrentSize(from);
                // For a 206 the content length is the remaining part: from 5000 plus 3000 gives a
                // total of 8000. An unknown length (-1) gives from - 1.
                info.setTotalSize(from + conn.getContentLength());
                DownloadDB.getInstance().updateSize(info);
                // The listener is fetched again before each report, so a setListener made
                // meanwhile takes effect.
                DownloadListener listener = DownloadManager.getInstance().getListener();
                if (listener != null) listener.onStart(info);

                InputStream in = conn.getInputStream();
                byte[] buf = new byte[8192];
                long last = 0;
                int n;
                // Ends when stopped is set or read returns -1 at end of stream.
                while (!stopped && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    info.setCurrentSize(info.getCurrentSize() + n);
                    long now = System.currentTimeMillis();
                    // last starts at 0, so the first chunk is always reported, and so is the chunk
                    // that reaches the total size.
                    if (now - last >= PROGRESS_INTERVAL || info.getCurrentSize() == info.getTotalSize()) {
                        last = now;
                        DownloadDB.getInstance().updateSize(info);
                        listener = DownloadManager.getInstance().getListener();
                        if (listener != null) listener.onProgress(info);
                    }
                }
                // Saves the bytes written since the last throttled save.
                DownloadDB.getInstance().updateSize(info);
                // The entry is removed before the callbacks, so isDownloading is already false
                // when the listener runs.
                finish(this);
                listener = DownloadManager.getInstance().getListener();
                if (stopped) {
                    if (listener != null) listener.onStop(info);
                } else {
                    if (listener != null) listener.onSuccess(info);
                    NotificationUtil.getInstance().onDownloadSuccess(info.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
                DownloadDB.getInstance().updateSize(info);
                finish(this);
                DownloadListener listener = DownloadManager.getInstance().getListener();
                if (listener != null) listener.onError(info);
            } finally {
                // Runs on every path, so the connection and file are released after success, stop
                // or error.
                if (conn != null) conn.disconnect();
                try {
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
