/*
 * Holds one song's metadata and converts it between the forms the app uses. These are database
 * cursor rows and ContentValues for the play_list table, a JSON object with title, singer and URL
 * fields, and its own JSON string through saveToJson and loadFromJson. A DownloadEntity can also
 * be converted into an item. songID stays -1 until the item is stored, and equals relies on that
 * value: stored items compare by id, unstored ones by singer and song name. download_path and
 * wb_content are not written to the table, so items read from it fall back to songPath and the
 * singer-song text.
 */
package com.calbedor.music.types;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.media.app.music.bean.ExtendObject;
import com.calbedor.util.StringHelper;

import java.io.Serializable;

import net.jalvaria.util.json.JSONObjectHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioItem2 implements Serializable {

    /**
     * Column names of play_list, also matched by the cursor constructor; download_path and
     * wb_content have no column in that table, so they only take effect if a cursor supplies them.
     */
    public static final String KEY_SONGID = "song_id";
    public static final String KEY_LANGUAGETYPE = "language_type";
    public static final String KEY_SONGNAME = "song_name";
    public static final String KEY_SINGERNAME = "singer_name";
    public static final String KEY_DOWNLOADPATH = "download_path";
    public static final String KEY_SONGPATH = "song_path";
    public static final String KEY_SONG_TYPE_NO = "song_type_no";
    public static final String KEY_MASID = "masid";
    public static final String KEY_DOCID = "docid";
    public static final String KEY_LRCURL = "lrc_url";
    public static final String KEY_WBURL = "wb_url";
    public static final String KEY_WBCONTENT = "wb_content";
    public static final String KEY_TAG = "tag";

    /**
     * -1 marks an item not yet stored; PlayListManager2.add and the cursor constructor set the
     * database row id.
     */
    private long songID = -1;
    private String languageType;
    private String songName;
    private String singerName;
    private String downloadPath;
    private String songPath;
    private int song_type_no;
    private String masid;
    private String lrcURL;
    private String wbURL;
    private String wbContent;
    private String docid;
    private String tag;

    /**
     * Not a table column; MusicDBHelper2.getAll sets Music on loaded rows and loadFromJson
     * restores it, while the constructors here leave it null.
     */
    private Type type;

    public AudioItem2() {
    }

    /**
     * Copies each column whose name matches a KEY_ constant and ignores the rest. A query with
     * fewer columns leaves those fields at their defaults: songID -1, type number 0, strings null.
     * Type is not set here.
     */
    public AudioItem2(Cursor c) {
        for (int i = 0; i < c.getColumnCount(); i++) {

            String columnName = c.getColumnName(i);

            if (KEY_SONGID.equals(columnName)) {
                this.setSongID(c.getLong(i));

            } else if (KEY_LANGUAGETYPE.equals(columnName)) {
                this.setLanguageType(c.getString(i));

            } else if (KEY_SONGNAME.equals(columnName)) {
                this.setSongName(c.getString(i));

            } else if (KEY_SINGERNAME.equals(columnName)) {
                this.setSingerName(c.getString(i));

            } else if (KEY_SONGPATH.equals(columnName)) {
                this.setSongPath(c.getString(i));

            } else if (KEY_DOWNLOADPATH.equals(columnName)) {
                this.setDownloadPath(c.getString(i));

            } else if (KEY_SONG_TYPE_NO.equals(columnName)) {
                this.setSongTypeNo(c.getInt(i));

            } else if (KEY_MASID.equals(columnName)) {
                this.setMasid(c.getString(i));

            } else if (KEY_DOCID.equals(columnName)) {
                this.setDocid(c.getString(i));

            } else if (KEY_LRCURL.equals(columnName)) {
                this.setLrcURL(c.getString(i));
            } else if (KEY_WBURL.equals(columnName)) {
                this.setWbURL(c.getString(i));
            } else if (KEY_WBCONTENT.equals(columnName)) {
                this.setWbContent(c.getString(i));
            } else if (KEY_TAG.equals(columnName)) {
                this.setTag(c.getString(i));
            }
        }
    }

    /**
     * Reads title, singer, aURL, dURL, masid, lrc, wbURL and wbContent when present; absent keys
     * leave their fields null, and songID stays -1 so the item counts as unstored. The type number
     * and language always come from the arguments.
     */
    public AudioItem2(JSONObject jsonObject, int type, String languageType) throws JSONException {
        if (jsonObject.has("title")) {
            this.setSongName(jsonObject.getString("title"));
        }

        if (jsonObject.has("singer")) {
            this.setSingerName(jsonObject.getString("singer"));
        }

        if (jsonObject.has("aURL")) {
            this.setSongPath(jsonObject.getString("aURL"));
        }
        if (jsonObject.has("dURL")) {
            this.setDownloadPath(jsonObject.getString("dURL"));
        }

        this.setSongTypeNo(type);

        if (jsonObject.has("masid")) {
            this.setMasid(jsonObject.getString("masid"));
        }
        if (jsonObject.has("lrc")) {
            this.setLrcURL(jsonObject.getString("lrc"));
        }

        if (jsonObject.has("wbURL")) {
            this.setWbURL(jsonObject.getString("wbURL"));
        }

        if (jsonObject.has("wbContent")) {
            this.setWbContent(jsonObject.getString("wbContent"));
        }

        this.setLanguageType(languageType);
    }

    /**
     * Puts ten columns but not song_id, so insert lets the database assign the id and update never
     * changes it; downloadPath, wbContent and type are not stored.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SONGNAME, this.getSongName());
        cv.put(KEY_SINGERNAME, this.getSingerName());
        cv.put(KEY_SONGPATH, this.getSongPath());
        cv.put(KEY_LRCURL, this.getLrcURL());
        cv.put(KEY_WBURL, this.getWbURL());
        cv.put(KEY_MASID, this.getMasid());
        cv.put(KEY_SONG_TYPE_NO, this.getSongTypeNo());
        cv.put(KEY_LANGUAGETYPE, this.getLanguageType());
        cv.put(KEY_DOCID, this.getDocid());
        cv.put(KEY_TAG, this.getTag());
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
        // Falls back to songPath when the field is null or empty, so rows read from the table,
        // which has no download_path column, return the song path.
        if (downloadPath == null || downloadPath.length() == 0) {
            return getSongPath();
        } else {
            return downloadPath;
        }
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getSongPath() {
        return songPath;
    }

    public void setSongPath(String song_path) {
        this.songPath = song_path;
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
        // Falls back to the singer and song names joined by a hyphen when the field is null or
        // empty: singer "A" and song "B" give "A-B", and a null name prints as "null".
        if (wbContent == null || wbContent.length() == 0) {
            return String.format("%s-%s", getSingerName(), getSongName());
        } else {
            return wbContent;
        }
    }

    public void setWbContent(String wbContent) {
        this.wbContent = wbContent;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Parses the string written by saveToJson, using the same keys. The fallbacks passed to the
     * helper are -1 for songID and song_type_no, null for strings, and the first Type constant,
     * Music, for type. Malformed JSON is caught and gives null. An unknown type name makes
     * Type.valueOf throw IllegalArgumentException, which is not caught here.
     */
    public static AudioItem2 loadFromJson(String json) {
        AudioItem2 result = null;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObjectHelper helper = new JSONObjectHelper(obj);
            result = new AudioItem2();
            result.songID = helper.getLong("songID", -1);
            result.languageType = (String) helper.get(String.class, "languageType", null);
            result.songName = (String) helper.get(String.class, "songName", null);
            result.singerName = (String) helper.get(String.class, "singerName", null);
            result.songPath = (String) helper.get(String.class, "songPath", null);
            result.downloadPath = (String) helper.get(String.class, "downloadPath", null);
            result.song_type_no = (Integer) helper.get(Integer.class, "song_type_no", -1);
            result.masid = (String) helper.get(String.class, "masid", null);
            result.docid = (String) helper.get(String.class, "docid", null);
            result.lrcURL = (String) helper.get(String.class, "lrcURL", null);
            result.wbContent = (String) helper.get(String.class, "wbContent", null);
            result.wbURL = (String) helper.get("wbURL", null);
            result.type = Type.valueOf(helper.getString("type", Type.values()[0].toString()));
            result.tag = (String) helper.get("tag", null);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * A null type is left out, so it loads back as the first constant. Returns null when a put
     * throws JSONException.
     */
    public static String saveToJson(AudioItem2 entity) {
        JSONObject obj = new JSONObject();
        String result = null;
        try {
            // Keys match loadFromJson; the raw downloadPath and wbContent fields are saved, not
            // the getters' fallbacks.
            obj.put("songID", entity.songID);
            obj.put("languageType", entity.languageType);
            obj.put("songName", entity.songName);
            obj.put("singerName", entity.singerName);
            obj.put("songPath", entity.songPath);
            obj.put("downloadPath", entity.downloadPath);
            obj.put("song_type_no", entity.song_type_no);
            obj.put("masid", entity.masid);
            obj.put("docid", entity.docid);
            obj.put("lrcURL", entity.lrcURL);
            obj.put("wbContent", entity.wbContent);
            obj.put("wbURL", entity.wbURL);
            obj.put("type", entity.type == null ? null : entity.type.toString());
            obj.put("tag", entity.tag);
            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds an unstored item from a download record: the local file path becomes songPath, the
     * link becomes downloadPath, and the second title is taken as the singer. When the extend
     * string is non-empty, Gson parses it as an ExtendObject. Its language type then replaces the
     * entity's, even if it is null, and its lrc, masid and wb URLs are copied.
     */
    public static AudioItem2 create(DownloadEntity entity) {
        AudioItem2 item = new AudioItem2();

        entity.getExtend();
        item.setSongPath(entity.getFilePath());
        item.setLanguageType(entity.getLanguage().toString());
        item.setDownloadPath(entity.getLink());

        item.setSingerName(entity.getSecondTitle());
        item.setSongName(entity.getTitle());

        if (!StringHelper.isEmpty(entity.getExtend())) {
            Gson gson = new Gson();
            ExtendObject extendObject = gson.fromJson(entity.getExtend(), ExtendObject.class);
            item.setLanguageType(extendObject.getLanguageType());
            item.setLrcURL(extendObject.getLrcURL());
            item.setMasid(extendObject.getMasid());
            item.setWbURL(extendObject.getWbURL());
        }

        // The type number is fixed at 1 for every item built from a download.
        item.setSongTypeNo(1);
        return item;
    }

    /**
     * The first constant, Music, is also loadFromJson's fallback, so reordering the constants
     * changes what items saved without a type load as.
     */
    public static enum Type {
        Music,
        RadioLive,
        RadioDemand
    }

    /**
     * Appends a newline and the JSON form to Object's default text; if saveToJson returns null,
     * the text ends in "null".
     */
    @Override
    public String toString() {
        // Goes through saveToJson.
        return super.toString() + "\n" + saveToJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        // 自反性:
        if (obj == this) {
            return true;
        }
        // 任何非null的对象x，x.equals(null)必须为false
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AudioItem2)) {
            return false;
        }
        final AudioItem2 other = (AudioItem2) obj;
        // Two stored ids (zero or more) decide alone, one stored and one unstored item never
        // match, and only two unstored items compare singer and song names. For example, id 5 and
        // id -1 with identical names are unequal here, whereas PlayListManager2.add treats them as
        // the same song.
        if (getSongID() >= 0 && other.getSongID() >= 0) {
            return getSongID() == other.getSongID();
        } else if (getSongID() >= 0 || other.getSongID() >= 0) {
            return false;
        } else {
            return StringHelper.equals(this.getSingerName(), other.getSingerName()) &&
                    StringHelper.equals(this.getSongName(), other.getSongName());
        }

    }
}
