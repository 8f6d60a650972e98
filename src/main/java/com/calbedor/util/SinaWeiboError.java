/*
 * Maps error codes to descriptions held in a map that the constructor fills.
 */
package com.calbedor.util;

import java.util.HashMap;
import java.util.Map;

public class SinaWeiboError {

	private Map errors = new HashMap();

	public SinaWeiboError() {
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
		errors.put("", "");
	}

	public String getErrorInfo(String error_code) {
		// A code absent from the map returns null; a found entry is returned through toString.
		Object errorInfo = errors.get(error_code);
		if (errorInfo != null)
			return errorInfo.toString();
		return null;
	}

}
