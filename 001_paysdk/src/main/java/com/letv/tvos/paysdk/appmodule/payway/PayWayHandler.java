/*
 * Handles message 0 by copying the scroll view's window position and the focus frame's current
 * left and top into the fragment.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.os.Handler;
import android.os.Message;

/** 界面位置信息延迟处理类 */
final class PayWayHandler extends Handler {

	/** 所属的Fragment **/
	final PayWayFragment owner;

	PayWayHandler(PayWayFragment owner) {
		super();
		this.owner = owner;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			// These values are the starting point for onFocusMove's first animation.
			owner.scrollView.getLocationInWindow(owner.screenLocation);
			owner.focusX = owner.focusView.getLeft();
			owner.focusY = owner.focusView.getTop();
		}
	}
}
