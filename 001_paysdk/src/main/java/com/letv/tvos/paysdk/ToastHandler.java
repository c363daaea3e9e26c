/*
 * Shows the string in msg.obj as a toast for MSG_WHAT_SHOW_TOAST_STRING messages, on the looper
 * given at construction. LetvPay uses it for rejected query arguments.
 */
package com.letv.tvos.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.letv.tvos.paysdk.application.util.ToastUtil;

final class ToastHandler extends Handler {
	
	private final Context context;
	
	ToastHandler(Looper looper,Context context) {
		super(looper);
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LetvPay.MSG_WHAT_SHOW_TOAST_STRING) {
			ToastUtil.showToast(context.getApplicationContext(),
					(String) msg.obj);
		}
	}
}
