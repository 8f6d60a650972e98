/*
 * Wraps the app's SQLite database, a single play_list table of saved songs. It turns rows into
 * AudioItem2 objects through the cursor constructor and writes them back through getContentValues.
 * SQLiteOpenHelper creates the table on first open or upgrades it from version 1, and each query
 * method opens the database itself. The delete, update and count methods close the database before
 * returning; the others leave closing to the helper's close().
 */
package com.calbedor.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.music.types.AudioItem2;

import java.util.ArrayList;
import java.util.List;

public class MusicDBHelper2 extends SQLiteOpenHelper {

    private static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().toString();
    private static final String DB_NAME = "song_db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which must then
     * handle the old version.
     */
    private static final int VERSION = 2;

    public MusicDBHelper2(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public MusicDBHelper2(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("数据库创建成功");
        // Builds the version 2 schema directly, including docid and tag, so a new install does not
        // go through onUpgrade. song_id is INTEGER PRIMARY KEY AUTOINCREMENT, so it is the row id
        // that insert returns.
        String sql = "create table play_list(song_id integer primary key " +
                "autoincrement," +
                "language_type varchar(10),song_name varchar(100),singer_name varchar(40)," +
                "song_path varchar(500)," +
                "song_type_no integer,masid varchar(50),docid varchar(50)," +
                "lrc_url varchar(500)," +
                "wb_url varchar(500)," +
                "tag varchar(500))";
        db.execSQL(sql);
        System.out.println("数据表创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database needs changes: it gains docid and tag, and existing rows get
        // NULL in both. Any other old version passes through unchanged.
        switch (oldVersion) {
            case 1:
                String sql = "ALTER TABLE \"play_list\" ADD COLUMN \"docid\" VARCHAR(50) DEFAULT(NULL);";
                db.execSQL(sql);
                sql = "ALTER TABLE \"play_list\" ADD COLUMN \"tag\" VARCHAR(500) DEFAULT(NULL);";
                db.execSQL(sql);
                break;
        }
        System.out.println("数据库被更新");

    }

    /**
     * 添加歌曲
     */
    public long add(AudioItem2 item) {
        SQLiteDatabase db = getWritableDatabase();
        // song_name is the null-column hack, so an empty ContentValues still inserts a row. A
        // failed insert throws SQLException instead of returning -1. The returned row id equals
        // song_id.
        long id = db.insertOrThrow("play_list", "song_name", item.getContentValues());
        System.out.println(id);
        return id;
    }

    /**
     * 查询数据库当中指定语言的所有歌曲
     */
    public List<AudioItem2> getAll(String languageType) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("play_list", null, "language_type=?",
                new String[]{languageType}, null, null, null);
        ArrayList<AudioItem2> list = new ArrayList<AudioItem2>();
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AudioItem2 item = new AudioItem2(cursor);
            // Rows loaded here are marked Music; rows from the two search methods keep a null
            // type.
            item.setType(AudioItem2.Type.Music);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 根据歌名从数据库当中获取歌曲信息
     */
    public List<AudioItem2> searchBySongName(String songName) {
        SQLiteDatabase db = getReadableDatabase();
        // Exact match on song name across every language.
        Cursor cursor = db.query("play_list", null, "song_name=?", new String[]{songName}, null, null, null);
        ArrayList<AudioItem2> list = new ArrayList<AudioItem2>();
        while (cursor.moveToNext()) {
            list.add(new AudioItem2(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 从数据库当中查询指定歌名和歌手的歌曲
     */
    public List<AudioItem2> search(String songName, String singerName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("play_list", null, "song_name=? and singer_name=?", new String[]{songName, singerName},
                null, null, null);
        ArrayList<AudioItem2> list = new ArrayList<AudioItem2>();
        while (cursor.moveToNext()) {
            list.add(new AudioItem2(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 从数据库当中根据歌曲唯一id来删除指定歌曲
     */
    public int deleteBySongId(long song_id) {
        SQLiteDatabase db = getWritableDatabase();
        int num = db.delete("play_list", "song_id=?",
                new String[]{String.valueOf(song_id)});
        db.close();
        return num;
    }

    /**
     * 更新数据库当中指定歌曲的数据
     */

    public int update(AudioItem2 item) {
        SQLiteDatabase db = getWritableDatabase();
        // Writes every column from getContentValues; song_id only selects the row, so an id of -1
        // or one not stored updates nothing and returns 0.
        int num = db.update("play_list", item.getContentValues(), "song_id=?", new String[]{String.valueOf(item.getSongID())});
        db.close();
        return num;
    }

    /**
     * 获取数据库当中有多少条数据
     */
    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts by fetching all matching rows and reading the cursor's size; the language is "bo"
        // or "zh" from isUseBoLang, not a passed argument.
        Cursor cursor = db.rawQuery("SELECT * FROM play_list WHERE language_type = ? ",
                new String[]{XizangVoiceApplication.getInstance().isUseBoLang() ? "bo" : "zh"});
        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }
}
