/*
 * Reaches into PayFragment's package-visible errorDialog, order and requestSignedOrder to dismiss
 * the dialog and resend the same order.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import com.letv.tvos.paysdk.appmodule.ReloadListener;

/**
 * Reload button of the network error dialog: requests the signed order again.
 */
final class PayReloadListener implements ReloadListener {

	final PayFragment fragment;

	PayReloadListener(PayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReload() {
		// Dismiss failures are printed and ignored, so the order is still requested again.
		try {
			fragment.errorDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.requestSignedOrder(fragment.order);
	}
}
