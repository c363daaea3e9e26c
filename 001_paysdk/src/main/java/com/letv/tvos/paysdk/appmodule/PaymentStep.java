/*
 * The step itself decides what back means; nothing is returned.
 */
package com.letv.tvos.paysdk.appmodule;

/**
 * A pay step that the activity hands the back key to.
 */
public interface PaymentStep {
	void goBack();
}
