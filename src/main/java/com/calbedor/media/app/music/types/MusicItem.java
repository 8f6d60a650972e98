/*
 * MusicItem holds one song's metadata and converts it between three forms: a database row read
 * from a Cursor, a JSON object, and ContentValues built for writing. The KEY_ constants are the
 * column names shared by the Cursor constructor and getContentVaues, while the JSON constructor
 * reads its own key names and takes the song type number and language type from the caller.
 * getWbContent supplies derived share text when none was stored.
 */
package com.calbedor.media.app.music.types;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicItem {
    /**
     * Column names used both to match Cursor columns by name and as keys in the ContentValues, so
     * renaming one changes both the read and the write side.
     */
    public static final String KEY_SONGID = "song_id";
    public static final String KEY_LANGUAGETYPE = "language_type";
    public static final String KEY_SONGNAME = "song_name";
    public static final String KEY_SINGERNAME = "singer_name";
    public static final String KEY_SONGPATH = "song_path";
    public static final String KEY_DOWNLOADPATH = "download_path";
    public static final String KEY_SONG_TYPE_NO = "song_type_no";
    public static final String KEY_MASID = "masid";
    public static final String KEY_LRCURL = "lrc_url";
    public static final String KEY_WBURL = "wb_url";
    public static final String KEY_WBCONTENT = "wb_content";

    private long songID;
    private String languageType;
    private String songName;
    private String singerName;
    private String songPath;
    private String downloadPath;
    /**
     * Primitive, so an item whose source lacks this value keeps 0 rather than null.
     */
    private int song_type_no;
    private String masid;
    private String lrcURL;
    private String wbURL;
    private String wbContent;

    public MusicItem() {
        super();
    }

    /**
     * Reads the Cursor's current row, so the caller must move the cursor onto a row first. Columns
     * are matched by name, not by index, so their order does not matter. Unrecognised columns are
     * skipped, and any field without a matching column keeps its default: null for strings, 0 for
     * songID and the song type number.
     */
    public MusicItem(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {
            String name = c.getColumnName(i);
            if (KEY_SONGID.equals(name)) {
                setSongID(c.getLong(i));
            } else if (KEY_LANGUAGETYPE.equals(name)) {
                setLanguageType(c.getString(i));
            } else if (KEY_SONGNAME.equals(name)) {
                setSongName(c.getString(i));
            } else if (KEY_SINGERNAME.equals(name)) {
                setSingerName(c.getString(i));
            } else if (KEY_SONGPATH.equals(name)) {
                setSongPath(c.getString(i));
            } else if (KEY_DOWNLOADPATH.equals(name)) {
                setDownloadPath(c.getString(i));
            } else if (KEY_SONG_TYPE_NO.equals(name)) {
                setSongTypeNo(c.getInt(i));
            } else if (KEY_MASID.equals(name)) {
                setMasid(c.getString(i));
            } else if (KEY_LRCURL.equals(name)) {
                setLrcURL(c.getString(i));
            } else if (KEY_WBURL.equals(name)) {
                setWbURL(c.getString(i));
            } else if (KEY_WBCONTENT.equals(name)) {
                setWbContent(c.getString(i));
            }
        }
    }

    /**
     * Each optional key is copied only when present, so absent keys leave that field null. songID
     * is never set here and stays 0. The two caller-supplied values are assigned whatever the JSON
     * holds, and getString can throw JSONException, which is passed on to the caller.
     */
    public MusicItem(JSONObject jsonItem, int songTypeNo, String languageType) throws JSONException {
        if (jsonItem.has("title")) {
            setSongName(jsonItem.getString("title"));
        }
        if (jsonItem.has("singer")) {
            setSingerName(jsonItem.getString("singer"));
        }
        if (jsonItem.has("aURL")) {
            setSongPath(jsonItem.getString("aURL"));
        }
        if (jsonItem.has("dURL")) {
            setDownloadPath(jsonItem.getString("dURL"));
        }
        setSongTypeNo(songTypeNo);
        if (jsonItem.has("masid")) {
            setMasid(jsonItem.getString("masid"));
        }
        if (jsonItem.has("lrc")) {
            setLrcURL(jsonItem.getString("lrc"));
        }
        if (jsonItem.has("wbURL")) {
            setWbURL(jsonItem.getString("wbURL"));
        }
        if (jsonItem.has("wbContent")) {
            setWbContent(jsonItem.getString("wbContent"));
        }
        setLanguageType(languageType);
    }

    /**
     * Only eight fields are written. songID, downloadPath and wbContent are not put, so these
     * values are not stored by whatever inserts or updates with this map.
     */
    public ContentValues getContentVaues() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SONGNAME, getSongName());
        cv.put(KEY_SINGERNAME, getSingerName());
        cv.put(KEY_SONGPATH, getSongPath());
        cv.put(KEY_LRCURL, getLrcURL());
        cv.put(KEY_WBURL, getWbURL());
        cv.put(KEY_MASID, getMasid());
        // Stored as an int value, matching the getInt read in the Cursor constructor.
        cv.put(KEY_SONG_TYPE_NO, getSongTypeNo());
        cv.put(KEY_LANGUAGETYPE, getLanguageType());
        return cv;
    }

    public long getSongID() {
        return songID;
    }

    public void setSongID(long songID) {
        this.songID = songID;
    }

    public String getLanguageType() {
        return languageType;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String songPath) {
        this.songPath = songPath;
    }

    public int getSongTypeNo() {
        return song_type_no;
    }

    public void setSongTypeNo(int song_type_no) {
        this.song_type_no = song_type_no;
    }

    public String getMasid() {
        return masid;
    }

    public void setMasid(String masid) {
        this.masid = masid;
    }

    public String getLrcURL() {
        return lrcURL;
    }

    public void setLrcURL(String lrcURL) {
        this.lrcURL = lrcURL;
    }

    public String getWbURL() {
        return wbURL;
    }

    public void setWbURL(String wbURL) {
        this.wbURL = wbURL;
    }

    public String getWbContent() {
        // Falls back to "singer-song" when no share text was provided
        if (wbContent == null || wbContent.length() == 0) {
            // With singer "A" and song "B" this returns "A-B". If either name is null,
            // String.format writes the text "null" in its place, so both null gives "null-null".
            return String.format("%s-%s", getSingerName(), getSongName());
        }
        return wbContent;
    }

    public void setWbContent(String wbContent) {
        this.wbContent = wbContent;
    }
}
