/*
 * Callback for history queries by order status: receives the order list with the user name, or an
 * error code.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;

import java.util.List;

public interface LetvOnGetHistoryOrderByOrderStatusListener {
	public void onCheckSuccess(List<LetvHistoryOrder> orderList, String userName);

	public void onCheckFailed(int errorCode);
}
