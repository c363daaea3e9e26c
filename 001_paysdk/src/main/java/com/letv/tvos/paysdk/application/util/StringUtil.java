/*
 * Two opposite checks that treat the text null as a missing value.
 */
package com.letv.tvos.paysdk.application.util;

/**
 * String checks used for keys and request parameters.
 */
public class StringUtil {

	/**
	 * True for null, "" or "null", the text AppUtil.getMetaData gives for a missing key.
	 */
	public static boolean isEmptyString(String str) {
		// Case-sensitive, so NULL or a lone space still counts as a real value.
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * True when the value is worth sending: not null, "" or "null".
	 */
	public static boolean isNotNull(String str) {
		return !isEmptyString(str);
	}
}
