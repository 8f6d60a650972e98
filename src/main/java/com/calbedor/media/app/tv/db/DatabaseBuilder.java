/*
 * Converts between a cursor row and an entity T, in both directions.
 */
package com.calbedor.media.app.tv.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	public abstract T build(Cursor cursor);

	public abstract ContentValues deconstruct(T entity);

}
