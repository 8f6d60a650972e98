/*
 * Converts between JSON and Java objects through one shared Gson instance: object2String
 * serializes, and the json2List and json2Bean overloads parse into lists or beans.
 */
package com.calbedor.xizang.voice.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonUtil {
    public static Gson gson = new Gson();

    public static String object2String(Object ob){
        String json = gson.toJson(ob);
        return json;
    }

    public static <T> ArrayList<T> json2List(Class<T> clazz, String json){
        // getParameterized builds the runtime type ArrayList<clazz>, so elements come back as
        // clazz instances rather than Gson's generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    public static <T> List<T> json2List(String json, Class<T[]> clazz) {

        T[] list = gson.fromJson(json, clazz);
        // Arrays.asList wraps the parsed array, so the list is fixed-size and add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(list);

    }

    public static <T> T json2Bean(String json, Type type) {

        T obj = gson.fromJson(json, type);
        return obj;

    }


    /**
     * Only this overload catches JsonSyntaxException; on malformed input it prints the trace and
     * returns null, while the others let it propagate.
     */
    public static <T> T json2Bean(Class<T> obj, String str) {
        T t = null;
        try {
            t = gson.fromJson(str, obj);
        } catch (
                JsonSyntaxException e
        )
        {
            e.printStackTrace();
        }
        return t;
    }







}
