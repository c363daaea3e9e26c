/*
 * Receives the payment-type list request. On success it stores the list in the fragment, caches a
 * non-empty list in the data source and builds the grid. On failure it hides loading and, only for
 * network exceptions or HTTP 500, shows a reload dialog. Retrying calls loadPaymentTypes again;
 * cancelling reports the failure and quits.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.appmodule.ReloadDialog;
import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;

import java.util.List;

import org.apache.http.HttpStatus;

/** 支付类型数据监听类 */
final class PaymentTypeListener implements OnNetworkCompleteListener<List<PaymentTypeModel>> {
	/** Fragment对象 **/
	final PayWayFragment owner;

	/** 网络访问对象 **/
	private final IRequest request;

	/** 网络错误时显示的重试对话框 **/
	ReloadDialog dialog;

	PaymentTypeListener(PayWayFragment fragment, IRequest request) {
		owner = fragment;
		this.request = request;
	}

	@Override
	public void onNetworkCompleteSuccess(IRequest<List<PaymentTypeModel>> request, String message) {
		// The list is stored even when it is empty, and loading is hidden either way.
		owner.paymentTypes = request.getResponseObject();
		owner.hideLoading();
		// Rows are built only while the fragment is still attached, since building them needs
		// getActivity().
		if (owner.getPaymentTypeCount() > 0 && owner.getActivity() != null) {
			// 将数据保存到内存当中
			if (owner.dataSource != null) {
				owner.dataSource.setPaymentTypes(owner.paymentTypes);
			}
			owner.buildPaymentRows();
		}
	}

	@Override
	public void onNetworkCompleteFailed(IRequest<List<PaymentTypeModel>> request, String message, int errorCode) {
		owner.hideLoading();
		// The check reads the request captured at construction, not the callback parameter. Other
		// failure types only hide loading.
		if (this.request.getNetException() || this.request.getHttpCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			if (owner.getActivity() != null) {
				dialog = new ReloadDialog(owner.getActivity(), new RetryDialogListener(this));
				// Cancelling the dialog reports this errorCode through PayCancelListener and ends
				// the pay flow.
				dialog.setOnCancelListener(new PayCancelListener(this, errorCode));
				try {
					// Any exception from showing the dialog is printed and not rethrown.
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
