/*
 * Keeps search keywords in search_history and reads them back as ListItem entries whose title is
 * the keyword and whose docid is the row id. get wraps them in a DocItem of channel type 26 with a
 * history icon for display. add skips empty or already stored keywords.
 */
package com.calbedor.xizang.voice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbedor.xizang.voice.entity.DocItem;
import com.calbedor.xizang.voice.entity.ListItem;

import java.util.ArrayList;

public class DBManagerToSearch {

	private static DBHelper helper;
	private static SQLiteDatabase db;

	public static void add(Context context, String keyWords) {
		if(!TextUtils.isEmpty(keyWords)){
			ArrayList<ListItem> list = getPreList(context);
			for(ListItem item : list){
				// Titles come from the key column, so this compares the new keyword exactly, case
				// included, with every stored one.
				if(item.getTitle().equals(keyWords)){
					return;
				}
			}
			helper = DBHelper.getInstance(context);
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("key", keyWords);
			db.insert("search_history", null, cv);
		}
	}

	public static void delete(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		// Removes all keywords, leaving the table and its autoincrement counter in place.
		db.execSQL("DELETE FROM search_history");
	}

	private static ArrayList<ListItem> getPreList(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		Cursor cursor = db.rawQuery("SELECT * FROM search_history", null);
		while (cursor.moveToNext()) {
			ListItem item = new ListItem();
			item.setTitle(cursor.getString(cursor.getColumnIndex("key")));
			// E.g. row id 3 with key "tea" gives a ListItem titled "tea" with docid "3".
			item.setDocid("" + cursor.getInt(cursor.getColumnIndex("id")));
			item.setType("25");
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public static DocItem get(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		Cursor cursor = db.rawQuery("SELECT * FROM search_history", null);
		while (cursor.moveToNext()) {
			ListItem item = new ListItem();
			item.setTitle(cursor.getString(cursor.getColumnIndex("key")));
			item.setDocid("" + cursor.getInt(cursor.getColumnIndex("id")));
			item.setType("26");
			item.setImage("drawable://icon_history");
			list.add(item);
		}
		cursor.close();
		DocItem docItem = new DocItem();
		// Channel type and item type are both 26 here, while the private list used by add marks
		// its items 25.
		docItem.setChannelType(26);
		docItem.setChannels(list);
		return docItem;
	}
	
}
