package com.calbedor.util.picutil;

import android.os.Build;

/**
 * Helpers of the picture downloads.
 */
public class Pic_Utils {

	/** Before Froyo, reusing an HTTP connection could corrupt later responses: turn it off there. */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}
}
