/*
 * Opens the app's SQLite database, creating a download table and a collection table on first use
 * and upgrading older schemas in place. The shorter constructors fill in DB_NAME, a null cursor
 * factory and DATABASE_VERSION. The platform helper then calls onCreate for a new file, or
 * onUpgrade when the stored version is lower.
 */
package com.calbedor.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	// 数据库名
	public static final String DB_NAME = "xizang_db";

	/**
	 * 版本
	 */
	private static final int DATABASE_VERSION = 7;

	public DBHelper(Context ctx) {
		this(ctx, DB_NAME);
	}

	public DBHelper(Context ctx, String dbName) {
		this(ctx, dbName, null, DATABASE_VERSION);
	}

	public DBHelper(Context ctx, String dbName, SQLiteDatabase.CursorFactory cursorFactory,
					 int dbVersion) {
		super(ctx, dbName, cursorFactory, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets the full current schema here, including the columns that onUpgrade
		// adds to older databases.
		db
				.execSQL("CREATE TABLE IF NOT EXISTS download_tb( "
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, "
						+ "secondTitle VARCHAR, "
						+ "link VARCHAR, file_path VARCHAR, "
						+ "current_size LONG, total_size LONG, category INTEGER, "
						+ "language VARCHAR, "
						+ "extend VARCHAR)");
		db
				.execSQL("CREATE TABLE IF NOT EXISTS collection_tb( "
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, url VARCHAR, "
						+ "type INTEGER, dispatcher_type INTEGER, "
						+ "language VARCHAR, "
						+ "date VARCHAR, extend VARCHAR)");
	}

	// 如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql;
		// Cases have no break, so each step runs together with every later one. From version 4,
		// for example, the code adds collection language (case 4), checks for it again (case 5)
		// and adds collection extend (case 6).
		switch (oldVersion) {

			case 1:
				sql = "ALTER TABLE \"download_tb\" ADD COLUMN \"extend\" VARCHAR DEFAULT(NULL);";
				db.execSQL(sql);

			case 2:
				sql = "ALTER TABLE collection_tb ADD COLUMN dispatcher_type VARCHAR";
				db.execSQL(sql);

			case 3:
				sql = "ALTER TABLE download_tb ADD COLUMN language INTEGER ";
				db.execSQL(sql);

			case 4:
				sql = "ALTER TABLE collection_tb ADD COLUMN language VARCHAR";
				db.execSQL(sql);
			case 5:
				{
					Cursor cursor = db.query("collection_tb", null, null, null,
							null, null, null);
					// Only the column names are read, and the cursor is closed before they are
					// checked. Language is added only when no column of that name exists, so
					// arriving here after case 4 does not add it twice.
					boolean isExit = false;
					String[] columnNames = cursor.getColumnNames();
					cursor.close();
					for (String columnName : columnNames) {
						if (columnName.equals("language")) {
							isExit = true;
							break;
						}
					}
					if (!isExit) {
						sql = "ALTER TABLE collection_tb ADD COLUMN language VARCHAR";
						db.execSQL(sql);
					}
				}
			case 6:
				sql = "ALTER TABLE collection_tb ADD COLUMN extend VARCHAR";
				db.execSQL(sql);
				break;
			default:
				break;
		}
	}
}
