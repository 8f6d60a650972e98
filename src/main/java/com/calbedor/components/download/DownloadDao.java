/*
 * Reads and writes download records in a single SQLite table through DBHelper, mapping each row to
 * a DownloadEntity and back. Callers pass their own where clause and arguments for bulk queries,
 * deletes and updates, while getEntity looks up a record by link. Language is stored as the enum
 * constant's name and read back with valueOf, so both sides must agree. close releases the helper
 * once the owner is done with it.
 */
package com.calbedor.components.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbedor.util.AppConstants;
import com.calbedor.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Dao 数据库操作对象
 * 
 */

public class DownloadDao {

	public static final String DOWNLOAD_INFO_TB_NAME = "download_tb";
	/**
	 * The link column has no unique constraint, so several rows may share a link. getEntity reads
	 * only the first of them, and deleting by link removes them all.
	 */
	public static final String DOWNLOAD_INFO_TB_CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ DOWNLOAD_INFO_TB_NAME
			+ "( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "title VARCHAR, "
			+ "secondTitle VARCHAR, "
			+ "link VARCHAR, "
			+ "file_path VARCHAR, "
			+ "current_size LONG, "
			+ "total_size LONG, "
			+ "category INTEGER, "
			+ "language VARCHAR, " + "extend VARCHAR)";

	/**
	 * Column names used in queries, in ContentValues and in callers' where clauses. They must
	 * match the create statement above.
	 */
	public static final String DOWNLOAD_ID = "_id";
	public static final String DOWNLOAD_URL = "link";
	public static final String DOWNLOAD_PATH = "file_path";
	public static final String DOWNLOAD_EXTEND = "extend";
	public static final String DOWNLOAD_TITLE = "title";
	public static final String DOWNLOAD_SECOND_TITLE = "secondTitle";
	public static final String DOWNLOAD_CURRENT_SIZE = "current_size";
	public static final String DOWNLOAD_TOTAL_SIZE = "total_size";
	public static final String DOWNLOAD_CATEGORY = "category";
	public static final String DOWNLOAD_LANGUAGE = "language";

	private DBHelper dbHelper;
	private final String TAG = getClass().getSimpleName();

	public DownloadDao(Context _context) {
		dbHelper = new DBHelper(_context);
	}

	/**
	 * A null where clause with null args returns every row. Column indexes are looked up once,
	 * before the loop. When nothing matches, the result is an empty list, never null.
	 */
	public List<DownloadEntity> getEntities(String _where,
			String[] _whereArgs) {
		List<DownloadEntity> downloadInfos = new ArrayList<DownloadEntity>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tb_name = DOWNLOAD_INFO_TB_NAME;
		String[] columns = { DOWNLOAD_TITLE, DOWNLOAD_SECOND_TITLE,
				DOWNLOAD_URL, DOWNLOAD_PATH, DOWNLOAD_CURRENT_SIZE,
				DOWNLOAD_TOTAL_SIZE, DOWNLOAD_CATEGORY,
				DOWNLOAD_LANGUAGE, DOWNLOAD_EXTEND};
		Cursor c = db.query(tb_name, columns, _where,
				_whereArgs, null, null, null);
		Log.d(TAG, "query numbers:" + c.getCount());
		int indexTitle = c
				.getColumnIndex(DOWNLOAD_TITLE);
		int indexSecondTitle = c
				.getColumnIndex(DOWNLOAD_SECOND_TITLE);
		int indexUrl = c
				.getColumnIndex(DOWNLOAD_URL);
		int indexPath = c
				.getColumnIndex(DOWNLOAD_PATH);
		int indexCurrentSize = c
				.getColumnIndex(DOWNLOAD_CURRENT_SIZE);
		int indexTotalSize = c
				.getColumnIndex(DOWNLOAD_TOTAL_SIZE);
		int indexCategory = c
				.getColumnIndex(DOWNLOAD_CATEGORY);
		int indexLanguage = c
				.getColumnIndex(DOWNLOAD_LANGUAGE);
		int indexExtend = c
				.getColumnIndex(DOWNLOAD_EXTEND);
		while (c.moveToNext()) {
			DownloadEntity item = new DownloadEntity();
			item.setTitle(c.getString(indexTitle));
			item.setSecondTitle(c.getString(indexSecondTitle));
			item.setLink(c.getString(indexUrl));
			item.setFilePath(c.getString(indexPath));
			item.setCurrentSize(c.getLong(indexCurrentSize));
			item.setTotalSize(c.getLong(indexTotalSize));
			item.setCategory(c.getInt(indexCategory));
			// valueOf throws if the stored text is not the name of a LanguageType constant, and it
			// also throws when the value is null.
			item.setLanguage(AppConstants.LanguageType.valueOf(c.getString(indexLanguage)));
			item.setExtend(c.getString(indexExtend));
			downloadInfos.add(item);
		}
		// Closing the cursor releases its results. The database itself is left to DBHelper.
		c.close();
		return downloadInfos;
	}

	/**
	 * Returns null when no row has the given link.
	 */
	public DownloadEntity getEntity(String _url) {
		DownloadEntity downloadInfo = null;
		String where = DOWNLOAD_URL + " = ? ";
		String args[] = { _url };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tb_name = DOWNLOAD_INFO_TB_NAME;
		String[] columns = { DOWNLOAD_TITLE, DOWNLOAD_SECOND_TITLE,
				DOWNLOAD_URL, DOWNLOAD_PATH, DOWNLOAD_CURRENT_SIZE,
				DOWNLOAD_TOTAL_SIZE, DOWNLOAD_CATEGORY,
				DOWNLOAD_LANGUAGE, DOWNLOAD_EXTEND };
		Cursor c = db.query(tb_name, columns, where, args, null, null, null);
		int indexTitle = c
				.getColumnIndex(DOWNLOAD_TITLE);
		int indexSecondTitle = c
				.getColumnIndex(DOWNLOAD_SECOND_TITLE);
		int indexUrl = c
				.getColumnIndex(DOWNLOAD_URL);
		int indexPath = c
				.getColumnIndex(DOWNLOAD_PATH);
		int indexCurrentSize = c
				.getColumnIndex(DOWNLOAD_CURRENT_SIZE);
		int indexTotalSize = c
				.getColumnIndex(DOWNLOAD_TOTAL_SIZE);
		int indexCategory = c
				.getColumnIndex(DOWNLOAD_CATEGORY);
		int indexLanguage = c
				.getColumnIndex(DOWNLOAD_LANGUAGE);
		int indexExtend = c
				.getColumnIndex(DOWNLOAD_EXTEND);
		// Only the first matching row is read.
		if (c.moveToNext()) {
			downloadInfo = new DownloadEntity();
			downloadInfo.setTitle(c.getString(indexTitle));
			downloadInfo.setSecondTitle(c.getString(indexSecondTitle));
			downloadInfo.setLink(c.getString(indexUrl));
			downloadInfo.setFilePath(c.getString(indexPath));
			downloadInfo.setCurrentSize(c.getLong(indexCurrentSize));
			downloadInfo.setTotalSize(c.getLong(indexTotalSize));
			downloadInfo.setCategory(c.getInt(indexCategory));
			downloadInfo.setLanguage(AppConstants.LanguageType.valueOf(c.getString(indexLanguage)));
			downloadInfo.setExtend(c.getString(indexExtend));
		}
		c.close();
		return downloadInfo;
	}

	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails. getLanguage must not return
	 * null, because name() is called on it.
	 */
	public long insertEntity(DownloadEntity _entity) {
		ContentValues values = new ContentValues();
		values.put(DOWNLOAD_TITLE, _entity.getTitle());
		values.put(DOWNLOAD_SECOND_TITLE, _entity.getSecondTitle());
		values.put(DOWNLOAD_URL, _entity.getLink());
		values.put(DOWNLOAD_PATH, _entity.getFilePath());
		values.put(DOWNLOAD_CURRENT_SIZE, _entity.getCurrentSize());
		values.put(DOWNLOAD_TOTAL_SIZE, _entity.getTotalSize());
		values.put(DOWNLOAD_CATEGORY, _entity.getCategory());
		values.put(DOWNLOAD_LANGUAGE, _entity.getLanguage().name());
		values.put(DOWNLOAD_EXTEND, _entity.getExtend());
		long id = dbHelper.getWritableDatabase().insert(DOWNLOAD_INFO_TB_NAME,
				null, values);
		return id;
	}

	/**
	 * Returns the number of rows removed. The ? placeholders in the where clause are filled from
	 * the args in order.
	 */
	public int deleteEntities(String _where,
			String[] _whereArgs) {
		int num = dbHelper.getWritableDatabase().delete(DOWNLOAD_INFO_TB_NAME,
				_where, _whereArgs);
		return num;
	}

	/**
	 * _values holds only the columns to change. Returns the number of rows affected.
	 */
	public int updateEntities(ContentValues _values, String _where,
			String[] _whereArgs) {
		int num = dbHelper.getWritableDatabase().update(DOWNLOAD_INFO_TB_NAME,
				_values, _where, _whereArgs);
		return num;
	}

	/**
	 * Called from DownloadActivity.onDestroy.
	 */
	public void close() {
		dbHelper.close();
	}
}
