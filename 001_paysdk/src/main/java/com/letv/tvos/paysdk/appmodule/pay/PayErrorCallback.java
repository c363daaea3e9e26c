/*
 * Reload action of the non-cancelable error dialog that SignedOrderCallback shows for failures
 * other than a network error or HTTP 500; the action ends the payment rather than retrying.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.appmodule.ReloadListener;

final class PayErrorCallback implements ReloadListener {

    final PayFragment fragment;
    private final int errorCode;

    PayErrorCallback(PayFragment fragment, int errorCode) {
        this.fragment = fragment;
        this.errorCode = errorCode;
    }

    @Override
    public void onReload() {
        // Dismissal errors are swallowed so that the failure report and the quit still run.
        try {
            fragment.errorDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fragment.order != null) {
            // 返回支付错误
            if (LetvPay.getOnPayListener() != null) {
                LetvPay.getOnPayListener().onPayFailed(fragment.order, errorCode);
            }
        }

        LetvPay.quit();
    }
}
