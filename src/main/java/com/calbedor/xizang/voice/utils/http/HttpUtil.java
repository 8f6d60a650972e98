/*
 * Runs HTTP requests on one shared OkHttp client and hands every outcome back through a
 * main-looper Handler. The public methods only build a Request or a target File. get() reads a
 * whole response as text, while download() streams the body to disk and reports progress. Each
 * call posts onStart before the request is enqueued, so on the main thread onStart comes before
 * that call's progress, onResponse or onError. Those later callbacks arrive in the order the
 * OkHttp worker thread posted them, and each path the code handles ends in either onResponse or
 * onError.
 */
package com.calbedor.xizang.voice.utils.http;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calbedor.xizang.voice.utils.Constant;
import com.calbedor.xizang.voice.utils.http.callback.CallBack;
import com.calbedor.xizang.voice.utils.http.callback.ProgressCallBack;
import com.calbedor.xizang.voice.utils.http.callback.StringCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP GETs and file downloads over OkHttp. Every callback runs on the main thread.
 */
public class HttpUtil {

    /**
     * Created lazily by getInstance(). The synchronized method keeps two threads from each
     * building one, so all callers share one client and its connection pool.
     */
    private static HttpUtil instance;

    /**
     * Connecting may take up to 15 s. The 30 s read timeout limits each wait for data, not the
     * whole transfer.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    public void loadData(String url, StringCallBack callBack) {
        get(new Request.Builder().url(url).build(), callBack);
    }

    /** A GET that carries the signed-in user's session token when auth is true. */
    public void loadDataByGetAuth(Context context, String url, boolean auth, StringCallBack callBack) {
        Request.Builder builder = new Request.Builder().url(url);
        if (auth) {
            builder.header("token", Constant.getToken(context));
        }
        get(builder.build(), callBack);
    }

    /** Downloads into the public Download folder under the URL's last path segment. */
    public void downloadFile(String url, ProgressCallBack callBack) {
        // The file name comes from the URL path: a URL ending in /files/a.apk?x=1 saves to
        // Download/a.apk, because the query string plays no part.
        download(url, new File(downloadDir(), Uri.parse(url).getLastPathSegment()), callBack);
    }

    /** Downloads the splash video to Download/splash.mp4. */
    public void downloadVideo(String url, ProgressCallBack callBack) {
        download(url, new File(downloadDir(), "splash.mp4"), callBack);
    }

    private static File downloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private void get(Request request, final StringCallBack callBack) {
        start(callBack);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp worker thread; the body is read here and only the
                // finished string is handed to the main thread.
                try {
                    // A code outside 200–299 ends in onError with a message such as HTTP 404,
                    // without reading the body; the finally block still closes the response.
                    if (!response.isSuccessful()) {
                        error(callBack, "HTTP " + response.code());
                        return;
                    }
                    // string() reads the whole body into memory, and an IOException while reading
                    // lands in the catch below as onError.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    error(callBack, String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    private void download(String url, final File target, final ProgressCallBack callBack) {
        start(callBack);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callBack, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error(callBack, "HTTP " + response.code());
                        return;
                    }
                    ResponseBody body = response.body();
                    // contentLength() is -1 when the server sends no length, and the value is
                    // passed to onProgress unchanged.
                    final long total = body.contentLength();
                    // The result of mkdirs is ignored; a folder that still doesn't exist surfaces
                    // as an IOException from FileOutputStream, which becomes onError.
                    target.getParentFile().mkdirs();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int n;
                        // One onProgress is posted per read of up to 8192 bytes. A 20000-byte body
                        // gives at least three posts with done false, then a final one with done
                        // true and current 20000.
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            progress(callBack, done, total, false);
                        }
                        progress(callBack, done, total, true);
                    } finally {
                        // Closes the file whether the copy finishes or a read throws.
                        out.close();
                    }
                    // Posted after every progress runnable, so onResponse with the file comes
                    // after the final done=true progress.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(target);
                        }
                    });
                } catch (IOException e) {
                    error(callBack, String.valueOf(e.getMessage()));
                } finally {
                    // Closing the response also closes the body stream read above.
                    response.close();
                }
            }
        });
    }

    private void start(final CallBack<?> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
    }

    private void progress(final ProgressCallBack callBack, final long current, final long total, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onProgress(current, total, done);
            }
        });
    }

    private void error(final CallBack<?> callBack, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(message);
            }
        });
    }
}
