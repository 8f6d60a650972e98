/*
 * Stores collected items in one SQLite table and converts rows to and from CollectionEntity.
 * Module and dispatcher types are kept as integer indexes and turned back into enums through their
 * getType lookups, while the language is kept as the enum constant's name and read back with
 * valueOf. Every method opens its own database handle from DBHelper and closes it before
 * returning, so no connection is held between calls. Callers pass a where clause with ?
 * placeholders and matching arguments, which SQLite binds as values.
 */
package com.calbedor.components.collection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.util.AppConstants;
import com.calbedor.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CollectionDao {
	private final String TAG = this.getClass().getSimpleName();

	private DBHelper dbHelper;

	public static final String COLLECTION_TB_NAME = "collection_tb";
	public static final String COLLECTION_ID = "_id";
	public static final String COLLECTION_NAME = "name";
	public static final String COLLECTION_URL = "url";
	public static final String COLLECTION_MODULE_TYPE = "type";
	public static final String COLLECTION_DISPATHER_TYPE = "dispatcher_type";
	public static final String COLLECTION_DATE = "date";
	public static final String COLLECTION_EXTEND = "extend";
	public static final String COLLECTION_LANGUAGE = "language";

	/**
	 * IF NOT EXISTS makes running this statement again a no-op. The _id column is generated by
	 * SQLite and never read back, so rows are addressed only by column values such as url.
	 */
	public static final String COLLECTION_TB_CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + COLLECTION_TB_NAME + "( " + COLLECTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLLECTION_NAME + " VARCHAR, " + COLLECTION_URL + " VARCHAR, " + COLLECTION_MODULE_TYPE + " INTEGER, " + COLLECTION_DISPATHER_TYPE + " INTEGER, " + COLLECTION_LANGUAGE
			+ " VARCHAR, " + COLLECTION_DATE + " VARCHAR, " + COLLECTION_EXTEND + " VARCHAR)";

	public CollectionDao(Context _context) {
		dbHelper = new DBHelper(_context);
	}

	public List<CollectionEntity> getEntities(String _whereClause, String[] _whereArgs) {
		List<CollectionEntity> _entities = new ArrayList<CollectionEntity>();
		SQLiteDatabase _db = null;
		// Only fetching the handle is synchronized, on this DAO instance; the query and the close
		// that follow run outside the lock.
		synchronized (this) {
			_db = dbHelper.getReadableDatabase();
		}
		String[] _columns = { COLLECTION_NAME, COLLECTION_URL, COLLECTION_MODULE_TYPE, COLLECTION_DISPATHER_TYPE, COLLECTION_LANGUAGE, COLLECTION_DATE, COLLECTION_EXTEND };
		Cursor _cursor = _db.query(COLLECTION_TB_NAME, _columns, _whereClause, _whereArgs, null, null, null);

		Log.d(TAG, "query numbers:" + _cursor.getCount());
		// Column positions are resolved once before the loop rather than per row.
		int _nameIndex = _cursor.getColumnIndex(COLLECTION_NAME);
		int _urlIndex = _cursor.getColumnIndex(COLLECTION_URL);
		int _mtIndex = _cursor.getColumnIndex(COLLECTION_MODULE_TYPE);
		int _dtIndex = _cursor.getColumnIndex(COLLECTION_DISPATHER_TYPE);
		int _langIndex = _cursor.getColumnIndex(COLLECTION_LANGUAGE);
		int _dateIndex = _cursor.getColumnIndex(COLLECTION_DATE);
		int _extendIndex = _cursor.getColumnIndex(COLLECTION_EXTEND);

		while (_cursor.moveToNext()) {
			CollectionEntity collectionEntity = new CollectionEntity();
			collectionEntity.setName(_cursor.getString(_nameIndex));
			collectionEntity.setUrl(_cursor.getString(_urlIndex));
			collectionEntity.setModuleType(AppConstants.ModuleType.getType(_cursor.getInt(_mtIndex)));
			collectionEntity.setDispatcherType(Dispatcher.DispatcherType.getType(_cursor.getInt(_dtIndex)));
			// valueOf throws IllegalArgumentException unless the stored text is exactly a
			// LanguageType constant name, which insertEntity provides by writing name().
			collectionEntity.setLanguage(AppConstants.LanguageType.valueOf(_cursor.getString(_langIndex)));
			collectionEntity.setDate(_cursor.getString(_dateIndex));
			collectionEntity.setExtend(_cursor.getString(_extendIndex));

			_entities.add(collectionEntity);
		}
		_cursor.close();
		_db.close();
		return _entities;
	}

	public int deleteEntities(String _whereClause, String[] _whereArgs) {
		SQLiteDatabase _db = dbHelper.getWritableDatabase();
		// Returns the number of rows removed. Every row matching the clause goes, so duplicates of
		// one url are deleted together.
		int _result = _db.delete(COLLECTION_TB_NAME, _whereClause, _whereArgs);
		_db.close();
		return _result;
	}

	public long insertEntity(CollectionEntity _entity) {
		SQLiteDatabase _db = dbHelper.getWritableDatabase();
		ContentValues _newValues = new ContentValues();

		_newValues.put(COLLECTION_NAME, _entity.getName());
		_newValues.put(COLLECTION_URL, _entity.getUrl());
		// The module, dispatcher and language values are each dereferenced here, so an entity with
		// any of them null cannot be inserted.
		_newValues.put(COLLECTION_MODULE_TYPE, _entity.getModuleType().getIndex());
		_newValues.put(COLLECTION_DISPATHER_TYPE, _entity.getDispatcherType().getIndex());
		_newValues.put(COLLECTION_LANGUAGE, _entity.getLanguage().name());
		_newValues.put(COLLECTION_DATE, _entity.getDate());
		_newValues.put(COLLECTION_EXTEND, _entity.getExtend());

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		long _result = _db.insert(COLLECTION_TB_NAME, null, _newValues);
		_db.close();

		return _result;
	}

	public int getCollectionsNum(String _whereClause, String[] _whereArgs) {
		SQLiteDatabase _db = dbHelper.getReadableDatabase();

		// Counts by fetching all columns of the matching rows and taking the cursor size; only the
		// count is used.
		Cursor _cursor = _db.query(COLLECTION_TB_NAME, null, _whereClause, _whereArgs, null, null, null);
		int _num = _cursor.getCount();

		_cursor.close();
		_db.close();

		return _num;
	}
}
