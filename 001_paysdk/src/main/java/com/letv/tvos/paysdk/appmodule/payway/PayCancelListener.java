/*
 * When the reload dialog is cancelled, reports the order as failed with the stored error code and
 * then quits the pay flow.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.letv.tvos.paysdk.LetvPay;

/** 对话框监听类 */
final class PayCancelListener implements OnCancelListener {

	final PaymentTypeListener owner;

	private final int errorCode;

	PayCancelListener(PaymentTypeListener owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The failure callback runs only if both the order and a global pay listener exist.
		// LetvPay.quit() runs in every case.
		if (owner.owner.order != null && LetvPay.getOnPayListener() != null) {
			LetvPay.getOnPayListener().onPayFailed(owner.owner.order, errorCode);
		}
		LetvPay.quit();
	}

}
