/*
 * Acts on the timeout dialog's two buttons, using the fragment held by PayHandler and the order
 * that the timeout message carried.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Buttons of the timeout dialog. onRetry does one manual check whose unpaid result ends the
 * payment. onContinuePay resumes polling and re-arms the 2 minute timeout.
 */
final class PayDialogCallback implements RetryPayListener {
    final PayHandler handler;
    private final LetvOrder order;

    PayDialogCallback(PayHandler handler, LetvOrder order) {
        this.handler = handler;
        this.order = order;
    }

    @Override
    public void onRetry() {

        PayFragment payFragment = handler.payFragment;

        // 请求支付结果
        payFragment.showLoading();
        payFragment.retryDialog.dismiss();
        List<String> orders = new ArrayList<>();
        if (payFragment.signedOrder != null) {
            orders.add(payFragment.signedOrder.orderNumber);
        }
        IRequest orderStateRequest = RequestMaker.getInstance().checkPayStateRequest(orders, order.getUsername(),
                order.getAccessToken(), (order.getMaster().equalsIgnoreCase(LetvOrder.MASTER_TYPE_THIRD) ?
                        LetvPay.getAppKey() : order.getMaster()));

        // true tells OrderStateCallback that an unpaid answer is final: failure dialog, quit after
        // 3000 ms and a user-give-up error.
        orderStateRequest.setTag(true);
        orderStateRequest.setOnNetworkCompleteListener(new OrderStateCallback(payFragment, orderStateRequest,
                order));
        orderStateRequest.start();

    }

    @Override
    public void onContinuePay() {

        PayFragment payFragment = handler.payFragment;

        // 继续轮询
        payFragment.pollTimer = new Timer();
        // A new Timer is required because the timeout message cancelled and nulled the old one,
        // and a cancelled java.util.Timer accepts no tasks; delay 0 checks at once, then every
        // 15000 ms.
        payFragment.pollTimer.schedule(new OrderPollTask(payFragment, order), 0, 15 * 1000);
        // 重新设置超时提示
        payFragment.sendDelayedMessage(PayHandler.MSG_ALERT_TIMEOUT, 120000L, order);
        // The timeout posted above shows this dialog again after another 120000 ms, two minutes.
        payFragment.retryDialog.dismiss();

    }

}
