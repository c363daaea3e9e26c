/*
 * Shows text for Toast.LENGTH_SHORT; Toast needs a calling thread that has a Looper.
 */
package com.letv.tvos.paysdk.application.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for messages to the user.
 */
public class ToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
