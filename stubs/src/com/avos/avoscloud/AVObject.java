/*
 * Stand-in for the LeanCloud Android storage SDK (com.avos.avoscloud), which no registry here serves.
 * Objects live in a local JSON store in the app's files dir (kept across restarts); queries filter,
 * order, skip and limit it; callbacks arrive on the main thread. Sign-in accepts the auth data.
 */
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a class name, an object id and a field map; saving and deleting go through AVStore on its
 * worker thread rather than the network, and callbacks are posted to the main thread. Registered
 * subclasses are looked up by stored class name when rows are read back or unparcelled.
 */
public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> CLASSES = new HashMap<String, Class<? extends AVObject>>();

    private String className;
    private String objectId;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public AVObject() {
        className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    public AVObject(Parcel in) {
        this();
        className = in.readString();
        objectId = in.readString();
        String fields = in.readString();
        try {
            JSONObject row = new JSONObject(fields);
            AVStore.load(this, row);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes rows of the subclass's stored class come back as that subclass. */
    public static void registerSubclass(Class<? extends AVObject> clazz) {
        synchronized (CLASSES) {
            CLASSES.put(classNameOf(clazz), clazz);
        }
    }

    static String classNameOf(Class<?> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        if (name != null) {
            return name.value();
        }
        if (AVUser.class.isAssignableFrom(clazz)) {
            return AVUser.CLASS_NAME;
        }
        return clazz.getSimpleName();
    }

    static AVObject create(String className) {
        Class<? extends AVObject> clazz;
        synchronized (CLASSES) {
            clazz = CLASSES.get(className);
        }
        if (clazz == null) {
            return AVUser.CLASS_NAME.equals(className) ? new AVUser() : new AVObject(className);
        }
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends AVObject> T createWithoutData(Class<T> clazz, String objectId) throws AVException {
        try {
            T object = clazz.newInstance();
            object.setObjectId(objectId);
            return object;
        } catch (Exception e) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, e.toString());
        }
    }

    Map<String, Object> data() {
        return data;
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = data.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public List getList(String key) {
        Object v = data.get(key);
        return v instanceof List ? (List) v : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends AVUser> T getAVUser(String key, Class<T> clazz) {
        Object v = data.get(key);
        if (v == null || clazz.isInstance(v)) {
            return (T) v;
        }
        AVObject user = (AVObject) v;
        try {
            T typed = createWithoutData(clazz, user.getObjectId());
            typed.data().putAll(user.data());
            return typed;
        } catch (AVException e) {
            return null;
        }
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        AVStore.background(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    AVStore.save(AVObject.this);
                } catch (Exception e) {
                    error = new AVException(1, e.toString());
                }
                final AVException result = error;
                if (callback != null) {
                    AVStore.main(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Success is always reported here: the callback gets null whether or not a matching row was
     * removed, unlike the SDK, which passes an AVException when a delete fails.
     */
    public void deleteInBackground(final DeleteCallback callback) {
        AVStore.background(new Runnable() {
            @Override
            public void run() {
                AVStore.delete(AVObject.this);
                if (callback != null) {
                    AVStore.main(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject other = (AVObject) o;
        return className.equals(other.className) && objectId.equals(other.objectId);
    }

    @Override
    public int hashCode() {
        return objectId == null ? System.identityHashCode(this) : (className + objectId).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(className);
        out.writeString(objectId);
        JSONObject row = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : data.entrySet()) {
                row.put(e.getKey(), AVStore.encode(e.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        out.writeString(row.toString());
    }

    public static class AVObjectCreator implements Parcelable.Creator<AVObject> {
        public static final AVObjectCreator instance = new AVObjectCreator();

        @Override
        public AVObject createFromParcel(Parcel in) {
            int start = in.dataPosition();
            AVObject object = create(in.readString());
            in.setDataPosition(start);
            AVObject read = new AVObject(in);
            object.className = read.className;
            object.objectId = read.objectId;
            object.data.putAll(read.data);
            return object;
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    }
}
