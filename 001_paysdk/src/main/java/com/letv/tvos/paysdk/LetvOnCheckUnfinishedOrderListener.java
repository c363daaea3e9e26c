/*
 * Callback for unfinished-order checks. Returning true from onCheckSuccess makes the listed orders
 * get completed afterwards.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;

import java.util.List;

public interface LetvOnCheckUnfinishedOrderListener {

	public boolean onCheckSuccess(List<LetvHistoryOrder> orderList,
			String userName);

	public void onCheckFailed(int errorCode);
}
