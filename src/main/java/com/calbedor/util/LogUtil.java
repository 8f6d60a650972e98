package com.calbedor.util;

import com.calbedor.util.log.Log;

/**
 * Logging helper of the util package.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
