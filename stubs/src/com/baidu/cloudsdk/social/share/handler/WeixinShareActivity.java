/*
 * Stand-in for the Baidu social share SDK (com.baidu.cloudsdk), which no registry serves: the
 * activity WeChat returns to after a share. There is no WeChat here, so it has nothing to hand on
 * and closes.
 */
package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

public class WeixinShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
