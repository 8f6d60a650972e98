/*
 * Stores tracking events and uploads them to serverUrl in batches, signing each batch with TACODE
 * and TAAPPKEY headers. dispatch saves the event and, when asked to hurry, starts one worker
 * thread if none is running. The worker loads batches from the store, posts them synchronously and
 * deletes each batch the server accepts. The uploading flag, set and cleared under
 * synchronization, keeps a second worker from starting. The two device ID methods post form data
 * asynchronously to an openapi path derived from serverUrl.
 */
package com.calbedor.tasdk.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calbedor.tasdk.store.EventStore;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.tracking.util.DigestUtil;
import com.calbedor.tasdk.tracking.util.Logger;
import com.calbedor.tasdk.tracking.util.Prefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TaDataUploader {

    private OkHttpClient httpClient;
    private EventStore store;
    private Gson gson;
    /**
     * Set by startUploading and cleared in the worker's finally block.
     */
    private boolean uploading = false;
    private String serverUrl;
    private String appKey;

    public TaDataUploader(@Nullable String serverUrl, @Nullable String appKey, @Nullable EventStore store) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.store = store;
        httpClient = new OkHttpClient();
        gson = new Gson();
    }

    /**
     * Takes each event's pv code, plus the first 8 characters of its vt read as a base-36 long. A
     * vt shorter than 8 characters throws StringIndexOutOfBoundsException, and other characters
     * throw NumberFormatException.
     */
    private HashMap<String, String> buildSignHeaders(List<Base> logs) {
        List<String> pvcodes = new ArrayList<>();
        List<Long> vts = new ArrayList<>();
        for (Base item : logs) {
            pvcodes.add(item.getPv());
            vts.add(Long.parseLong(item.getVt().substring(0, 8), 36));
        }
        HashMap<String, String> headers = computeSignHeaders(pvcodes, vts);
        return headers;
    }

    /**
     * 组合the code
     */
    private HashMap<String, String> computeSignHeaders(List<String> pvcodes, List<Long> vts) {
        // Example: pv codes "a_12_xyz" and "b_14_q" with vts 100 and 200 give vt 150 and seq 13.
        // The string is "xyz" + "46" + "13" = "xyz4613", which is then digested.
        HashMap<String, String> headers = new HashMap<String, String>();
        String apk = this.appKey;
        // The first entries seed the values, so empty lists throw IndexOutOfBoundsException;
        // dispatch only calls this with a non-empty batch.
        long vt = vts.get(0);
        String pvcode = pvcodes.get(0);
        //解析出序列
        String str = pvcode.substring(0, pvcode.lastIndexOf("_"));
        // The number between the last two underscores, e.g. 12 from "a_12_xyz"; a code with no
        // underscore throws StringIndexOutOfBoundsException.
        int seq = Integer.parseInt(str.substring(str.lastIndexOf("_") + 1));
        if (pvcodes.size() > 1) {
            for (int I = 1; I < pvcodes.size(); I++) {
                // A running pairwise average with truncating division, not a true mean. For vts
                // 10, 20 and 40: (10+20)/2 = 15, then (15+40)/2 = 27.
                vt = (vt + vts.get(I)) / 2;
                str = pvcodes.get(I);
                str = str.substring(0, str.lastIndexOf("_"));
                int n = Integer.parseInt(str.substring(str.lastIndexOf("_") + 1));
                seq = (seq + n) / 2;
            }
        }
        String t = Long.toString(vt, 36);
        // Only the first pv code's suffix after its last underscore is used.
        str = pvcode.substring(pvcode.lastIndexOf("_") + 1);
        str = str + t + seq;
        String c = DigestUtil.digest(str);
        headers.put("TACODE", c);
        headers.put("TAAPPKEY", apk);
        return headers;
    }

    /**
     * Blocks the calling thread until the server answers; the caller must close the returned
     * response.
     */
    private Response post2(String url, Map<String, String> headers, RequestBody body) throws IOException {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> item : headers.entrySet()) {
                requestBuilder.addHeader(item.getKey(), item.getValue());
            }
        }
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        Response response = call.execute();
        Logger.debug("post", response.toString());
        return response;
    }

    /**
     * Returns at once; OkHttp runs the callback on its own thread, not on the main thread.
     */
    private void postAsync(String url, Map<String, String> headers, RequestBody body, Callback callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> item : headers.entrySet()) {
                requestBuilder.addHeader(item.getKey(), item.getValue());
            }
        }
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        call.enqueue(callback);
    }

    private synchronized void setUploading(boolean flag) {
        uploading = flag;
    }

    /**
     * Test-and-set under the object lock, so only one caller gets true until the flag is cleared.
     */
    private synchronized boolean startUploading() {
        if (uploading) {
            return false;
        }
        uploading = true;
        return true;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void sendDeviceId2(String mp_id, String uv_cookie, String deviceId) {
        try {
            // Keeps serverUrl up to and including its last slash, so "/a/upload" becomes
            // "/a/openapi/appDeviceId". A null serverUrl throws here and is caught below.
            String path = serverUrl.substring(0, serverUrl.lastIndexOf("/") + 1) + "openapi/appDeviceId";
            // addEncoded sends the values exactly as given, without percent-encoding them.
            FormBody body = new FormBody.Builder()
                    .addEncoded("mpId", mp_id)
                    .addEncoded("uvCookie", uv_cookie)
                    .addEncoded("deviceId", deviceId)
                    .build();
            postAsync(path, null, body, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error("sendDeviceId-onFailure", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Logger.debug("sendDeviceId-onResponse", response.toString());
                    // Closing the response releases its connection back to the client.
                    response.close();
                }
            });
        } catch (Exception e) {
            Logger.error("sendDeviceId(String, String, String)", e);
        }
    }

    public void sendSelfDeviceId(final Context context, String mp_id, String wm_deviceId, String oldDeviceId, final String newDeviceId, String osVersion, String sdkv) {
        //过滤重复
        if (!newDeviceId.equals(Prefs.getString(context, "sendAppSelfDeviceID"))) {
            String path = serverUrl.substring(0, serverUrl.lastIndexOf("/") + 1) + "openapi/appDeviceId";
            RequestBody body = new FormBody.Builder()
                    .addEncoded("mpId", mp_id)
                    .addEncoded("wmDeviceId", wm_deviceId)
                    .addEncoded("deviceId", newDeviceId)
                    .addEncoded("oldDeviceId", oldDeviceId)
                    .addEncoded("osVersion", osVersion)
                    .addEncoded("sdkVersion", sdkv)
                    .build();
            Map<String, String> headers = new HashMap<>(1);
            // The header value is the current epoch time in milliseconds, as a decimal string.
            headers.put("x-ta-sdk-ticket", Long.toString(System.currentTimeMillis()));
            postAsync(path, headers, body, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error("sendSelfDeviceId-onFailure", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.debug("sendSelfDeviceId-onResponse", response.toString());
                    if (response.isSuccessful()) {
                        String ret = response.body().string();
                        // Success needs an HTTP 2xx status and a body that contains "code:0"
                        // anywhere.
                        if (!TextUtils.isEmpty(ret) && ret.indexOf("code:0") >= 0) {
                            // The preference write is posted to the main looper instead of running
                            // on OkHttp's callback thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Prefs.putString(context, "sendAppSelfDeviceID", newDeviceId);
                                    } catch (Exception e) {
                                        Logger.error("save-newDeviceId", e);
                                    }
                                }
                            });
                        }
                    }
                    response.close();
                }
            });
        }
    }

    public void dispatch(Base base, boolean quickly) {
        if (base != null) {
            // The event is stored whether or not an upload starts, so calls with quickly set to
            // false only queue data.
            store.save(base);
        }
        if (quickly) {
            // If a worker is already running, nothing more happens; the saved event waits in the
            // store for a later upload.
            if (startUploading()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setUploading(true);
                            // At most 10 rounds per worker; the loop ends early when the store
                            // returns no events.
                            int max = 10, acc = 0;
                            while (acc++ < max) {
                                List<Base> logs = store.load();
                                if (logs == null || logs.isEmpty()) {
                                    break;
                                }
                                String json = gson.toJson(logs);
                                Logger.debug("dispatchTaData", json);
                                MediaType jsonType = MediaType.parse("text/json");
                                Response response = post2(
                                        serverUrl,
                                        buildSignHeaders(logs),
                                        RequestBody.create(jsonType, json)
                                );
                                // The batch is deleted only when the status is 2xx and the body is
                                // exactly "ok"; otherwise it stays in the store.
                                if (response.isSuccessful() && "ok".equals(response.body().string())) {
                                    store.delete(logs);
                                }
                                Logger.log("===send-ta-data-onResponse=====", logs.size() + " pieces of data were sent;", response.toString());
                                response.close();
                            }

                        } catch (Exception e) {
                            // Any exception, including a malformed pv or vt, ends the whole worker
                            // and skips the remaining rounds.
                            Logger.error("dispatchTaData", e);
                        } finally {
                            // Clearing the flag in finally lets a later dispatch start a new
                            // worker even after a failure.
                            setUploading(false);
                        }
                    }
                }).start();
            }
        }
    }
}
