/*
 * Owns the SQLite file database.db with two tables: search_history holds keywords, and
 * browse_history holds serialized items with their docid and zh value. Any version change drops
 * both tables and recreates them, erasing all stored history.
 */
package com.calbedor.xizang.voice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number runs onUpgrade on existing installs.
	 */
	public static final int VERSION = 2;
	public static final String NAME = "database.db";
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS search_history(id INTEGER PRIMARY KEY AUTOINCREMENT,key VARCHAR)";
	public static final String CREATE_TABLE_SQL_1 = "CREATE TABLE IF NOT EXISTS browse_history(id INTEGER PRIMARY KEY AUTOINCREMENT,key VARCHAR,docid VARCHAR,zh INTEGER)";
	public static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS search_history";
	public static DBHelper sInstance;

	/**
	 * The first call creates the shared helper; later calls return it and ignore the context
	 * passed.
	 */
	public static DBHelper getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new DBHelper(context, NAME, null, VERSION);
		}
		return sInstance;
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                     int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
		db.execSQL(CREATE_TABLE_SQL_1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_SQL);
		db.execSQL("DROP TABLE IF EXISTS browse_history");
		onCreate(db);
	}

}
