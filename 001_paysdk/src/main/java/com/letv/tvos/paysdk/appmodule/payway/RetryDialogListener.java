/*
 * On the reload button, closes the retry dialog and loads the payment types again.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import com.letv.tvos.paysdk.appmodule.ReloadListener;

/** 对话框监听类 */
final class RetryDialogListener implements ReloadListener {

	/** 网络监听对象 **/
	final PaymentTypeListener owner;

	RetryDialogListener(PaymentTypeListener owner) {
		this.owner = owner;
	}

	@Override
	public void onReload() {
		try {
			owner.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This reloads even if dismissing the dialog threw.
		owner.owner.loadPaymentTypes();
	}

}
