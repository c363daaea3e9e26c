/*
 * When an order batch finishes, removes its originating request from the running list and starts
 * the next queued unfinished-order check.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;

final class CompletionCallback implements CompletionListener {

	final UnfinishedOrderResponseListener owner;

	private final IRequest request;

	CompletionCallback(UnfinishedOrderResponseListener owner,
			IRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void onComplete() {
		owner.removeAndStartNext(request);
	}
}
