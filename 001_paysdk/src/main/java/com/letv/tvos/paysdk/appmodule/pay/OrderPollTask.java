/*
 * Timer job that asks the server whether the signed order has been paid and passes the answer to
 * OrderStateCallback. Each run builds a fresh state request, so the fragment's signedOrder is read
 * at run time. The tag false marks it as a background poll: an unpaid answer is ignored, and the
 * next 15 second run simply asks again.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

final class OrderPollTask extends TimerTask {
    final PayFragment fragment;
    private LetvOrder order;

    OrderPollTask(PayFragment fragment, LetvOrder order) {
        super();
        this.fragment = fragment;
        this.order = order;
    }

    @Override
    public void run() {
        List<String> orders = new ArrayList<>();
        // Before signedOrder is set the list stays empty and the request carries no order number.
        if (fragment.signedOrder != null) {
            orders.add(fragment.signedOrder.orderNumber);
        }
        // 第三方账号时account传appKey
        IRequest orderStateRequest = RequestMaker.getInstance().checkPayStateRequest(orders, order.getUsername(),
                order.getAccessToken(), (order.getMaster().equalsIgnoreCase(LetvOrder.MASTER_TYPE_THIRD) ? LetvPay.getAppKey()
                        : order.getMaster()));

        orderStateRequest.setTag(false);
        orderStateRequest.setOnNetworkCompleteListener(new OrderStateCallback(fragment, orderStateRequest, order));
        orderStateRequest.start();
    }
}
