package com.calbedor.xizang.voice.utils.skin.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the guide screen.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
