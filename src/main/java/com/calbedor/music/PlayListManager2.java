/*
 * Keeps an in-memory copy of the saved play list for each language, in step with the play_list
 * table through MusicDBHelper2. One shared instance maps language type to list. A language's list
 * is loaded on the first add or getAll, and later calls use it. Deletes and updates change the
 * database first and then mirror the change into the cached list if it is loaded, while searches
 * and existence checks query the database.
 */
package com.calbedor.music;

import android.content.Context;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.music.db.MusicDBHelper2;
import com.calbedor.music.types.AudioItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayListManager2 {
    /**
     * Keyed by language type; a missing entry means that language has not been loaded yet, so
     * callers check for null before using it.
     */
    private final HashMap<String, List<AudioItem2>> mPlayListMap;
    private static PlayListManager2 mInstance;

    private PlayListManager2() {
        mPlayListMap = new HashMap<>();
    }

    /**
     * Created lazily on first call; every caller then shares one instance and so one set of cached
     * lists.
     */
    public static PlayListManager2 getInstance() {
        if (mInstance == null) {
            mInstance = new PlayListManager2();
        }
        return mInstance;
    }

    /**
     * Returns the cached list itself, not a copy, or null if the current language is not loaded;
     * changes made to it change the cache.
     */
    private List<AudioItem2> getInnerPlayList() {
        return mPlayListMap.get(XizangVoiceApplication.getInstance().getLangType());
    }

    /**
     * Returns false without touching the database when an equal song is already listed; the item
     * then takes the listed song's id, so the service finds it in the list. Items
     * match when the new item has a stored id (greater than zero) equal to a listed one, or when
     * both singer name and song name are equal. The new item's singer and song names must be
     * non-null.
     */
    public boolean add(Context context, AudioItem2 item) {
        // Loads the current language's list first so the duplicate scan below sees every saved
        // song.
        if (getInnerPlayList() == null) {
            getAll(context);
        }
        boolean hasItem = false;
        for (AudioItem2 i : getInnerPlayList()) {
            if ((item.getSongID() > 0 && i.getSongID() == item.getSongID())
                    || (item.getSingerName().equals(i.getSingerName())
                    && item.getSongName().equals(i.getSongName()))) {
                hasItem = true;
                item.setSongID(i.getSongID());
                break;
            }
        }
        boolean added = false;
        if (!hasItem) {
            // The item enters the cache before the insert; since the list holds this same object,
            // the id set on the next line also appears in the cache.
            getInnerPlayList().add(item);
            MusicDBHelper2 helper = new MusicDBHelper2(context);
            item.setSongID(helper.add(item));
            helper.close();
            added = true;
        }

        return added;
    }

    public List<AudioItem2> getAll(Context context) {
        return getAll(context, XizangVoiceApplication.getInstance().getLangType().toString());
    }


    /**
     * Reads the database only if the current language has no cached list, then returns a new
     * ArrayList copy, so callers can sort or edit the result without changing the cache.
     */
    private List<AudioItem2> getAll(Context context, String languageType) {
        if (getInnerPlayList() == null) {
            MusicDBHelper2 helper = new MusicDBHelper2(context);
            List<AudioItem2> playList = helper.getAll(languageType);
            helper.close();

            mPlayListMap.put(languageType, playList);
        }

        ArrayList<AudioItem2> result = new ArrayList<>();
        result.addAll(getInnerPlayList());

        return result;
    }

    /**
     * Skips the cache and matches the name in every language, because the helper's query filters
     * on song name only.
     */
    public List<AudioItem2> searchBySongName(Context context, String songName) {
        MusicDBHelper2 helper = new MusicDBHelper2(context);
        List<AudioItem2> result = helper.searchBySongName(songName);
        helper.close();
        return result;
    }

    /**
     * Returns the database's deleted-row count; a loaded list drops the first item with this id
     * whatever that count is.
     */
    public int deleteBySongId(Context context, long songId) {
        MusicDBHelper2 helper = new MusicDBHelper2(context);
        int result = helper.deleteBySongId(songId);
        helper.close();

        if (getInnerPlayList() == null) {
            return result;
        }

        AudioItem2 itemToDelete = null;
        for (AudioItem2 item : getInnerPlayList()) {
            if (item.getSongID() == songId) {
                itemToDelete = item;
                break;
            }
        }

        if (itemToDelete != null) {
            getInnerPlayList().remove(itemToDelete);
        }
        return result;
    }

    /**
     * Returns the database's updated-row count; in a loaded list the first item with the same id
     * is replaced by newItem itself, so later edits to newItem also show in the cache.
     */
    public int update(Context context, AudioItem2 newItem) {
        MusicDBHelper2 helper = new MusicDBHelper2(context);
        int result = helper.update(newItem);
        helper.close();

        if (getInnerPlayList() == null) {
            return result;
        }

        int indexToModify = -1;
        for (int i = 0; i < getInnerPlayList().size(); i++) {
            AudioItem2 item = getInnerPlayList().get(i);
            if (newItem.getSongID() == item.getSongID()) {
                indexToModify = i;
                break;
            }
        }
        if (indexToModify >= 0) {
            getInnerPlayList().set(indexToModify, newItem);
        }
        return result;
    }

    /**
     * When nothing is cached, the database count picks its language from isUseBoLang rather than
     * from getLangType.
     */
    public int getCount(Context context) {
        if (getInnerPlayList() != null) {
            return getInnerPlayList().size();
        }

        MusicDBHelper2 helper = new MusicDBHelper2(context);
        int result = helper.getCount();
        helper.close();
        return result;
    }

    public static boolean isExist(Context context, AudioItem2 item) {
        String songName = item.getSongName();
        String singerName = item.getSingerName();
        return isExist(context, songName, singerName);
    }

    /**
     * Searches every language; true when any row has both names equal, so the item's id is not
     * considered.
     */
    public static boolean isExist(Context context, String songName, String singerName) {
        MusicDBHelper2 helper = new MusicDBHelper2(context);
        List<AudioItem2> itemList = helper.search(songName, singerName);
        helper.close();
        return itemList.size() > 0;
    }
}
