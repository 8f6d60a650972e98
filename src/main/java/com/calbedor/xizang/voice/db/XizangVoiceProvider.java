/*
 * Exposes one SQLite table, lovehome, through a ContentProvider. A URI ending in lovehome
 * addresses the whole table (match code 1), and lovehome/<number> addresses one row by _id (code
 * 2). The nested helper creates the table, and on any version change it drops and recreates it.
 * Each operation gets the writable database from the helper, runs the SQL for the matched code,
 * and notifies the content resolver so that cursors returned by query hear about changes.
 */
package com.calbedor.xizang.voice.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.calbedor.media.app.tv.db.DBColumns;

public class XizangVoiceProvider extends ContentProvider {

	public static final String DB_NAME = "TianDiProviderdb.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate lovehome, which discards all stored
	 * rows.
	 */
	public static final int DB_VERSION = 11;
	private static final UriMatcher matcher;
	static {
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI("com.eagle.tiandi.provider", "lovehome", 1);
		// The # wildcard matches only a numeric segment, so a non-numeric id matches neither code.
		matcher.addURI("com.eagle.tiandi.provider", "lovehome/#", 2);
	}

	private SQLiteDatabase db;// 对应数据库
	private TianDiDBHelper mOpenHelper;

	public static class TianDiDBHelper extends SQLiteOpenHelper {

		public TianDiDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			System.out.println("TianDiProvider.TianDiDBHelper.TianDiDBHelper()");
		}

		/**
		 * Every column except _id is TEXT, so flags such as is_installed and numbers such as
		 * file_size are stored as strings. _id, as INTEGER PRIMARY KEY, takes SQLite's row id.
		 */
		public void onCreate(SQLiteDatabase db) {
			System.out.println("TianDiProvider.TianDiDBHelper.onCreate()");
			
			StringBuffer loveHome = new StringBuffer();
			loveHome.append("CREATE TABLE ")
					.append("lovehome").append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY ,")
					.append("appid").append(" TEXT ,")
					.append("app_title").append(" TEXT ,")
					.append("custom_icon").append(" TEXT ,")
					.append("download_url").append(" TEXT ,")
					.append("file_size").append(" TEXT ,")
					.append("min_version").append(" TEXT ,")
					.append("owner").append(" TEXT ,")
					.append("love_home_order").append(" TEXT ,")
					.append("package_name").append(" TEXT ,")
					.append("short_title").append(" TEXT ,")
					.append("update_time").append(" TEXT ,")
					.append("is_download").append(" TEXT ,")
					.append("is_installed").append(" TEXT ,")
					.append("versioncode").append(" TEXT")
					.append(");");
			db.execSQL(loveHome.toString());
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS lovehome");
			onCreate(db);
		}

		public void add(SQLiteDatabase db, String packageName, String isInstalled) {
			ContentValues values = new ContentValues();
			values.put("package_name", packageName);
			values.put("is_installed", isInstalled); // 1：已经安装
			db.insert("lovehome", "", values);
		}
		
		public void add2(SQLiteDatabase db, String packageName,String url,String is_downLoad) {
			ContentValues values = new ContentValues();
			values.put("package_name", packageName);
			values.put("download_url", url);
			values.put("is_download", is_downLoad);
			db.insert("lovehome", "0", values);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		db = mOpenHelper.getWritableDatabase();
		int count;
		switch(matcher.match(uri))
		{
		case 1:
			count = db.delete("lovehome", selection, selectionArgs);
			break;
		case 2:
			// In lovehome/<id>, segment 0 is the table name and segment 1 is the id.
			String id = uri.getPathSegments().get(1);
			// The caller's selection is parenthesised and ANDed with the id, so an OR inside it
			// cannot reach rows beyond this one.
			count = db.delete("lovehome",
					"_id=" + id + (!TextUtils.isEmpty(selection) ?" AND (" + selection + ")": ""), selectionArgs);
			break;
			default:
				throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		System.out.println("TianDiProvider.getType()");
		String s;
		switch (matcher.match(uri)) {
		case 1:
			s = "vnd.android.cursor.dir/lovehome";
			break;
		case 2:
			s = "vnd.android.cursor.item/lovehome";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return s;
	}// 获得content类型

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db = mOpenHelper.getWritableDatabase();
		long rowId;
		if (matcher.match(uri) == 1){
			rowId = db.insert("lovehome", null, values);
		} else{
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, so any result that is not positive raises
		// an exception instead of returning a URI.
		if (rowId>0)
		{
			Uri noteUri = ContentUris.withAppendedId(DBColumns.Columns.CONTENT_URI, rowId);
	           getContext().getContentResolver().notifyChange(noteUri, null);
	           return noteUri;
		}else{
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the database; it is opened on the first operation
		// that calls getWritableDatabase.
		mOpenHelper = new TianDiDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c;
		db = mOpenHelper.getWritableDatabase();
		 String orderBy;
		 
		 // With no sort order given, rows come newest first by update_time.
		 if (TextUtils.isEmpty(sortOrder)) {
			 orderBy = "update_time DESC";
		} else {
			 orderBy = sortOrder;
		}
		switch(matcher.match(uri))
		{
		case 1:
			c = db.query("lovehome", projection, selection, selectionArgs, null, null, orderBy);
			break;
		case 2:
			String id = uri.getPathSegments().get(1);
			c = db.query("lovehome", projection, "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, orderBy);
			break;
			default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Registers the cursor against the requested URI so that a notifyChange on that URI tells
		// its observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}// 查询

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int i = 0;
		
		db = mOpenHelper.getWritableDatabase();
		// A single-row URI limits the update to that row; any other URI runs the selection over the
		// whole table. The result is the number of changed rows, or 0 when none changed.
		String where = selection;
		String[] whereArgs = selectionArgs;
		if (matcher.match(uri) == 2) {
			where = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
			// The id is placed first to match the leading "?". For example, lovehome/7 with
			// selection "owner=?" and args {"a"} gives "_id=? AND (owner=?)" with args {"7","a"}.
			whereArgs = DatabaseUtils.appendSelectionArgs(new String[] {uri.getPathSegments().get(1)},
					selectionArgs != null ? selectionArgs : new String[0]);
		}
		long rowId = db.update("lovehome", values, where, whereArgs);//返回被更新的行数
		if(rowId >0)
		{
			Uri noteUri = ContentUris.withAppendedId(DBColumns.Columns.CONTENT_URI, rowId);
			// Unlike delete, observers are notified only when at least one row changed.
			getContext().getContentResolver().notifyChange(uri, null);
			i =(int)rowId;
		}
		return i;
	}

}
