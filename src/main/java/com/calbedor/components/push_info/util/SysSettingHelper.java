package com.calbedor.components.push_info.util;

import android.content.Context;

import com.calbedor.util.AppConstants;

/**
 * Settings of the push service.
 */
public class SysSettingHelper {

	/**
	 * Wait between two polls in ms, used unless the server config gives PUSHINTERVALTIME.
	 */
	public static Long getPushSleepTime(Context context) {
		return AppConstants.PUSH_SLEEP_TIME;
	}
}
