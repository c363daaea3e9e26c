/*
 * Waits for the SDK start-up answer, then asks the server whether one user bought one product, and
 * reports yes or no together with the order number. It is its own network listener, so the
 * request's outcome comes straight back here. Each outcome makes one call on the caller's
 * listener.
 */
package com.letv.tvos.paysdk;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.CheckConsumerHasBuyModel;

/**
 * Once the SDK is ready, asks whether the user bought the product. The answer's content is the
 * number of the user's paid order for it, empty when there is none.
 */
final class ProductHasBuyChecker implements SdkReadyListener,
		OnNetworkCompleteListener<CheckConsumerHasBuyModel> {

	private final String userToken;

	private final String productId;

	private final String userName;

	private final LetvOnCheckProductHasBuyListener listener;

	ProductHasBuyChecker(String userToken, String productId, String userName,
			LetvOnCheckProductHasBuyListener listener) {
		this.userToken = userToken;
		this.productId = productId;
		this.userName = userName;
		this.listener = listener;
	}

	@Override
	public void onSdkReady(boolean success) {
		// If the SDK is not ready no request is made and the listener is not called.
		if (success) {
			IRequest<CheckConsumerHasBuyModel> request = RequestMaker.getInstance()
					.getConsumerHasBuy(productId, userName, userToken);
			request.setOnNetworkCompleteListener(this);
			request.start();
		}
	}

	@Override
	public void onNetworkCompleteSuccess(
			IRequest<CheckConsumerHasBuyModel> request, String originData) {
		String orderNo = request.getResponseObject().content;
		// Null and empty content both mean not bought, and the order number then goes out as null;
		// for example content "" gives (false, null), while any non-empty text gives true with
		// that text.
		boolean hadBuy = orderNo != null && orderNo.length() > 0;
		// productId and userName are echoed from this checker's fields, not from the response.
		listener.onCheckHasBuySuccess(hadBuy, hadBuy ? orderNo : null,
				productId, userName);
	}

	@Override
	public void onNetworkCompleteFailed(
			IRequest<CheckConsumerHasBuyModel> request, String originData,
			int errorCode) {
		listener.onCheckHasBuyFailed(errorCode);
	}
}
