/*
 * Caches Typefaces from assets by relative path in one static map shared by every call. The
 * constructor preloads each file under the fonts asset folder, and later lookups by path or by
 * preference key return the cached Typeface or load and store it on first request. initialize must
 * run first, since getTypeface reads the static Context it sets.
 */
package com.calbedor.xizang.voice.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 字体工具
 */
public class TypeFaceUtil {

    private static Context mContext;

    private static TypeFaceUtil mInstance;

    private static final Map<String, Typeface> sCachedFonts = new HashMap<>();

    /**
     * 获取实例
     *
     * @return 字体工具
     */
    static public TypeFaceUtil getInstance() {
        return mInstance;
    }

    /**
     * 初始化
     *
     * @param ctx 上下文
     */
    static public void initialize(Context ctx) {
        mInstance = new TypeFaceUtil(ctx);
    }

    private TypeFaceUtil(Context ctx) {
        mContext = ctx;
        try {
            String fontFamily[] = ctx.getResources().getAssets().list("fonts");
            for (String fontName : fontFamily) {
                String relativePath = "fonts/" + fontName;
                getTypeface(relativePath);
            }
            // Maps the empty path to null, so getCurrentTypeface with no stored preference returns
            // null from the cache without trying to load an asset.
            sCachedFonts.put("", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Typeface getTypeface(String relativePath) {
        // Locking the map keeps the check and the put together when several threads ask for the
        // same font.
        synchronized (sCachedFonts) {
            Typeface typeface;
            try {
                if (!sCachedFonts.containsKey(relativePath)) {
                    typeface = Typeface.createFromAsset(mContext.getAssets(), relativePath);
                    sCachedFonts.put(relativePath, typeface);
                }
                else{
                    typeface = sCachedFonts.get(relativePath);
                }
                return typeface;
            } catch (Exception e) {
                Log.w("FontLoad", "Can't create asset from " + relativePath + ". Make sure you have passed in the correct path and file name.", e);
                // A failed load is logged but not cached, so the same path is retried on each
                // call.
                return null;
            }
        }
    }

    public Typeface getCurrentTypeface(String current_key){
        String relativePath = SpUtil.getString(mContext, current_key, "");
        return getTypeface(relativePath);
    }

}
