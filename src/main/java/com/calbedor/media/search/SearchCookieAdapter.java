/*
 * Lists the saved search keywords newest first, each row with a delete control. The constructor
 * and the delete handler both split the caret-separated history string and reverse it. Deleting
 * writes the shortened string back under the same preferences key that SearchActivity reads, then
 * refreshes the list in place.
 */
package com.calbedor.media.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbedor.xizang.voice.R;

import java.util.ArrayList;
import java.util.Collections;

public class SearchCookieAdapter extends BaseAdapter{
	private ArrayList<String> mList;
	private Context mContext;
	private String mData;
	
	public SearchCookieAdapter(Context context, String stringSet) {
		mContext = context;
		mData = stringSet;
		String[] strArr = mData.split("\\^");
		mList = new ArrayList<String>();
		for (String string : strArr) {
			mList.add(string);
		}
		Collections.reverse(mList);
	}
	
	public int getCount() {
		// An empty history still splits into one empty string, so the raw string is checked
		// directly in order to report zero rows.
		return mData.equals("") ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call, and the delete listener captures this row's
		// keyword.
		View returnView = LayoutInflater.from(mContext).inflate(R.layout.serach_cookie_list, null);
		TextView textView = (TextView) returnView.findViewById(R.id.cookie_text);
		textView.setText(mList.get(position));
		
		View ViewDel = returnView.findViewById(R.id.delete);
		final String deleteKey = mList.get(position);
		ViewDel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("search_key", Context.MODE_PRIVATE);
				String keySet = sharedPreferences.getString("search_key_set", null);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				String stringNew = delKeyFromKetSet(deleteKey, new StringBuilder(keySet)).toString();
				editor.putString("search_key_set", stringNew);
				editor.commit();
				mData = stringNew;
				String[] strArr = stringNew.split("\\^");
				mList = new ArrayList<String>();
				for (String string : strArr) {
					mList.add(string);
				}
				Collections.reverse(mList);
				notifyDataSetChanged();
			}
		});
		return returnView;
	}
	
	/**
	 * Removes only the first entry equal to key and joins the rest with a trailing caret, so key b
	 * in "a^b^c^" gives "a^c^". An absent key leaves the entries as they were.
	 */
	public StringBuilder delKeyFromKetSet(String key, StringBuilder keySet){
		String[] keySetArr = keySet.toString().split("\\^");
		int delIndex = -1;
		for (int i = 0; i < keySetArr.length; i++) {
			if (keySetArr[i].equals(key)) {
				delIndex = i;
				break;
			}
		}
		StringBuilder focusKeySet = new StringBuilder("");
		for (int i = 0; i < keySetArr.length; i++) {
			if (i!=delIndex) {
				focusKeySet.append(keySetArr[i] + "^");
			}
		}
		return focusKeySet;
	}
	
	
}
