/*
 * Wraps a delegate org.json JSONObject and forwards each overridden operation to it. The base
 * object from super() stays empty, so any JSONObject method not overridden here would see that
 * empty state instead of the delegate. The typed get methods check isNull first, so an absent key
 * or a JSON null gives null, false, 0 or "" instead of throwing. get wraps nested plain objects
 * and arrays in TRSJSONObject or TRSJSONArray, and getJSONObject and getJSONArray rely on that.
 * The opt family and the puts go straight to the delegate and return unwrapped results.
 */
package com.calbedor.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TRSJSONObject extends JSONObject {
    /**
     * Holds all the members. Every constructor sets it.
     */
    private JSONObject mJSONObj = null;

    public TRSJSONObject() {
        super();
        mJSONObj = new JSONObject();
    }

    public TRSJSONObject(JSONObject jsonObj) {
        super();
        // The given object is kept by reference, so edits through either one affect the same
        // members.
        mJSONObj = jsonObj;
    }

    public TRSJSONObject(JSONObject _copyFrom, String[] _names) throws JSONException {
        super();
        // Only the listed names are copied from the source into a new delegate.
        mJSONObj = new JSONObject(_copyFrom, _names);
    }

    public TRSJSONObject(JSONTokener _readFrom) throws JSONException {
        super();
        // Malformed input makes the JSONObject constructor throw, so no wrapper is created.
        mJSONObj = new JSONObject(_readFrom);
    }

    public TRSJSONObject(Map<?, ?> _copyFrom) {
        super();
        mJSONObj = new JSONObject(_copyFrom);
    }

    public TRSJSONObject(String _json) throws JSONException {
        super();
        mJSONObj = new JSONObject(_json);
    }

    @Override
    public Object get(String _name) throws JSONException {
        // isNull is true for an absent key and for a JSON null, so both {"a":null}.get("a") and
        // get("b") return null instead of throwing. A plain nested object or array is wrapped
        // around the same instance.
        Object o = isNull(_name) ? null : mJSONObj.get(_name);
        if (o instanceof JSONObject && !(o instanceof TRSJSONObject)) {
            o = new TRSJSONObject((JSONObject)o);
        } else if (o instanceof JSONArray && !(o instanceof TRSJSONArray)) {
            o = new TRSJSONArray((JSONArray)o);
        }
        return o;
    }

    @Override
    public boolean getBoolean(String _name) throws JSONException {
        // An absent key or a null value gives false. A value that is present but cannot be read as
        // a boolean still throws from the delegate.
        return isNull(_name) ? false : mJSONObj.getBoolean(_name);
    }

    @Override
    public double getDouble(String _name) throws JSONException {
        // An absent key or a null value gives 0. Other values that are not numbers still throw.
        return isNull(_name) ? 0 : mJSONObj.getDouble(_name);
    }

    @Override
    public int getInt(String _name) throws JSONException {
        return isNull(_name) ? 0 : mJSONObj.getInt(_name);
    }

    @Override
    public long getLong(String _name) throws JSONException {
        return isNull(_name) ? 0 : mJSONObj.getLong(_name);
    }

    @Override
    public String getString(String _name) throws JSONException {
        // An absent key or a null value gives "" instead of throwing.
        return isNull(_name) ? "" : mJSONObj.getString(_name);
    }

    @Override
    public JSONArray getJSONArray(String _name) throws JSONException {
        // Returns null for a missing or null key. Callers must check before use. A value of
        // another type throws a JSONException.
        Object o = get(_name);
        // For {"list":null}, getJSONArray("list") returns null. A non-null value that is not an
        // array throws.
        if (o == null || o instanceof JSONArray) {
            return (JSONArray)o;
        }
        throw new JSONException("Value at " + _name + " is not a JSONArray");
    }

    @Override
    public JSONObject getJSONObject(String _name) throws JSONException {
        Object o = get(_name);
        // This returns null for an absent or null key, and otherwise a TRSJSONObject built by get.
        if (o == null || o instanceof JSONObject) {
            return (JSONObject)o;
        }
        throw new JSONException("Value at " + _name + " is not a JSONObject");
    }

    @Override
    public int length() {
        return mJSONObj.length();
    }

    @Override
    public JSONObject put(String _name, boolean _value) throws JSONException {
        // Each put returns the delegate, not this wrapper, so chained calls continue on the plain
        // JSONObject.
        return mJSONObj.put(_name, _value);
    }

    @Override
    public JSONObject put(String _name, double _value) throws JSONException {
        return mJSONObj.put(_name, _value);
    }

    @Override
    public JSONObject put(String _name, int _value) throws JSONException {
        return mJSONObj.put(_name, _value);
    }

    @Override
    public JSONObject put(String _name, long _value) throws JSONException {
        return mJSONObj.put(_name, _value);
    }

    @Override
    public JSONObject put(String _name, Object _value) throws JSONException {
        return mJSONObj.put(_name, _value);
    }

    @Override
    public JSONObject putOpt(String _name, Object _value) throws JSONException {
        // This is forwarded, so the delegate's rules for null names and values apply.
        return mJSONObj.putOpt(_name, _value);
    }

    @Override
    public JSONObject accumulate(String _name, Object _value) throws JSONException {
        // This is forwarded unchanged: repeated values for one name are combined by the delegate.
        return mJSONObj.accumulate(_name, _value);
    }

    @Override
    public Object remove(String _name) {
        return mJSONObj.remove(_name);
    }

    @Override
    public boolean isNull(String _name) {
        // The typed getters above rely on this to treat a missing key like a JSON null.
        return mJSONObj.isNull(_name);
    }

    @Override
    public boolean has(String _name) {
        return mJSONObj.has(_name);
    }

    @Override
    public Object opt(String _name) {
        // The raw stored value is returned without wrapping, unlike get.
        return mJSONObj.opt(_name);
    }

    @Override
    public boolean optBoolean(String _name) {
        return mJSONObj.optBoolean(_name);
    }

    @Override
    public boolean optBoolean(String _name, boolean _fallback) {
        return mJSONObj.optBoolean(_name, _fallback);
    }

    @Override
    public double optDouble(String _name) {
        return mJSONObj.optDouble(_name);
    }

    @Override
    public double optDouble(String _name, double _fallback) {
        return mJSONObj.optDouble(_name, _fallback);
    }

    @Override
    public int optInt(String _name) {
        return mJSONObj.optInt(_name);
    }

    @Override
    public int optInt(String _name, int _fallback) {
        return mJSONObj.optInt(_name, _fallback);
    }

    @Override
    public long optLong(String _name) {
        return mJSONObj.optLong(_name);
    }

    @Override
    public long optLong(String _name, long _fallback) {
        return mJSONObj.optLong(_name, _fallback);
    }

    @Override
    public String optString(String _name) {
        return mJSONObj.optString(_name);
    }

    @Override
    public String optString(String _name, String _fallback) {
        return mJSONObj.optString(_name, _fallback);
    }

    @Override
    public JSONArray optJSONArray(String _name) {
        // The nested array is returned raw, not as a TRSJSONArray.
        return mJSONObj.optJSONArray(_name);
    }

    @Override
    public JSONObject optJSONObject(String _name) {
        return mJSONObj.optJSONObject(_name);
    }

    @Override
    public JSONArray toJSONArray(JSONArray _names) throws JSONException {
        return mJSONObj.toJSONArray(_names);
    }

    @Override
    public Iterator<String> keys() {
        // The iterator walks the delegate's names, not the empty base object's.
        return mJSONObj.keys();
    }

    @Override
    public JSONArray names() {
        return mJSONObj.names();
    }

    @Override
    public String toString() {
        // Serialisation uses only the delegate's members.
        return mJSONObj.toString();
    }

    @Override
    public String toString(int _indentSpaces) throws JSONException {
        return mJSONObj.toString(_indentSpaces);
    }
}
