/*
 * Lets the pay-step fragments hand navigation and clicks back to their host activity instead of
 * handling them.
 */
package com.letv.tvos.paysdk.appmodule;

import android.view.View;

/**
 * Implemented by the host activity of the pay steps: the fragments ask it to show another step.
 */
public interface ClickEventListener {
	/**
	 * step 0 is the payment-way step and 1 the pay step.
	 */
	void showStep(int step, boolean isAnimation);

	void onClickEvent(View v);
}
