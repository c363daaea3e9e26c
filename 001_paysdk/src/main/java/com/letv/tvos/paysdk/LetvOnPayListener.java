/*
 * Receives the outcome of LetvPay.pay for the order it was given.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

public interface LetvOnPayListener {
	/**
	 * 支付完成回调
	 */
	void onPaySuccess(LetvOrder order);

	/**
	 * 支付失败回调
	 */
	void onPayFailed(LetvOrder order, int errorCode);

}
