/*
 * Wrappers over Android's Log at debug, warning and error level. Each call checks
 * ReportConfig.isDebugMode() and drops the message unless debug mode is on.
 */
package com.letv.tvos.statistics;

import android.util.Log;

public final class LetvLog {
    public static void debug(String tag, String message) {
        if (ReportConfig.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (ReportConfig.isDebugMode()) {
            Log.w(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (ReportConfig.isDebugMode()) {
            Log.e(tag, message);
        }
    }
}
