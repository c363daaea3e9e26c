package com.letv.tvos.paysdk.appmodule.pay;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final PayFragment fragment;

    CancelListener(PayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the retry dialog leaves payment the same way goBack does, with target
        // fragment default 0.
        fragment.host.showStep(fragment.getArguments().getInt("ReplaceToWhichFragment", 0), true);
    }
}
