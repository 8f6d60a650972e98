/*
 * Parses a channel object into a name, read from cname, and an item list built from the docs array
 * with DocumentItem.parse.
 */
package com.calbedor.media.app.video.entry;

import java.util.ArrayList;

import net.jalvaria.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentList {

	private String name;
	private ArrayList<DocumentItem> documentList = new ArrayList<DocumentItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<DocumentItem> getDocumentList() {
		return documentList;
	}

	/**
	 * Copies into the existing list, so the list returned by getDocumentList stays the same
	 * instance.
	 */
	public void setDocumentList(ArrayList<DocumentItem> documentList) {
		this.documentList.clear();
		this.documentList.addAll(documentList);
	}

	public static DocumentList parse(JSONObject obj) throws JSONException {
		JSONObjectHelper objHelper = new JSONObjectHelper(obj);
		DocumentList list = new DocumentList();
		// cname is read through the helper, with null passed as the default.
		list.setName(objHelper.getString("cname", null));

		// With no docs key, the list stays empty; one bad element throws and fails the whole
		// parse.
		if (obj.has("docs")) {
			JSONArray docArray = obj.getJSONArray("docs");
			ArrayList<DocumentItem> itemList = new ArrayList<DocumentItem>();
			for (int i = 0; i < docArray.length(); i++) {
				itemList.add(DocumentItem.parse(docArray.getJSONObject(i)));
			}
			list.setDocumentList(itemList);
		}
		return list;
	}
}
