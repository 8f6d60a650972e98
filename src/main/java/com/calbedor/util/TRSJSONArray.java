/*
 * Wraps a delegate org.json JSONArray and forwards each overridden operation to it. The inherited
 * base array is created empty by super() and never filled, so any JSONArray method not overridden
 * here would see that empty state instead of the delegate. get wraps nested plain objects and
 * arrays in TRSJSONObject or TRSJSONArray, so values reached through get, getJSONArray and
 * getJSONObject keep the wrapper behaviour. The opt family reads the delegate directly and returns
 * unwrapped values.
 */
package com.calbedor.util;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TRSJSONArray extends JSONArray {
    /**
     * Holds all the elements. Every constructor sets it, and the base JSONArray state is never
     * used for storage.
     */
    private JSONArray mJsonArray = null;

    public TRSJSONArray() {
        super();
        mJsonArray = new JSONArray();
    }

    public TRSJSONArray(JSONArray jsonArray) {
        super();
        // The given array is kept by reference, not copied, so changes through this wrapper and
        // through the original affect the same elements.
        mJsonArray = jsonArray;
    }

    public TRSJSONArray(Collection<?> _copyFrom) {
        super();
        // The elements are copied into a new delegate through the JSONArray(Collection)
        // constructor.
        mJsonArray = new JSONArray(_copyFrom);
    }

    public TRSJSONArray(JSONTokener _readFrom) throws JSONException {
        super();
        mJsonArray = new JSONArray(_readFrom);
    }

    public TRSJSONArray(String _json) throws JSONException {
        super();
        // Malformed JSON text makes the JSONArray constructor throw, so no wrapper is created.
        mJsonArray = new JSONArray(_json);
    }

    @Override
    public int length() {
        return mJsonArray.length();
    }

    @Override
    public JSONArray put(boolean _value) {
        // Each put returns the delegate rather than this wrapper, so chained calls continue on the
        // plain JSONArray and skip the wrapping done in get.
        return mJsonArray.put(_value);
    }

    @Override
    public JSONArray put(double _value) throws JSONException {
        return mJsonArray.put(_value);
    }

    @Override
    public JSONArray put(int _value) {
        return mJsonArray.put(_value);
    }

    @Override
    public JSONArray put(long _value) {
        return mJsonArray.put(_value);
    }

    @Override
    public JSONArray put(Object _value) {
        return mJsonArray.put(_value);
    }

    @Override
    public JSONArray put(int _index, boolean _value) throws JSONException {
        return mJsonArray.put(_index, _value);
    }

    @Override
    public JSONArray put(int _index, double _value) throws JSONException {
        return mJsonArray.put(_index, _value);
    }

    @Override
    public JSONArray put(int _index, int _value) throws JSONException {
        return mJsonArray.put(_index, _value);
    }

    @Override
    public JSONArray put(int _index, long _value) throws JSONException {
        return mJsonArray.put(_index, _value);
    }

    @Override
    public JSONArray put(int _index, Object _value) throws JSONException {
        // Indexed puts are forwarded unchanged, so the delegate's rules for indexes past the end
        // apply.
        return mJsonArray.put(_index, _value);
    }

    @Override
    public boolean isNull(int _index) {
        return mJsonArray.isNull(_index);
    }

    @Override
    public Object get(int _index) throws JSONException {
        Object o = mJsonArray.get(_index);
        // A plain nested value is wrapped in a new TRSJSONObject or TRSJSONArray that shares the
        // nested instance, and values that are already wrappers pass through as they are. For
        // example, for [{"a":1}], get(0) returns a TRSJSONObject over that same inner object.
        if (o instanceof JSONObject && !(o instanceof TRSJSONObject)) {
            o = new TRSJSONObject((JSONObject)o);
        } else if (o instanceof JSONArray && !(o instanceof TRSJSONArray)) {
            o = new TRSJSONArray((JSONArray)o);
        }
        return o;
    }

    @Override
    public Object opt(int _index) {
        // Unlike get, this returns the raw stored value without any wrapping.
        return mJsonArray.opt(_index);
    }

    @Override
    public boolean getBoolean(int _index) throws JSONException {
        return mJsonArray.getBoolean(_index);
    }

    @Override
    public boolean optBoolean(int _index) {
        return mJsonArray.optBoolean(_index);
    }

    @Override
    public boolean optBoolean(int _index, boolean _fallback) {
        return mJsonArray.optBoolean(_index, _fallback);
    }

    @Override
    public double getDouble(int _index) throws JSONException {
        return mJsonArray.getDouble(_index);
    }

    @Override
    public double optDouble(int _index) {
        return mJsonArray.optDouble(_index);
    }

    @Override
    public double optDouble(int _index, double _fallback) {
        return mJsonArray.optDouble(_index, _fallback);
    }

    @Override
    public int getInt(int _index) throws JSONException {
        return mJsonArray.getInt(_index);
    }

    @Override
    public int optInt(int _index) {
        return mJsonArray.optInt(_index);
    }

    @Override
    public int optInt(int _index, int _fallback) {
        return mJsonArray.optInt(_index, _fallback);
    }

    @Override
    public long getLong(int _index) throws JSONException {
        return mJsonArray.getLong(_index);
    }

    @Override
    public long optLong(int _index) {
        return mJsonArray.optLong(_index);
    }

    @Override
    public long optLong(int _index, long _fallback) {
        return mJsonArray.optLong(_index, _fallback);
    }

    @Override
    public String getString(int _index) throws JSONException {
        return mJsonArray.getString(_index);
    }

    @Override
    public String optString(int _index) {
        return mJsonArray.optString(_index);
    }

    @Override
    public String optString(int _index, String _fallback) {
        return mJsonArray.optString(_index, _fallback);
    }

    @Override
    public JSONArray getJSONArray(int _index) throws JSONException {
        // This goes through get, so a nested array comes back as a TRSJSONArray. An element of
        // another type throws a JSONException.
        Object o = get(_index);
        // Because the value comes from get, a nested plain array comes back as a TRSJSONArray.
        if (o instanceof JSONArray) {
            return (JSONArray)o;
        }
        throw new JSONException("Value at " + _index + " is not a JSONArray");
    }

    @Override
    public JSONArray optJSONArray(int _index) {
        // This returns the delegate's raw nested array, not a TRSJSONArray, unlike getJSONArray.
        return mJsonArray.optJSONArray(_index);
    }

    @Override
    public JSONObject getJSONObject(int _index) throws JSONException {
        // This also goes through get, so the result is a TRSJSONObject. An element of another
        // type throws a JSONException.
        Object o = get(_index);
        if (o instanceof JSONObject) {
            return (JSONObject)o;
        }
        throw new JSONException("Value at " + _index + " is not a JSONObject");
    }

    @Override
    public JSONObject optJSONObject(int _index) {
        // This returns the raw nested object, unlike getJSONObject, which wraps it in a
        // TRSJSONObject.
        return mJsonArray.optJSONObject(_index);
    }

    @Override
    public JSONObject toJSONObject(JSONArray _names) throws JSONException {
        return mJsonArray.toJSONObject(_names);
    }

    @Override
    public String join(String _separator) throws JSONException {
        return mJsonArray.join(_separator);
    }

    @Override
    public String toString() {
        // Output is built from the delegate alone, so the empty base array never shows in the
        // text.
        return mJsonArray.toString();
    }

    @Override
    public String toString(int _indentSpaces) throws JSONException {
        return mJsonArray.toString(_indentSpaces);
    }

    @Override
    public boolean equals(Object _o) {
        // Two wrappers are compared by their delegates. Any other argument is compared against the
        // delegate directly.
        if (_o instanceof TRSJSONArray) {
            return mJsonArray.equals(((TRSJSONArray)_o).mJsonArray);
        }
        return mJsonArray.equals(_o);
    }

    @Override
    public int hashCode() {
        // The hash comes from the delegate, matching equals, which also goes to the delegate.
        return mJsonArray.hashCode();
    }

}
