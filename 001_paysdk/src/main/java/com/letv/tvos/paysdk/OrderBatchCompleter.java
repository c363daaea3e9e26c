/*
 * Sends one complete-order request per order in a list and calls the CompletionListener once every
 * request has answered, success or failure. OrderCompletionListener counts pendingCount down.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvHistoryOrder;

import java.util.List;

public final class OrderBatchCompleter {

	private List<LetvHistoryOrder> orders;
	int pendingCount;
	CompletionListener callback;

	public OrderBatchCompleter(List<LetvHistoryOrder> orders,
			CompletionListener completionListener) {
		this.orders = orders;
		callback = completionListener;
	}

	private boolean started = false;

	public void completeAllOrders() {
		// A second call, or a null list, does nothing, so the requests go out at most once per
		// instance.
		if (orders == null || started) {
			return;
		}
		started = true;
		// Set before any request starts, so early responses cannot reach zero too soon.
		pendingCount = orders.size();
		// An empty list reports completion at once, since no response would ever count down to
		// zero.
		if (pendingCount == 0) {
			if (callback != null) {
				callback.onComplete();
			}
			return;
		}

		for (int i = 0; i < orders.size(); i++) {
			IRequest request = RequestMaker.getInstance().getCompleteOrder(
					orders.get(i).orderNumber);
			request.setOnNetworkCompleteListener(new OrderCompletionListener(this));
			request.start();
		}
	}

}
