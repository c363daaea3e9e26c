/*
 * Hands the order list from an unfinished-order check to the caller. If the caller returns true
 * and orders exist, it sends a complete-order request for each through OrderBatchCompleter. On
 * every path the request leaves requestingList and the next queued check starts, either at once
 * or, after a batch, through CompletionCallback.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvCheckOrder;

final class UnfinishedOrderResponseListener implements
		OnNetworkCompleteListener<LetvCheckOrder> {

	final UnfinishedOrderChecker checker;

	private final LetvOnCheckUnfinishedOrderListener listener;

	UnfinishedOrderResponseListener(UnfinishedOrderChecker checker,
			LetvOnCheckUnfinishedOrderListener listener) {
		this.checker = checker;
		this.listener = listener;
	}

	@Override
	public void onNetworkCompleteSuccess(
			IRequest<LetvCheckOrder> request, String originData) {
		// Returning false from onCheckSuccess skips completion, so the orders are only reported.
		if (listener.onCheckSuccess(request.getResponseObject().orders,
				request.getResponseObject().username)) {
			if(request.getResponseObject().orders != null && request.getResponseObject().orders.size() > 0){
				OrderBatchCompleter completer = new OrderBatchCompleter(
						request.getResponseObject().orders,
						new CompletionCallback(this, request));
				completer.completeAllOrders();
				// Returns early so the queue advances only after the whole batch, through
				// CompletionCallback.
				return;
			}
		}

		removeAndStartNext(request);
	}

	@Override
	public void onNetworkCompleteFailed(
			IRequest<LetvCheckOrder> request, String originData,
			int errorCode) {
				// The caller learns of the failure before the queue moves on.
				listener.onCheckFailed(errorCode);
		removeAndStartNext(request);
	}

	/**
	 * Takes the oldest waiting request at index 0 and moves it into requestingList before starting
	 * it. An empty needRequestList leaves nothing running.
	 */
	static void removeAndStartNext(IRequest<LetvCheckOrder> request) {
		LetvPay.requestingList.remove(request);

		if (LetvPay.needRequestList.size() > 0) {
			IRequest nextRequest = LetvPay.needRequestList.get(0);
			LetvPay.needRequestList.remove(0);
			if (nextRequest != null) {
				LetvPay.requestingList.add(nextRequest);
				nextRequest.start();
			}
		}
	}

}
