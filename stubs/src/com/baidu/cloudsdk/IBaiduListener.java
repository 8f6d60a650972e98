/*
 * Stand-in for the Baidu social share SDK (com.baidu.cloudsdk), which no registry serves: the
 * listener a share reports its outcome to.
 */
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IBaiduListener {

    void onComplete();

    void onComplete(JSONObject data);

    void onComplete(JSONArray data);

    void onCancel();

    void onError(BaiduException e);
}
