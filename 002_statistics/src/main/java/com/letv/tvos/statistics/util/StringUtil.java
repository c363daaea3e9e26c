/*
 * Converts a null string to an empty one and returns any other string unchanged.
 */
package com.letv.tvos.statistics.util;

public final class StringUtil {

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

}
