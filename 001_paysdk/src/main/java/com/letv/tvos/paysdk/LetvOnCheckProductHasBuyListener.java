package com.letv.tvos.paysdk;

/**
 * Result of LetvPay.checkProductHasBuy. Failure carries only an error code.
 */
public interface LetvOnCheckProductHasBuyListener {
	/**
	 * 
	 * @param hadBuy
	 *            true 为已购买 false 为未购买
	 */
	void onCheckHasBuySuccess(boolean hadBuy, String orderNo,
			String productId, String userName);

	void onCheckHasBuyFailed(int errorCode);

}
