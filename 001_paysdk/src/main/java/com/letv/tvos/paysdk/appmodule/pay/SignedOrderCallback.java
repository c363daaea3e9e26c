/*
 * Handles the answer to the signed-order request that PayFragment starts. A failure shows one of
 * two error dialogs: a cancelable reload dialog for network errors and HTTP 500, or a
 * non-cancelable one that reports errorCode and quits. Success stores the signed order on the
 * fragment, fills the order texts and thumbnail, draws the QR code, and only when that code is
 * drawn starts the 15 second poll Timer and the 2 minute timeout. It then plays a short sideways
 * bounce on the scan-success layout.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cy.encode.EncodeBarcode;
import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.paysdk.application.util.AppUtil;
import com.letv.tvos.paysdk.appmodule.ReloadDialog;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.SignedOrderModel;

import java.util.Timer;

import org.apache.http.HttpStatus;

final class SignedOrderCallback implements OnNetworkCompleteListener<SignedOrderModel> {

    final PayFragment fragment;
    private final LetvOrder order;

    SignedOrderCallback(PayFragment fragment, LetvOrder order) {
        this.fragment = fragment;
        this.order = order;
    }

    @Override
    public void onNetworkCompleteFailed(IRequest<SignedOrderModel> request, String msg, int errorCode) {
        fragment.hideLoading();
        // Only a network exception or HTTP 500 counts as retryable; for example an HTTP 404 gets
        // the terminal dialog below.
        boolean isReload = request.getNetException() || request.getHttpCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR;
        if (isReload) {
            if (fragment.getActivity() != null) {
                fragment.errorDialog = new ReloadDialog(fragment.getActivity(), new PayReloadListener(fragment));
                // This dialog stays cancelable; cancelling it leaves payment through
                // CancelListener to the step named in the arguments.
                fragment.errorDialog.setOnCancelListener(new CancelListener(fragment));
                try {
                    fragment.errorDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            /* 如果请求时发生了错误，弹出错误提示框 */
            if (fragment.getActivity() != null) {
                // The message comes from AppUtil for errorCode, and PayErrorCallback later reports
                // the same code through onPayFailed.
                fragment.errorDialog = new ReloadDialog(fragment.getActivity(), new PayErrorCallback(fragment, errorCode),
                        AppUtil.getNetDetailErrorDescription(errorCode));
                // Not cancelable, so the dialog's reload action is the only way out, and that
                // action ends the payment.
                fragment.errorDialog.setCancelable(false);
                try {
                    fragment.errorDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNetworkCompleteSuccess(IRequest<SignedOrderModel> request, String msg) {

        // Stored even when the fragment is detached; OrderPollTask and OrderStateCallback read its
        // orderNumber later.
        fragment.signedOrder = request.getResponseObject();
        fragment.hideLoading();

        // Resources and views are touched only while attached, since Fragment.getResources throws
        // when no activity is attached.
        if (fragment.getActivity() != null) {
            SignedOrderModel signedOrder = fragment.signedOrder;
            String serviceNotice = fragment.getResources().getString(R.string.letv_pay_sdk_customer_service_phone);
            String expiryNotice = fragment.getResources().getString(R.string.letv_pay_sdk_order_deprecated_time);
            String subject_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_subject);
            String price_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_price);
            String username_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_username);
            String quantity_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_quality);
            String sumPrice_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_sumprice);
            String order_value = fragment.getResources().getString(R.string.letv_pay_sdk_pay_tv_order);

            PackageManager packageManager = fragment.getActivity().getPackageManager();
            ApplicationInfo appInfo = null;
            if (packageManager != null) {
                try {

                    // If the package is not found, appInfo stays null and the SKDAppName
                    // placeholder is left in the subject text.
                    appInfo = packageManager.getApplicationInfo(fragment.getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (appInfo != null) {
                    String name = packageManager.getApplicationLabel(appInfo).toString();
                    subject_value = subject_value.replace("SKDAppName", name);
                }
            }

            // 将标题的占位符替换成商品名标题
            subject_value = subject_value.replace("icefrog", signedOrder.marketName);
            // Each resource holds the placeholder icefrog, replaced with the matching field of the
            // signed order; numbers go through String.valueOf.
            price_value = price_value.replace("icefrog", String.valueOf(signedOrder.price));
            quantity_value = quantity_value.replace("icefrog", String.valueOf(signedOrder.quantity));
            sumPrice_value = sumPrice_value.replace("icefrog", String.valueOf(signedOrder.totalAmount));
            username_value = username_value.replace("icefrog", signedOrder.username);
            order_value = order_value.replace("icefrog", signedOrder.orderNumber);
            // 设置准备显示的文本信息
            fragment.usernameText.setText(Html.fromHtml(username_value));
            fragment.priceText.setText(Html.fromHtml(price_value));
            fragment.subjectText.setText(Html.fromHtml(subject_value));
            fragment.quantityText.setText(Html.fromHtml(quantity_value));
            fragment.sumPriceText.setText(Html.fromHtml(sumPrice_value));
            fragment.orderText.setText(Html.fromHtml(order_value));

            // 设置商品的缩略图地址
            fragment.thumbnailView.setImageUrl(signedOrder.thumbnail);

            // The two notice texts come straight from resources, with no placeholders.
            fragment.noticeText.setText(expiryNotice);
            fragment.secondNoticeText.setText(serviceNotice);

        }
        // Polling depends on this flag, so it is set only when a bitmap was produced.
        boolean qrCodeCreated = false;
        // 根据请求成功的订单对象 生成 2d码图片
        if (fragment.getActivity() != null) {
            fragment.qrCodeImage = (ImageView) fragment.rootView.findViewById(R.id.pay_iv_show2dCode);
            EncodeBarcode enCodeBarcode = new EncodeBarcode(fragment.getActivity(), fragment.signedOrder.qrCode, 500);
            Bitmap bitmap = enCodeBarcode.get2DCodeBitmap(0x00ffffff);
            // The code is built from the server's qrCode string; a null bitmap leaves the image
            // empty and qrCodeCreated false.
            if (bitmap != null) {
                fragment.qrCodeImage.setImageBitmap(bitmap);
                qrCodeCreated = true;
            }
        }
        // Without a drawn code nothing polls and no timeout is posted, so the screen waits until
        // the user leaves.
        if (fragment.getActivity() != null && qrCodeCreated) {

            fragment.pollTimer = new Timer();
            // Delay 0 runs the first check at once, then every 15000 ms on the Timer's own thread.
            fragment.pollTimer.schedule(new OrderPollTask(fragment, order), 0, 15 * 1000);
            // 120000 ms after polling starts, PayHandler shows the retry dialog and stops this
            // Timer.
            fragment.sendDelayedMessage(PayHandler.MSG_ALERT_TIMEOUT, 120000L, order);
        }

        // Every offset is relative to the x read when the animators are built, so the layout ends
        // where it started.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(fragment.scanSuccessLayout, "x",
                fragment.scanSuccessLayout.getX(),
                fragment.scanSuccessLayout.getX() + 40.0F);// 慢拉40像素
        anim1.setDuration(500);
        anim1.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fragment.scanSuccessLayout, "x",
                fragment.scanSuccessLayout.getX() + 40.0F,
                fragment.scanSuccessLayout.getX() - 25.0F);// 快推65像素
        anim2.setDuration(450);
        anim2.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(fragment.scanSuccessLayout, "x",
                fragment.scanSuccessLayout.getX() - 25.0F,
                fragment.scanSuccessLayout.getX() + 13.0F);// 快拉38像素
        anim3.setDuration(350);
        anim3.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(fragment.scanSuccessLayout, "x",
                fragment.scanSuccessLayout.getX() + 13.0F,
                fragment.scanSuccessLayout.getX() - 7.0F);// 快推20像素
        anim4.setDuration(220);
        anim4.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator anim5 = ObjectAnimator.ofFloat(fragment.scanSuccessLayout, "x",
                fragment.scanSuccessLayout.getX() - 7.0F,
                fragment.scanSuccessLayout.getX());// 慢拉7像素
        anim5.setDuration(150);
        anim5.setInterpolator(new DecelerateInterpolator());
        // Chained with before, the five steps run one after another: 500 + 450 + 350 + 220 + 150 =
        // 1670 ms in all.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim1).before(anim2);
        animatorSet.play(anim2).before(anim3);
        animatorSet.play(anim3).before(anim4);
        animatorSet.play(anim4).before(anim5);
        // The bounce runs whether or not the fragment is still attached.
        animatorSet.start();
    }
}
