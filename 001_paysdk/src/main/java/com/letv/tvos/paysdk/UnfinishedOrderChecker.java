/*
 * Once initSDK succeeds, requests the user's orders in the charged (CG) status. It queues the
 * request so only one such check runs at a time; when init fails the listener is not called.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;

final class UnfinishedOrderChecker implements SdkReadyListener {

	private final String userName;

	private final String userToken;

	private final LetvOnCheckUnfinishedOrderListener listener;

	UnfinishedOrderChecker(String userName, String userToken,
			LetvOnCheckUnfinishedOrderListener listener) {
		this.userName = userName;
		this.userToken = userToken;
		this.listener = listener;

	}

	@Override
	public void onSdkReady(boolean success) {
		if (success) {
			IRequest request = RequestMaker.getInstance()
					.getAllOrdersByOrderStatus(
							userName,
							LetvPay.LETVPAY_ORDERSTATUS_CHARGED, userToken);
			request.setOnNetworkCompleteListener(new UnfinishedOrderResponseListener(this,listener));
			// If another check is in flight, the request waits in needRequestList and
			// UnfinishedOrderResponseListener starts it when the running one ends. Otherwise it
			// becomes the running request and starts now.
			if (LetvPay.requestingList != null) {
				if (LetvPay.requestingList.size() > 0) {
					LetvPay.needRequestList.add(request);
				} else {
					LetvPay.requestingList.add(request);
					request.start();
				}
			}
		}
	}
}
