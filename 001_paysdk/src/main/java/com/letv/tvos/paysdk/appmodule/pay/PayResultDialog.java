/*
 * Shows a title-less dialog on a transparent style whose icon and text report either success or
 * failure, chosen by a PayStatus given through showResult. OrderStateCallback shows it as
 * non-cancelable at the end of a payment, and PayHandler quits 3000 ms later.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;

/**
 * 支付成功或者失败的弹框对象
 */
public final class PayResultDialog extends DialogFragment {

    private View rootView;
    private ImageView statusImage;
    private TextView statusText;
    private PayStatus status;

    /**
     * status is read in onCreateView, so it must be set before show; it is saved with the
     * fragment's state, so a dialog restored after the activity is recreated keeps it.
     */
    public final void showResult(FragmentManager manager, String tag, PayStatus status) {
        this.status = status;
        super.show(manager, tag);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before the dialog is created; calling it ahead of super.onCreate
        // covers that.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored dialog reads status back here, before onCreateView uses it.
            status = (PayStatus) savedInstanceState.getSerializable("status");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("status", status);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the dialog attaches the returned view itself.
        rootView = inflater.inflate(R.layout.dialog_pay_sucess_or_failure, null, false);
        statusImage = (ImageView) rootView.findViewById(R.id.iv_pay_status);
        statusText = (TextView) rootView.findViewById(R.id.tv_pay_status);

        // status must be non-null here, since a switch on a null enum throws NullPointerException;
        // a value other than these two cases leaves the layout's default icon and text.
        switch (status) {
            case PAY_SUCESS:
                statusImage.setBackgroundResource(R.drawable.letv_scan_sucess);
                statusText.setText(getResources().getString(R.string.letv_pay_sdk_tv_pay_sucess));
                break;
            case PAY_FAILURE:
                statusImage.setBackgroundResource(R.drawable.letv_scan_failure);
                statusText.setText(getResources().getString(R.string.letv_pay_sdk_tv_pay_failure));
                break;
        }

        return rootView;
    }

}
