/*
 * Runs after initSDK finishes and, on success, opens PayActivity with the order unless a payment
 * is already in progress. A failed init does nothing.
 */
package com.letv.tvos.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.letv.tvos.paysdk.appmodule.PayActivity;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

final class PayStartCallback implements SdkReadyListener {

	private final LetvOrder order;

	private final LetvOnPayListener listener;

	private final Activity activity;

	PayStartCallback(LetvOrder order, LetvOnPayListener listener,
			Activity activity) {
		this.order = order;
		this.listener = listener;
		this.activity = activity;
	}

	@Override
	public void onSdkReady(boolean success) {
		if (success) {
			// While LetvPay.isPaying is true, a second pay request is dropped without calling its
			// listener; quit() clears the flag.
			if (LetvPay.isPaying) {
				return;
			}
			// An order whose master is MASTER_TYPE_THIRD is assigned this app's key.
			if (LetvOrder.MASTER_TYPE_THIRD.equals(order.getMaster())) {
				order.setMaster(LetvPay.appKey);
			}
			LetvPay.onPayListener = listener;
			Intent intent = new Intent(LetvPay.letvPaycontext, PayActivity.class);
			// An empty callback URL is flagged on the order before the URL itself is copied in.
			if (TextUtils.isEmpty(LetvPay.callbackUrl)) {
				order.setCallbackIsNull(true);
			}
			order.setCallback(LetvPay.callbackUrl);
			intent.putExtra("LetvOrderImpl", order);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			// Set after startActivity, so later pay calls are refused until quit() resets it.
			LetvPay.isPaying = true;
		}
	}
}
