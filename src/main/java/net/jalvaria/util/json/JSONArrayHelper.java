/*
 * Wraps a JSONArray with index lookups that return a caller-supplied default instead of throwing.
 * The typed getters go through a private reflective get that accepts only five boxed types. It
 * returns a value as-is when it already has the requested type, or parses a string through that
 * type's valueOf(String).
 */
package net.jalvaria.util.json;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONArrayHelper {

	JSONArray jsonArray;

	public JSONArrayHelper(JSONArray jsonArray) {
		if(jsonArray == null) {
			throw new NullPointerException();
		}
		this.jsonArray = jsonArray;
	}
	
	/**
	 * Any exception, such as an index out of range, leaves defaultVal as the result.
	 * JSONObject.NULL is returned as-is.
	 */
	public Object get(int index, Object defaultVal) {
		try {
			defaultVal = jsonArray.get(index);
		} catch (Exception e) {
			//DO NOTHING
		}
		return defaultVal;
	}
	
	private static final Class<?>[] ALLOWED_VALUE_TYPE = new Class[]{String.class, Boolean.class, Double.class, Integer.class, Long.class};
	private Object get(Class<?> valueType, int index, Object defaultVal){
		boolean allowedType = false;
		// Matches by class identity only, so a subclass or primitive class is not accepted.
		for(Class<?> type : ALLOWED_VALUE_TYPE) {
			try {
				if(type == valueType) {
					allowedType = true;
					break;
				}
			} catch (Exception e) {
				break;
			}
		}
		try {
			if(allowedType) {
				Object value = get(index, defaultVal);
				// For Integer.class, the string "42" becomes 42. For "abc", the parse throws, the
				// catch below swallows it, and the default is returned.
				if(valueType.isInstance(value)) {
					return value;
				}else if(value instanceof String){
					Method valueOf = valueType.getMethod("valueOf", String.class);
					return valueOf.invoke(valueType, (String)value);
				}
			}
		} catch (Exception e) {
		}
		// Also reached for a value of another type, e.g. an Integer element requested as Double.
		return defaultVal;
	}
	
	public boolean getBoolean(int index, boolean defaultVal) {
		return (Boolean) get(Boolean.class, index, defaultVal);
	}
	
	public double getDouble(int index, Double defaultVal) {
		return (Double) get(Double.class, index, defaultVal);
	}
	
	public int getInt(int index, int defaultVal) {
		return (Integer) get(Integer.class, index, defaultVal);
	}
	
	public long getLong(int index, long defaultVal) {
		// An Integer element would fail the Long.class instance check, so it is widened here
		// first.
		Object value = get(index, defaultVal);
		if(value instanceof Integer) {
			return (Integer) value;
		}
		return (Long) get(Long.class, index, defaultVal);
	}
	
	public String getString(int index, String defaultVal) {
		Object value = get(index, defaultVal);
		// Maps JSONObject.NULL to the default rather than the text "null".
		if(JSONObject.NULL.equals(value)) {
			return defaultVal;
		}
		return String.valueOf(value);
	}
}
