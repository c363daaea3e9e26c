/*
 * Handles the two delayed payment messages on the handler's looper, after QueuingHandler has held
 * them through any pause. MSG_ALERT_TIMEOUT shows a non-cancelable retry dialog and stops polling
 * until the user picks an action; MSG_CANCEL_PAY closes any error dialog and quits the payment.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.app.Activity;
import android.os.Message;

import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;

final class PayHandler extends QueuingHandler {

    public static final int MSG_CANCEL_PAY = 1;
    public static final int MSG_ALERT_TIMEOUT = 0;

    protected Activity activity;
    final PayFragment payFragment;

    PayHandler(PayFragment fragment) {
        super(fragment);
        this.payFragment = fragment;
    }

    final void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void processMessage(Message msg) {

        // A null activity, after onDestroy or before the first onResume, or a destroyed fragment
        // makes the message do nothing.
        if (activity == null || payFragment.destroyed) {
            return;
        }
        switch (msg.what) {
            case MSG_ALERT_TIMEOUT:
                LetvOrder order = (LetvOrder) msg.obj;
                payFragment.retryDialog = new PayRetryDialog();
                payFragment.retryDialog.setCancelable(false);
                payFragment.retryDialog
                        .showWithListener(payFragment.getActivity().getSupportFragmentManager(), "",
                                new PayDialogCallback(this, order));
                // Polling stays stopped while the dialog is up; PayDialogCallback then either runs
                // one manual check or starts a new Timer.
                if (payFragment.pollTimer != null) {
                    payFragment.pollTimer.cancel();
                    payFragment.pollTimer = null;
                }
                break;

            case MSG_CANCEL_PAY:
                if (payFragment.errorDialog != null) {
                    payFragment.errorDialog.dismiss();
                }
                LetvPay.quit();
                break;
        }
    }
}
