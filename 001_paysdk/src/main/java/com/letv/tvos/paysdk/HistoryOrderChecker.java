/*
 * Waits for the SDK start-up answer, then fetches the user's orders of one status and passes them
 * to the caller's listener. The same object is both the SdkReadyListener and the network listener
 * of the request it makes. Control therefore runs from onSdkReady through the request to one of
 * the two network callbacks, and each of those calls the caller's listener once.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvCheckOrder;

/**
 * Once the SDK is ready, asks for the user's orders of one status (null: all) and hands them on.
 */
final class HistoryOrderChecker implements SdkReadyListener,
		OnNetworkCompleteListener<LetvCheckOrder> {

	private final String userName;

	private final String orderStatus;

	private final String userToken;

	private final LetvOnGetHistoryOrderByOrderStatusListener listener;

	HistoryOrderChecker(String userName, String orderStatus, String userToken,
			LetvOnGetHistoryOrderByOrderStatusListener listener) {
		this.userName = userName;
		this.orderStatus = orderStatus;
		this.userToken = userToken;
		this.listener = listener;
	}

	@Override
	public void onSdkReady(boolean success) {
		// If the SDK is not ready no request is made and the listener is not called.
		if (success) {
			IRequest<LetvCheckOrder> request = RequestMaker.getInstance()
					.getAllOrdersByOrderStatus(userName, orderStatus, userToken);
			request.setOnNetworkCompleteListener(this);
			request.start();
		}
	}

	@Override
	public void onNetworkCompleteSuccess(IRequest<LetvCheckOrder> request,
			String originData) {
		// Both arguments come from the parsed LetvCheckOrder, so the user name handed on is the
		// one in the server's answer, not the userName this checker was built with.
		listener.onCheckSuccess(request.getResponseObject().orders,
				request.getResponseObject().username);
	}

	@Override
	public void onNetworkCompleteFailed(IRequest<LetvCheckOrder> request,
			String originData, int errorCode) {
		// The code is passed on as the network layer reports it; a refused connection gives 0.
		listener.onCheckFailed(errorCode);
	}
}
