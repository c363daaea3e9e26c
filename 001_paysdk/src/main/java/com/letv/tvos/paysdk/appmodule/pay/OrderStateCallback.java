/*
 * Turns one payment-state answer into the outcome of the payment. The answer counts as paid only
 * when it holds an order whose number matches the fragment's signedOrder and whose status is
 * order-complete or charged. A paid answer stops polling, reports success, asks the server to
 * complete every returned order, shows the success dialog and quits three seconds later. An unpaid
 * answer ends the payment only for a manual retry query (tag true), with the failure dialog, a
 * quit and a user-give-up error; a background poll (tag false) changes nothing.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import com.letv.tvos.paysdk.AppConfig;
import com.letv.tvos.paysdk.LetvOnPayListener;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.CheckedOrderModel;
import com.letv.tvos.paysdk.appmodule.pay.model.CheckedOrdersStateModel;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

final class OrderStateCallback implements OnNetworkCompleteListener<CheckedOrdersStateModel> {

    final PayFragment fragment;
    private final IRequest request;
    private final LetvOrder order;

    OrderStateCallback(PayFragment fragment, IRequest request, LetvOrder order) {
        this.fragment = fragment;
        this.request = request;
        this.order = order;
    }

    @Override
    public void onNetworkCompleteSuccess(IRequest<CheckedOrdersStateModel> request, String msg) {

        fragment.hideLoading();

        CheckedOrdersStateModel checkedOrdersStateModel = request.getResponseObject();

        // The tag is the Boolean set by whoever started the query: false from OrderPollTask, true
        // from PayDialogCallback.onRetry. It is read from the stored request, not the parameter.
        boolean isRetry = (Boolean) this.request.getTag();

        boolean isFound = false;

        // A null orders list leaves isFound false, so the query counts as unpaid.
        if (checkedOrdersStateModel.orders != null) {
            for (CheckedOrderModel o : checkedOrdersStateModel.orders) {
                // 查询到需要检查的order并且当前order状态为OC或CG
                if (o.orderNumber.equalsIgnoreCase(fragment.signedOrder.orderNumber)) {
                    if (LetvPay.LETVPAY_ORDERSTATUS_ORDER_COMPLETE.equalsIgnoreCase(o.status) || LetvPay.LETVPAY_ORDERSTATUS_CHARGED.equalsIgnoreCase(o.status)) {
                        isFound = true;
                        break;
                    }
                }
            }
        }

        if (isFound) {
            // Cancelling the Timer stops further OrderPollTask runs, so a later poll cannot report
            // a second success.
            if (fragment.pollTimer != null) {
                fragment.pollTimer.cancel();
                fragment.pollTimer = null;
            }

            // 订单支付成功
            LetvOnPayListener onPayListener = LetvPay.getOnPayListener();
            if (null != onPayListener) {
                if (null != checkedOrdersStateModel && null != checkedOrdersStateModel.orders &&
                        checkedOrdersStateModel.orders.size() > 0) {
                    // The order passed to onPaySuccess takes the number of the first order in the
                    // response.
                    order.setOrderNumber(checkedOrdersStateModel.orders.get(0).orderNumber);
                }
                onPayListener.onPaySuccess(order);
            }
            if (checkedOrdersStateModel != null && checkedOrdersStateModel.orders != null &&
                    checkedOrdersStateModel.orders.size() > 0) {
                IRequest completeOrder;
                // A complete-order request is started for every returned order, each without a
                // completion listener.
                for (CheckedOrderModel checkedOrderModel : checkedOrdersStateModel.orders) {
                    completeOrder = RequestMaker.getInstance()
                            .getCompleteOrder(checkedOrderModel.orderNumber);
                    completeOrder.start();
                }
            }

            // The dialog needs the activity's fragment manager; when the fragment is detached the
            // dialog is skipped, but the quit message below is still posted.
            if (fragment.getActivity() != null) {
                PayResultDialog resultDialog = new PayResultDialog();
                resultDialog.setCancelable(false);
                try {
                    resultDialog
                            .showResult(fragment.getActivity().getSupportFragmentManager(), "", PayStatus.PAY_SUCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After 3000 ms PayHandler handles MSG_CANCEL_PAY, closing any error dialog and
            // calling LetvPay.quit, so the result dialog gets three seconds first.
            fragment.sendDelayedMessage(PayHandler.MSG_CANCEL_PAY, 3 * 1000, order);

        } else {
            // 主动查询仍未支付，弹出支付失败的对话框
            if (isRetry) {
                if (fragment.getActivity() != null) {
                    PayResultDialog resultDialog = new PayResultDialog();
                    resultDialog.setCancelable(false);
                    try {
                        resultDialog
                                .showResult(fragment.getActivity().getSupportFragmentManager(), "", PayStatus.PAY_FAILURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fragment.sendDelayedMessage(PayHandler.MSG_CANCEL_PAY, 3 * 1000, order);
                // 返回支付错误
                LetvOnPayListener onPayListener = LetvPay.getOnPayListener();
                if (null != onPayListener) {
                    onPayListener.onPayFailed(order, AppConfig.ErrorInfo.STATE_CODE_USER_GIVEUP.getErrorCode());
                }

            }
        }

    }

    /**
     * A failed query only clears the loading indicator; no dialog or listener call follows, and
     * for a poll the next timer run asks again.
     */
    @Override
    public void onNetworkCompleteFailed(IRequest<CheckedOrdersStateModel> request, String msg, int errorCode) {
        fragment.hideLoading();

    }

}
