/*
 * Thin wrappers over android.util.Log that check the constant LEVLE before each call. v and d log
 * when LEVLE is 1 or less, i when 3 or less, w when 4 or less, and e when 5 or less.
 */
package com.letv.tvos.paysdk.application.util;

import android.util.Log;

public final class Logger {
	/**
	 * At 1, every check passes and all messages reach Log. At 4, v, d and i would be dropped while
	 * w and e are kept.
	 */
	public static final int LEVLE = 1;

	public static void v(String tag, String msg) {
		if (LEVLE <= 1) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (LEVLE <= 1) {
			Log.v(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (LEVLE <= 1) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (LEVLE <= 1) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (LEVLE <= 3) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (LEVLE <= 3) {
			Log.i(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (LEVLE <= 4) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LEVLE <= 4) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(String tag, Throwable tr) {
		if (LEVLE <= 4) {
			// tr must not be null, since its getMessage() supplies the message text.
			Log.w(tag, tr.getMessage(), tr);
		}
	}

	public static void e(String tag, String msg) {
		if (LEVLE <= 5) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LEVLE <= 5) {
			Log.e(tag, msg, tr);
		}
	}

	public static void e(String tag, Throwable tr) {
		if (LEVLE <= 5) {
			Log.e(tag, tr.getMessage(), tr);
		}
	}
}
