/*
 * Stores viewed items in browse_history as Gson JSON with their docid, tagged with
 * VtibetApplication.zh_CN at write time. Lookups and listing return only rows whose zh matches the
 * current value, while deleteItemById and delete ignore it. Every method fetches the shared helper
 * and a writable database itself, so none depends on an earlier call.
 */
package com.calbedor.xizang.voice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.calbedor.xizang.voice.VtibetApplication;
import com.calbedor.xizang.voice.entity.ListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBManagerToBrowse {

	private static DBHelper helper;
	private static SQLiteDatabase db;
	private static Gson gson = new Gson();

	/**
	 * A null item is ignored, and an item whose docid is already stored under the current zh is
	 * not added twice.
	 */
	public static void add(Context context, ListItem item) {
		if(item != null){
			ArrayList<ListItem> list = getPreList(context);
			for(ListItem item1 : list){
				if(item1.getDocid().equals(item.getDocid())){
					return;
				}
			}
			helper = DBHelper.getInstance(context);
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String key = gson.toJson(item);
			cv.put("key", key);
			cv.put("zh",VtibetApplication.zh_CN);
			cv.put("docid",item.getDocid());
			db.insert("browse_history", null, cv);
		}
	}

	public static ListItem getItemById(Context context,String id){
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		// With several matching rows the loop keeps the last one; with none the result is null.
		Cursor cursor = db.query("browse_history",new String[]{"key"},"docid=? and zh=?",new String[]{id,""+VtibetApplication.zh_CN},null,null,null);
		ListItem item = null;
		while (cursor.moveToNext()) {
			item = gson.fromJson(cursor.getString(cursor.getColumnIndex("key")), ListItem.class);
		}
		cursor.close();
		return item;
	}

	public static int deleteItemById(Context context,String id){
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		// Returns the number of rows deleted, matching the docid under every zh value.
		return db.delete("browse_history","docid=?",new String[]{id});
	}

	public static void delete(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		db.execSQL("DELETE FROM browse_history");
	}

	private static ArrayList<ListItem> getPreList(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		ArrayList<ListItem> list = new ArrayList<ListItem>();
		Cursor cursor = db.rawQuery("SELECT * FROM browse_history where zh = "+VtibetApplication.zh_CN, null);
		while (cursor.moveToNext()) {
			try {
				// Rows are parsed with the JSONObject constructor; a row that fails to parse is
				// logged and left out, so it never counts as a duplicate in add.
				ListItem item = new ListItem(new JSONObject(cursor.getString(cursor.getColumnIndex("key"))));
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}

	/** The history of the current language, newest first. */
	public static ArrayList<ListItem> get(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
		ArrayList<ListItem> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT * FROM browse_history where zh = "+VtibetApplication.zh_CN, null);
		while (cursor.moveToNext()) {
			ListItem item = gson.fromJson(cursor.getString(cursor.getColumnIndex("key")), ListItem.class);
			// Each row is prepended, so the returned order is the reverse of the cursor's.
			list.add(0, item);
		}
		cursor.close();
		return list;
	}
	
}
