/*
 * Holds app-wide configuration strings in a single shared instance, backed by a private
 * SharedPreferences file and refreshed from a remote JSON endpoint. initAppConfig first loads the
 * stored values into memory, then fetches the remote object and writes each key both to memory and
 * to preferences. Keys are stored upper-cased, and lookups upper-case their argument. The
 * constants name configuration keys and share targets.
 */
package com.calbedor.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.log.Log;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

public class ApplicationConfig {

  public static final String APP_PACKAGE_NAME = "com.calbedor.xizang.voice";
  public static final String PROJECT_PACKAGE_NAME = "com.calbedor.xizang.voice";

  public static final int SHARE_TO_NETEASE = 0;
  public static final int SHARE_TO_SINA = 1;
  public static final int SHARE_TO_QQ = 2;

  public static final String WEIBO_TYPE = "wbtype";
  public static final String ACCESS_TOKEN = "token";
  public static final String ACCESS_TOKEN_SECRET = "secret";
  public static final String ACCESS_USERID = "userid";


  public static final String UID = "wuid";
  public static final String TOKEN = "wtoken";
  public static final String TOKEN_SECRET = "wbtokensecret";
  public static final String EXPIRE = "wexp";
  public static final String OFFICE_UID = "wouid";
  public static final String NOTIFY_URL = "notifyurl";
  public static final String NOTIFY_LPT_URL = "notifylpturl";

  public static final String WBAPPKEY = "wbappkey";
  public static final String WBAPPSECRET = "wbappsecret";
  public static final String WBCALLBACK = "wbcallback";

  /**
   * Created eagerly, so every getInstance call returns the same object and the same map.
   */
  private static final ApplicationConfig mInstance = new ApplicationConfig();
  /**
   * Keys written through setConfigValue are upper-case. Keys read back from preferences keep the
   * case they were saved with.
   */
  private Map<String, String> mConfigObj = new HashMap<String, String>();

  private ApplicationConfig() {

	}

  public static ApplicationConfig getInstance() {
    return mInstance;
  }

  /**
   * Runs callback at most once per call. It runs immediately if cached values exist; otherwise it
   * runs only after a successful remote load. With an empty cache and a failed or unparsable
   * fetch, it never runs.
   */
  public void initAppConfig(final Context context, final Runnable callback) {
    final SharedPreferences sp = context.getSharedPreferences("application_config", Context.MODE_PRIVATE);
    for (String key : sp.getAll().keySet()) {
      mConfigObj.put(key, sp.getString(key, null));
    }
    // Captured before the remote load adds keys, so the success path knows whether the callback
    // has already run.
    final boolean hasCacheValue = hasConfig();
    if(hasCacheValue && callback != null) {
      callback.run();
    }

    RemoteDataService oRemoteDataService = new RemoteDataService();
    String csUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.app_root_cs_path);
    oRemoteDataService.alwaysLoadJSON(csUrl, new BaseDataAsynCallback() {
      @Override
      public void onDataLoad(String result) {
        try {
          TRSJSONObject oResult = new TRSJSONObject(result);
          SharedPreferences.Editor editor = sp.edit();
          for (Iterator<?> iterator = oResult.keys(); iterator.hasNext(); ) {
            String sConfigName = (String) iterator.next();
            setConfigValue(sConfigName, oResult.getString(sConfigName), editor);
          }
          // Changes are persisted only after every key has been applied. An exception part-way
          // leaves memory partly updated while preferences stay unchanged.
          editor.commit();

          if(callback != null && !hasCacheValue) {
            callback.run();
          }
        } catch (JSONException e) {
          Log.w("ApplicationConfig.java", "JSONException");
          e.printStackTrace();
        } catch (NullPointerException e) {
          Log.w("ApplicationConfig.java", "NullPointerException");
          e.printStackTrace();
        } catch (Exception e) {
          Log.w("ApplicationConfig.java", "Exception");
          e.printStackTrace();
        }
      }

      @Override
      public void onError(String _result) {
        // Errors only show a toast; the callback is not invoked here.
        BoToast.makeToast(context, _result, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Upper-casing makes the lookup case-insensitive, so "wbappkey" finds a value saved under
   * WBAPPKEY. Passing a null name throws.
   */
  public String getConfigValue(String sConfigName) {
    return mConfigObj.get(sConfigName.toUpperCase());
  }

  /**
   * The caller owns the editor and must commit it; until then only the in-memory map is changed.
   */
  public void setConfigValue(String sConfigName, String sConfigValue, SharedPreferences.Editor editor) {
    mConfigObj.put(sConfigName.toUpperCase(), sConfigValue);
    editor.putString(sConfigName.toUpperCase(), sConfigValue);
  }

  public boolean hasConfig() {
    return mConfigObj.size() > 0;
  }

}
