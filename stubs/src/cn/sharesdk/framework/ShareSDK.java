/*
 * Stand-in for ShareSDK 2.x (cn.sharesdk), which no registry here serves. Sign-in is plain: it
 * completes at once with a local account of the platform and hands back its auth data.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void stopSDK(Context ctx) {
    }

    public static synchronized Platform getPlatform(String name) {
        if (context == null) {
            return null;
        }
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(context, name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
