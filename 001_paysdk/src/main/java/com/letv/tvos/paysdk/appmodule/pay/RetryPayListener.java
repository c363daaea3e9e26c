/*
 * Two no-argument callbacks; neither returns anything to the dialog.
 */
package com.letv.tvos.paysdk.appmodule.pay;

/**
 * Buttons of {@link PayRetryDialog}: check the payment once, or keep polling.
 */
public interface RetryPayListener {
	void onRetry();

	void onContinuePay();
}
