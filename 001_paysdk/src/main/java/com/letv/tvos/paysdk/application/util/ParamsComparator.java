/*
 * Sorts strings by the text before the first '=', breaking ties by the whole string.
 */
package com.letv.tvos.paysdk.application.util;

import java.util.Comparator;

/**
 * Orders "key=value" parameter strings by key, then by the whole string, for AppUtil.getSign.
 */
public class ParamsComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		int result = key(lhs).compareTo(key(rhs));
		return result != 0 ? result : lhs.compareTo(rhs);
	}

	private static String key(String param) {
		int index = param.indexOf('=');
		// A string without '=' is its own key; b=1 sorts after a=9 since keys compare first.
		return index < 0 ? param : param.substring(0, index);
	}
}
