/*
 * Stand-in for ShareSDK 2.x (cn.sharesdk), which no registry here serves. Sign-in is plain: it
 * completes at once with a local account of the platform and hands back its auth data.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
