/*
 * Holds one collected item as it is saved and restored: a display name, a url, module, dispatcher
 * and language enums, a date text and an extend string. Extend holds JSON object text that the
 * keyed getter and setters parse, merge into and re-serialize, so several extra fields share one
 * database column. The constructors that take fields stamp the current date from Tool; the empty
 * constructor leaves every field null for the DAO to fill through setters.
 */
package com.calbedor.components.collection;

import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.util.AppConstants.LanguageType;
import com.calbedor.util.AppConstants.ModuleType;
import com.calbedor.util.Tool;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String url;
	private ModuleType moduleType;
	private DispatcherType dispatcherType;
	private LanguageType language;
	private String date;
	private String extend;

	public CollectionEntity() {

	}

	public CollectionEntity(String _name, String _url, ModuleType _mt, DispatcherType _dt, LanguageType _lt) {
		name = _name;
		url = _url;
		moduleType = _mt;
		dispatcherType = _dt;
		language = _lt;
		date = Tool.getCurrentDate();
	}

	/**
	 * Stores the extend text as given, without parsing, so getExtend(String) can only read from it
	 * if it is JSON object text.
	 */
	public CollectionEntity(String _name, String _url, ModuleType _mt, DispatcherType _dt, LanguageType _lt, String _extend) {
		name = _name;
		url = _url;
		moduleType = _mt;
		dispatcherType = _dt;
		language = _lt;
		date = Tool.getCurrentDate();
		extend = _extend;
	}

	/**
	 * Calls the Map setter while extend is still null, so the result is a new JSON object holding
	 * just the map's entries.
	 */
	public CollectionEntity(String _name, String _url, ModuleType _mt, DispatcherType _dt, LanguageType _lt, Map<String, String> _extend) {
		name = _name;
		url = _url;
		moduleType = _mt;
		dispatcherType = _dt;
		language = _lt;
		date = Tool.getCurrentDate();
		setExtend(_extend);

	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}

	public void setModuleType(ModuleType _type) {
		this.moduleType = _type;
	}

	public void setDispatcherType(DispatcherType _dispatcherType) {
		this.dispatcherType = _dispatcherType;
	}

	public DispatcherType getDispatcherType() {
		return dispatcherType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String _date) {
		this.date = _date;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String _extend) {
		this.extend = _extend;
	}

	/**
	 * Parses extend afresh on each call. Returns null when extend is null, is not valid JSON, or
	 * lacks the key, because getString throws JSONException on a missing key and the catch leaves
	 * _value null.
	 */
	public String getExtend(String _key) {
		String _value = null;
		if (getExtend() != null) {
			JSONObject _json = null;
			try {
				_json = new JSONObject(getExtend());
				_value = _json.getString(_key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _value;
	}

	/**
	 * Merges one key into the existing JSON, replacing any earlier value for that key. If extend
	 * is null or fails to parse, the old text is dropped and a new object holding only this key is
	 * written.
	 */
	public void setExtend(String _key, String _value) {
		JSONObject _json = null;
		if (getExtend() != null) {
			try {
				_json = new JSONObject(getExtend());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (_json == null) {
			_json = new JSONObject();
		}

		try {
			_json.put(_key, _value);
			setExtend(_json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same merge to every map entry; a null map throws NullPointerException at keySet.
	 */
	public void setExtend(Map<String, String> _extend) {
		JSONObject _json = null;
		if (getExtend() != null) {
			try {
				_json = new JSONObject(getExtend());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (_json == null) {
			_json = new JSONObject();
		}
		try {
			for (String _key : _extend.keySet()) {
				_json.put(_key, _extend.get(_key));
			}
			setExtend(_json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public LanguageType getLanguage() {
		return language;
	}

	public void setLanguage(LanguageType _language) {
		this.language = _language;
	}

}
