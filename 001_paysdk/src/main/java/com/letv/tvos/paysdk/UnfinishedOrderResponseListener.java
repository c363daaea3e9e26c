package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvCheckOrder;

/**
 * Frees the running slot after a check and starts the next queued request.
 */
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
			IRequest<LetvCheckOrder> mIRequest, String responseObj) {
		// When the listener returns true and orders exist, each order is completed first. The slot
		// is freed only when that batch finishes, via CompletionCallback.
		if (listener.onCheckSuccess(mIRequest.getResponseObject().orders,
				mIRequest.getResponseObject().username)) {
			if(mIRequest.getResponseObject().orders != null && mIRequest.getResponseObject().orders.size() > 0){
				OrderBatchCompleter completer = new OrderBatchCompleter(
						mIRequest.getResponseObject().orders,
						new CompletionCallback(this, mIRequest));
				completer.completeAllOrders();
				return;
			}
		}

		// A false return, or a null or empty list, frees the slot at once.
		removeAndStartNext(mIRequest);
	}

	@Override
	public void onNetworkCompleteFailed(
			IRequest<LetvCheckOrder> mIRequest, String errorStr,
			int status_code) {
		// status_code is passed on as the error code.
		listener.onCheckFailed(status_code);
		removeAndStartNext(mIRequest);
	}

	/**
	 * Queued requests start oldest first. A null entry is dropped and nothing else is started on
	 * this call.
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
