package com.calbedor.components.push_info.util;

import android.util.Log;

/**
 * Error log of the push service. The message may be null (an exception without one), which
 * android.util.Log does not take, so it is written as "null".
 */
public class CMyLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
