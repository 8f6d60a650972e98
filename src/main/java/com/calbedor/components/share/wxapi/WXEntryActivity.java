package com.calbedor.components.share.wxapi;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

/**
 * Has no code of its own; all handling is inherited.
 */
public class WXEntryActivity extends WeixinShareActivity {
}
