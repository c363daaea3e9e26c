/*
 * Counts down the owning OrderBatchCompleter's pendingCount on every response and fires its
 * callback when the count reaches zero.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;

final class OrderCompletionListener implements
		OnNetworkCompleteListener<String> {
	final OrderBatchCompleter owner;

	OrderCompletionListener(OrderBatchCompleter owner) {
		this.owner = owner;
	}

	@Override
	public void onNetworkCompleteSuccess(IRequest<String> request,
			String originData) {
		// A failure counts the same as a success, so one failed order does not stall the batch.
		// The callback fires only when pendingCount hits exactly zero.
		owner.pendingCount--;
		if (owner.pendingCount == 0 && owner.callback != null) {
			owner.callback.onComplete();
		}
	}

	@Override
	public void onNetworkCompleteFailed(IRequest<String> request,
			String originData, int errorCode) {
		owner.pendingCount--;
		if (owner.pendingCount == 0 && owner.callback != null) {
			owner.callback.onComplete();
		}
	}

}
