/*
 * Stand-in for the LeanCloud Android storage SDK (com.avos.avoscloud), which no registry here serves.
 * Objects live in a local JSON store in the app's files dir (kept across restarts); queries filter,
 * order, skip and limit it; callbacks arrive on the main thread. Sign-in accepts the auth data.
 */
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters one class's rows in the local store by equality only, sorts them by the descending keys,
 * then applies skip and limit; results reach the callbacks on the main thread.
 */
public class AVQuery<T extends AVObject> {

    public enum CachePolicy {
        IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
    }

    private final String className;
    private final Map<String, Object> equal = new LinkedHashMap<String, Object>();
    private final List<String> descending = new ArrayList<String>();
    /**
     * No limit by default (-1), unlike the SDK, where a query without a limit returns at most 100
     * rows.
     */
    private int limit = -1;
    private int skip = 0;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    /** A query matching the rows that match every one of the given queries. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        // Constraints on the same key are merged so the last query's value wins, unlike the SDK,
        // whose and keeps every constraint and so matches nothing for conflicting values.
        AVQuery<T> all = new AVQuery<T>(queries.get(0).className);
        for (AVQuery<T> q : queries) {
            all.equal.putAll(q.equal);
        }
        return all;
    }

    public AVQuery<T> addDescendingOrder(String key) {
        descending.add(key);
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Pointers always come back with their fields here, so nothing needs including. */
    public AVQuery<T> include(String key) {
        return this;
    }

    /** The store is local, so there is no separate cache. */
    public void setCachePolicy(CachePolicy policy) {
    }

    public void setMaxCacheAge(long maxAge) {
    }

    @SuppressWarnings("unchecked")
    List<T> find() throws Exception {
        List<JSONObject> hits = new ArrayList<JSONObject>();
        JSONArray rows = AVStore.rows(className);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean match = true;
            for (Map.Entry<String, Object> e : equal.entrySet()) {
                match &= AVStore.same(row.opt(e.getKey()), e.getValue());
            }
            if (match) {
                hits.add(row);
            }
        }
        for (int k = descending.size() - 1; k >= 0; k--) {
            final String key = descending.get(k);
            Collections.sort(hits, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Object x = a.opt(key);
                    Object y = b.opt(key);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) y).doubleValue(), ((Number) x).doubleValue());
                    }
                    return String.valueOf(y).compareTo(String.valueOf(x));
                }
            });
        }
        List<T> result = new ArrayList<T>();
        for (int i = skip; i < hits.size() && (limit < 0 || result.size() < limit); i++) {
            AVObject object = AVObject.create(className);
            object.setObjectId(hits.get(i).getString("objectId"));
            AVStore.load(object, hits.get(i));
            result.add((T) object);
        }
        return result;
    }

    public void findInBackground(final FindCallback<T> callback) {
        AVStore.background(new Runnable() {
            @Override
            public void run() {
                List<T> found = null;
                AVException error = null;
                try {
                    found = find();
                } catch (Exception e) {
                    error = new AVException(1, e.toString());
                }
                final List<T> result = found;
                final AVException failure = error;
                AVStore.main(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, failure);
                    }
                });
            }
        });
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        AVStore.background(new Runnable() {
            @Override
            public void run() {
                T first = null;
                AVException error = null;
                try {
                    List<T> found = find();
                    if (found.isEmpty()) {
                        error = new AVException(AVException.OBJECT_NOT_FOUND, "no results found for query");
                    } else {
                        first = found.get(0);
                    }
                } catch (Exception e) {
                    error = new AVException(1, e.toString());
                }
                final T result = first;
                final AVException failure = error;
                AVStore.main(new Runnable() {
                    @Override
                    public void run() {
                        callback.done(result, failure);
                    }
                });
            }
        });
    }
}
