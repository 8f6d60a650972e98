/*
 * Static wrappers around MusicDBHelper for the play list. Each call opens a new helper, runs one
 * operation, closes the helper and returns its result, so no helper or database handle is kept
 * between calls. add also shows a success toast, and getCount counts only the language chosen in
 * the application settings.
 */
package com.calbedor.media.app.music.db;

import android.content.Context;
import android.widget.Toast;

import com.calbedor.music.types.AudioItem2;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.List;

public class PlayListManager {

    /**
     * 添加一条音频信息
     * @param mAudioItem2
     */
    public static void add(Context context, AudioItem2 mAudioItem2) {

        MusicDBHelper helper = new MusicDBHelper(context);
        helper.add(mAudioItem2);
        helper.close();

        // Reached only when the insert did not throw, so the toast follows a stored row.
        BoToast.makeToast(context, R.string.music_add_success,Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据语种查找播放列表
     * @param languageType
     * @return
     */
    public static List<AudioItem2> getAll(Context context, String languageType){
        // The list is filled before close, so callers keep using it after the helper is closed.
        MusicDBHelper helper = new MusicDBHelper(context);
        List<AudioItem2> playList = helper.getAll(languageType);
        helper.close();
        return playList;
    }

    public static List<AudioItem2> searchBySongName(Context context, String songName){
        MusicDBHelper helper = new MusicDBHelper(context);
        List<AudioItem2> musicMessages = helper.searchBySongName(songName);
        helper.close();
        return musicMessages;
    }


    /**
     * 根据songId删除一条记录
     * @param songId
     * @return
     */
    public static int deleteBySongId(Context context,long songId){
        MusicDBHelper helper = new MusicDBHelper(context);
        int result = helper.deleteBySongId(songId);
        helper.close();
        return result;
    }

    /**
     * @param audioItem2 要更新的信息
     * @return 受影响的行数
     */
    public static int update(Context context,AudioItem2 audioItem2) {
        MusicDBHelper helper = new MusicDBHelper(context);
        int result = helper.update(audioItem2);
        helper.close();
        return result;
    }

	/**
	 * Counts rows for the language currently selected in the application, not a language given by
	 * the caller.
	 */
	public static int getCount(Context context) {
		MusicDBHelper helper = new MusicDBHelper(context);
		int count = helper.getCount();
		helper.close();
		return count;
	}
}
