/*
 * Static lookups for local copies of a song: getSongPath swaps a song URL for the file path of a
 * matching download of category 2 in the current language, and isSongExist asks PlayListManager2
 * for songs with the given title and looks for a matching singer.
 */
package com.calbedor.media.app.music.mediaplayer;

import android.content.Context;

import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.Tool;

import java.util.List;

public class MusicUtil {

	public static String getSongPath(Context context, String songName, String singer, String url) {

		String path = url;

		DownloadDao dao = new DownloadDao(context);
		List<DownloadEntity> list = dao.getEntities("category=? AND language = ?", new String[] { 2 + "", Tool.getLanguage(context) });
		// There is no break, so when several downloads match both title and singer the last one's
		// path wins; a null name or singer returns the URL unchanged.
		for (int i = 0; i < list.size(); i++) {
			DownloadEntity entity = list.get(i);
			if (songName == null || singer == null)
				continue;
			if (songName.equals(entity.getTitle()) && singer.equals(entity.getSecondTitle())) {
				path = entity.getFilePath();
			}
		}
		return path;
	}

	public static boolean isSongExist(Context context, String title, String author) {

		List<AudioItem2> mList = PlayListManager2.getInstance().searchBySongName(context, title);

		if (mList.size() != 0) {
			for (int i = 0; i < mList.size(); i++) {
				AudioItem2 audioItem2 = mList.get(i);
				if (author.equals(audioItem2.getSingerName())) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}
}
