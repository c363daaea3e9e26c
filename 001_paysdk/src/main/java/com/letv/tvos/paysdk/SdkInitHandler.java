/*
 * Receives the delayed copy-wait messages from initSDK on the main looper and re-enters initSDK
 * with the listener carried in msg.obj.
 */
package com.letv.tvos.paysdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SdkInitHandler extends Handler {
	SdkInitHandler(Looper looper) {
		super(looper);
	}
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LetvPay.MSG_WHAT_COPY_SO_FILE) {
			// Recursive callback to initialize SDK.
			LetvPay.initSDK(LetvPay.letvPaycontext,
					(SdkReadyListener) msg.obj);
		}
	}
}
