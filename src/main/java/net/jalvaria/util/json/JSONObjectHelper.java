/*
 * Gives by-name typed lookups on a JSONObject that fall back to a caller default. It mirrors the
 * array helper, but its reflective typed get is public and prints conversion failures.
 */
package net.jalvaria.util.json;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectHelper {
	
	JSONObject jsonObject;
	
	/**
	 * There is no null check, so a null object fails with NullPointerException on the first
	 * lookup.
	 */
	public JSONObjectHelper(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
	
	public Object get(String name, Object defaultVal) {
		// A missing name returns the default without touching get, and a JSONException from get is
		// swallowed.
		if(jsonObject.has(name)){
			try {
				defaultVal = jsonObject.get(name);
			} catch (JSONException e) {
				//DO NOTHING
			}
		}
		return defaultVal;
	}
	
	private static final Class<?>[] ALLOWED_VALUE_TYPE = new Class[]{String.class, Boolean.class, Double.class, Integer.class, Long.class};
	public Object get(Class<?> valueType, String name, Object defaultVal){
		boolean allowedType = false;
		for(Class<?> type : ALLOWED_VALUE_TYPE) {
			if(type == valueType) {
				allowedType = true;
				break;
			}
		}
		if(allowedType) {
			Object value = get(name, defaultVal);
			if(valueType.isInstance(value)) {
				return value;
			}else if(value instanceof String){
				// A failed parse prints its stack trace and falls through to the default.
				try {
					Method valueOf = valueType.getMethod("valueOf", String.class);
					return valueOf.invoke(valueType, (String)value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return defaultVal;
	}
	
	public boolean getBoolean(String name, boolean defaultVal) {
		return (Boolean) get(Boolean.class, name, defaultVal);
	}
	
	public double getDouble(String name, double defaultVal) {
		Object value = get(name, defaultVal);
		if(value instanceof String) {
			// An empty string returns the default early, because Double.valueOf("") would throw.
			if(((String)value).equals("")) {
				return defaultVal;
			}
		}
		// A value stored as Integer, e.g. 3, is neither Double nor String, so the default comes
		// back.
		return (Double) get(Double.class, name, defaultVal);
	}
	
	public int getInt(String name, int defaultVal) {
		return (Integer) get(Integer.class, name, defaultVal);
	}
	
	public long getLong(String name, long defaultVal) {
		Object value = get(name, defaultVal);
		if(value instanceof Integer) {
			return (Integer) value;
		}
		return (Long) get(Long.class, name, defaultVal);
	}
	
	public String getString(String name, String defaultVal) {
		Object value = get(name, defaultVal);
		// This is null only when the name is missing and the default is null. JSONObject.NULL
		// becomes the text "null".
		if(value == null)return null;
		return String.valueOf(value);
	}
	
}
