/*
 * SQLite helper for one play_list table of audio items, each keyed by an autoincrement song_id and
 * tagged with a language_type. Rows go in through AudioItem2.getContentValues() and come back
 * through the AudioItem2(Cursor) constructor, which reads one row per instance. Reads return a
 * fresh list, which is empty when nothing matches. The schema is at version 1 and onUpgrade only
 * prints, so raising VERSION leaves the existing table unchanged.
 */
package com.calbedor.media.app.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.music.types.AudioItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌曲数据库管理类
 *
 */
public class MusicDBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String DB_NAME = "song_db";
    private static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().toString();

    public MusicDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public MusicDBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void onCreate(SQLiteDatabase db) {

        System.out.println("数据库创建成功");

        // add and update pass AudioItem2.getContentValues() straight in, so its keys must be these
        // column names or the write fails.
        String sql = "create table play_list(song_id integer primary key autoincrement,"
                + "language_type varchar(10),"
                + "song_name varchar(100),"
                + "singer_name varchar(40),"
                + "song_path varchar(500),"
                + "song_type_no integer,"
                + "masid varchar(50),"
                + "docid varchar(50),"
                + "lrc_url varchar(500),"
                + "wb_url varchar(500),"
                + "tag vchar(500) )";
        db.execSQL(sql);
        System.out.println("数据表创建成功");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("数据库被更新");
    }

    //新增记录
    public void add(AudioItem2 item){
        SQLiteDatabase database = this.getWritableDatabase();
        // insertOrThrow throws on failure instead of returning -1; naming song_name lets an empty
        // ContentValues still insert a row with a null song_name.
        long id = database.
                insertOrThrow("play_list", "song_name", item.getContentValues());
        System.out.println(id);
    }

    /**
     * 按语种查询所有，return list
     * @return list
     */
    public List<AudioItem2> getAll(String language){
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches language_type exactly, so "bo" and "zh" rows are kept apart.
        Cursor cursor = db.query("play_list", null, "language_type=?", new String[]{language},
                null, null, null);
        ArrayList<AudioItem2> list = new ArrayList<AudioItem2>();
        // Puts the cursor before the first row so the loop below starts at row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()){
            list.add(new AudioItem2(cursor));
        }
        cursor.close();
        return list;
    }

    public List<AudioItem2> searchBySongName(String songName){
        SQLiteDatabase db = this.getReadableDatabase();
        // 查询语句条件是表中song_name字段值与变量songName相同
        Cursor cursor = db.query("play_list", null, "song_name=?", new String[]{songName},
                null, null, null);
        ArrayList<AudioItem2> list = new ArrayList<AudioItem2>();
        while (cursor.moveToNext()){
            list.add(new AudioItem2(cursor));
            new HashMap<String, String>();
        }
        cursor.close();
        return list;
    }

    /**
     * 根据id删除数据
     * @param  songid 要删除的id
     * @return 影响的行数
     */
    public int deleteBySongId(long songid){
        //向SQLiteDatabase中删除数据，可删除一条也可多条
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when no row has that id; closing here makes the
        // next call reopen the database.
        int result = db.delete("play_list", "song_id=?",
                new String[]{String.valueOf(songid)});
        db.close(); //关闭
        return result;
    }

    public int update(AudioItem2 musicMessage){
        SQLiteDatabase db = this.getWritableDatabase();
        // The row is chosen by the item's own song id; an id not in the table updates nothing and
        // returns 0.
        int result = db.update("play_list", musicMessage.getContentValues(),
                "song_id=?", new String[]{String.valueOf(musicMessage.getSongID())});
        db.close();
        return result;
    }

    /**
     * @return 当前语种导入的歌曲个数
     */
    public int getCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // The language comes from the application's isUseBoLang setting rather than a parameter,
        // and the count is the number of rows the query returns.
        String bo = XizangVoiceApplication.getInstance().isUseBoLang() ? "bo" : "zh";
    	Cursor cursor = db.rawQuery("SELECT * FROM play_list WHERE language_type = ? ", new String[]{ bo });
    	int count = cursor.getCount();
    	db.close();
        cursor.close();
    	return count;
    }
}
