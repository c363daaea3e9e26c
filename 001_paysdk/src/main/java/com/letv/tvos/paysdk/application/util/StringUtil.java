package com.letv.tvos.paysdk.application.util;

/**
 * String checks used for keys and request parameters.
 */
public class StringUtil {

	/**
	 * True for null or "".
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when the value is worth sending: not null and not "".
	 */
	public static boolean isNotNull(String str) {
		return !isEmptyString(str);
	}
}
