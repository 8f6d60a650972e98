/*
 * Stand-in for the LeanCloud Android storage SDK (com.avos.avoscloud), which no registry here serves.
 * Objects live in a local JSON store in the app's files dir (kept across restarts); queries filter,
 * order, skip and limit it; callbacks arrive on the main thread. Sign-in accepts the auth data.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The local store: one JSON file, class name to rows; each row holds objectId, createdAt and fields. */
final class AVStore {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static File file;
    private static JSONObject root = new JSONObject();

    private AVStore() {
    }

    static synchronized void open(Context context, String appId) {
        file = new File(context.getFilesDir(), "avoscloud-" + appId + ".json");
        root = new JSONObject();
        if (file.isFile()) {
            try {
                root = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                root = new JSONObject();
            }
        }
    }

    /** Runs work off the main thread and its result on the main thread. */
    static void background(final Runnable work) {
        WORKER.execute(work);
    }

    static void main(Runnable r) {
        MAIN.post(r);
    }

    static synchronized JSONArray rows(String className) {
        JSONArray rows = root.optJSONArray(className);
        if (rows == null) {
            rows = new JSONArray();
            try {
                root.put(className, rows);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return rows;
    }

    static synchronized JSONObject row(String className, String objectId) {
        JSONArray rows = rows(className);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (objectId != null && objectId.equals(row.optString("objectId"))) {
                return row;
            }
        }
        return null;
    }

    /** Merges the object's fields into its row (a new row gets an id and creation time). */
    static synchronized void save(AVObject object) throws JSONException {
        JSONObject row = row(object.getClassName(), object.getObjectId());
        long now = System.currentTimeMillis();
        if (row == null) {
            row = new JSONObject();
            if (object.getObjectId() == null) {
                // The id is made locally from a random UUID cut to 24 hex characters, unlike the
                // service, which assigns the id on the first save.
                object.setObjectId(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            }
            row.put("objectId", object.getObjectId());
            // Times are stored as epoch milliseconds, unlike the service, which returns createdAt
            // and updatedAt as dates.
            row.put("createdAt", now);
            rows(object.getClassName()).put(row);
        }
        row.put("updatedAt", now);
        for (Map.Entry<String, Object> e : object.data().entrySet()) {
            row.put(e.getKey(), encode(e.getValue()));
        }
        flush();
    }

    static synchronized void delete(AVObject object) {
        JSONArray rows = rows(object.getClassName());
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("objectId").equals(object.getObjectId())) {
                rows.remove(i);
                break;
            }
        }
        flush();
    }

    static synchronized String current() {
        return root.optString("__currentUser", null);
    }

    static synchronized void setCurrent(String objectId) {
        try {
            root.put("__currentUser", objectId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        flush();
    }

    private static void flush() {
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(root.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fills an object's fields from its stored row. */
    static synchronized void load(AVObject object, JSONObject row) {
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("objectId")) {
                object.data().put(key, decode(row.opt(key)));
            }
        }
    }

    static Object encode(Object v) throws JSONException {
        if (v == null) {
            return JSONObject.NULL;
        }
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof AVObject) {
            AVObject o = (AVObject) v;
            return new JSONObject().put("__type", "Pointer").put("className", o.getClassName()).put("objectId", o.getObjectId());
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object e : (Collection<?>) v) {
                a.put(encode(e));
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.put(String.valueOf(e.getKey()), encode(e.getValue()));
            }
            return o;
        }
        return new JSONObject(new Gson().toJson(v));
    }

    static Object decode(Object j) {
        if (j == null || j == JSONObject.NULL) {
            return null;
        }
        if (j instanceof JSONObject) {
            JSONObject o = (JSONObject) j;
            if ("Pointer".equals(o.optString("__type"))) {
                AVObject p = AVObject.create(o.optString("className"));
                p.setObjectId(o.optString("objectId"));
                JSONObject row = row(p.getClassName(), p.getObjectId());
                if (row != null) {
                    load(p, row);
                }
                return p;
            }
            return com.alibaba.fastjson.JSONObject.parseObject(o.toString());
        }
        if (j instanceof JSONArray) {
            JSONArray a = (JSONArray) j;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(decode(a.opt(i)));
            }
            return list;
        }
        return j;
    }

    /** Whether a stored value equals a queried one (pointers by class and id, numbers by value). */
    static boolean same(Object stored, Object wanted) throws JSONException {
        Object w = encode(wanted);
        if (stored == null || stored == JSONObject.NULL) {
            return w == JSONObject.NULL;
        }
        if (stored instanceof Number && w instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) w).doubleValue();
        }
        if (stored instanceof JSONObject && w instanceof JSONObject) {
            JSONObject a = (JSONObject) stored;
            JSONObject b = (JSONObject) w;
            if ("Pointer".equals(a.optString("__type"))) {
                return a.optString("objectId").equals(b.optString("objectId"))
                        && a.optString("className").equals(b.optString("className"));
            }
        }
        return stored.toString().equals(w.toString());
    }
}
