/*
 * Keeps a SQLite store of downloads, one row per file address, through a single instance created
 * on first use. save writes a whole DownloadInfo, updating the row with the same fileUrl or
 * inserting a new one. updateSize writes only the two size columns, and the read methods rebuild
 * DownloadInfo objects from rows. Every public instance method is synchronized on the instance, so
 * calls from several threads run one at a time.
 */
package com.calbedor.xizang.voice.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbedor.xizang.voice.DownloadInfo;
import com.calbedor.xizang.voice.VtibetApplication;

import java.util.ArrayList;

/**
 * Stores each download, keyed by its fileUrl, with the bytes received so far, in download.db.
 */
public class DownloadDB extends SQLiteOpenHelper {
    private static final String NAME = "download.db";
    private static final int VERSION = 1;
    private static final String TABLE = "download";
    /**
     * Created on the first getInstance call, so the application object must already be set by
     * then.
     */
    private static DownloadDB instance;

    public static synchronized DownloadDB getInstance() {
        if (instance == null) {
            // Uses the application object rather than an activity, so the helper is not tied to
            // any screen.
            instance = new DownloadDB(VtibetApplication.app());
        }
        return instance;
    }

    private DownloadDB(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fileUrl is UNIQUE, which backs save's update-or-insert: there is at most one row per
        // address.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fileUrl VARCHAR UNIQUE,title VARCHAR,image VARCHAR,data VARCHAR,type INTEGER,"
                + "fileName VARCHAR,filePath VARCHAR,currentSize INTEGER,totalSize INTEGER)");
    }

    /**
     * VERSION is 1; raising it calls this with the old and new numbers, and with an empty body the
     * table stays as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized DownloadInfo getDownLoadInfo(String url) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE fileUrl = ?", new String[]{url});
        try {
            // Returns the first matching row, or null when the address is not stored; the cursor
            // is closed either way.
            return cursor.moveToNext() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized ArrayList<DownloadInfo> getAllDownLoadInfo() {
        ArrayList<DownloadInfo> list = new ArrayList<>();
        // Ordered by the AUTOINCREMENT id, which grows with each insert, so the list is oldest
        // first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Inserts the download, or updates the stored row with the same fileUrl.
     */
    public synchronized void save(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("image", info.getImage());
        cv.put("data", info.getData());
        cv.put("type", info.getType());
        cv.put("fileName", info.getFileName());
        cv.put("filePath", info.getFilePath());
        cv.put("currentSize", info.getCurrentSize());
        cv.put("totalSize", info.getTotalSize());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and 0 means no row has this address yet, so
        // fileUrl is added and the row is inserted. For example, the first save of a url inserts
        // it, and a later save of the same url overwrites title, paths and sizes in place.
        if (db.update(TABLE, cv, "fileUrl = ?", new String[]{info.getFileUrl()}) == 0) {
            cv.put("fileUrl", info.getFileUrl());
            db.insert(TABLE, null, cv);
        }
    }

    /**
     * Writes the sizes of a stored download; a download deleted meanwhile stays deleted.
     */
    public synchronized void updateSize(DownloadInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("currentSize", info.getCurrentSize());
        cv.put("totalSize", info.getTotalSize());
        getWritableDatabase().update(TABLE, cv, "fileUrl = ?", new String[]{info.getFileUrl()});
    }

    public synchronized void deleteDownload(String url) {
        getWritableDatabase().delete(TABLE, "fileUrl = ?", new String[]{url});
    }

    /**
     * Reads columns by name, so the table's column order does not matter; the two sizes are read
     * as long.
     */
    private DownloadInfo read(Cursor c) {
        DownloadInfo info = new DownloadInfo();
        info.setFileUrl(c.getString(c.getColumnIndex("fileUrl")));
        info.setTitle(c.getString(c.getColumnIndex("title")));
        info.setImage(c.getString(c.getColumnIndex("image")));
        info.setData(c.getString(c.getColumnIndex("data")));
        info.setType(c.getInt(c.getColumnIndex("type")));
        info.setFileName(c.getString(c.getColumnIndex("fileName")));
        info.setFilePath(c.getString(c.getColumnIndex("filePath")));
        info.setCurrentSize(c.getLong(c.getColumnIndex("currentSize")));
        info.setTotalSize(c.getLong(c.getColumnIndex("totalSize")));
        return info;
    }
}
