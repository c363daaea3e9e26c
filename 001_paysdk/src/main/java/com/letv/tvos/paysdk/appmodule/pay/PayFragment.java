/*
 * Runs the scan-to-pay screen for a LetvOrder passed in the arguments under "LetvOrderImpl".
 * onCreateView binds the views and requests a signed order; SignedOrderCallback then fills the
 * views, draws the QR code, starts the 15 second poll Timer and posts the 2 minute timeout. Its
 * package-visible fields are state shared with those callbacks, OrderPollTask and PayHandler,
 * which read and replace them. The lifecycle methods keep PayHandler in step: resume and pause
 * gate its messages, onDestroyView stops polling and drops pending timeout and quit messages, and
 * onDestroy marks the page as gone.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.application.activity.BaseFragment;
import com.letv.tvos.paysdk.application.network.IRequest;
import com.letv.tvos.paysdk.application.network.RequestMaker;
import com.letv.tvos.paysdk.appmodule.ClickEventListener;
import com.letv.tvos.paysdk.appmodule.PaymentStep;
import com.letv.tvos.paysdk.appmodule.ReloadDialog;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.pay.model.SignedOrderModel;
import com.letv.tvos.paysdk.widget.AsyncImageView;

import java.util.Timer;

/**
 * 支付扫码界面<br>
 *         <p/>
 *         <p>
 *         该fragment需要先传入{@link LetvOrder}参数
 *         </p>
 */
public final class PayFragment extends BaseFragment implements PaymentStep {

    View rootView;

    /**
     * 保留的通知公告
     */
    TextView noticeText;
    /**
     * 新加的通知公告
     */
    TextView secondNoticeText;

    /**
     * 显示用户名的文本对象
     */
    TextView usernameText;
    /**
     * 显示商品价格的文本对象
     */
    TextView priceText;
    /**
     * 显示商品标题的文本对象
     */
    TextView subjectText;

    /**
     * 显示商品数量的文本对象
     */
    TextView quantityText;
    /**
     * 显示商品总价的文本对象
     */
    TextView sumPriceText;
    /**
     * 显示商品订单号的文本对象
     */
    TextView orderText;
    /**
     * 扫码支付提示
     */
    private TextView scanHintText;
    /**
     * 二维码成功扫完 显示对勾的layout
     */
    RelativeLayout scanSuccessLayout;

    /**
     * 显示商品缩略图的对象
     */
    AsyncImageView thumbnailView;

    /**
     * 商品的二维码图片
     */
    ImageView qrCodeImage;

    /**
     * Set in onAttach. It is null when the activity does not implement ClickEventListener, and
     * goBack and CancelListener call it without a check.
     */
    ClickEventListener host;

    /**
     * 请求成功的订单对象
     */
    SignedOrderModel signedOrder;
    /**
     * 乐视支付下单对象，主要用于向上回传数据
     */
    LetvOrder order;

    /**
     * 轮训检查订单Timer对象
     */
    Timer pollTimer;

    /**
     * 错误弹框对象，主要用于关闭错误弹框
     */
    ReloadDialog errorDialog;
    /**
     * 超时提示弹框对象，主要用于关闭该弹框
     */
    PayRetryDialog retryDialog;

    /**
     * 轮训检查订单的Handler对象，主要用于和主线程打交道
     */
    public PayHandler handler;

    /**
     * 标志位，用于判断当前页面是否已销毁
     */
    boolean destroyed = false;

    public PayFragment() {
        super();
        // Created in the constructor so the handler exists before any lifecycle call; a
        // no-argument Handler binds to the looper of the thread that constructs the fragment.
        handler = new PayHandler(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement ClickEventListener only logs the cast failure
            // here.
            host = (ClickEventListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            host = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout root's own layout parameters are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_pay, null);

        // layout
        noticeText = (TextView) rootView.findViewById(R.id.pay_tv_notice);
        secondNoticeText = (TextView) rootView.findViewById(R.id.pay_tv_notice1);
        usernameText = (TextView) rootView.findViewById(R.id.pay_tv_username);
        priceText = (TextView) rootView.findViewById(R.id.pay_tv_price);
        subjectText = (TextView) rootView.findViewById(R.id.pay_tv_subject);
        quantityText = (TextView) rootView.findViewById(R.id.pay_tv_quality);
        sumPriceText = (TextView) rootView.findViewById(R.id.pay_tv_sumprice);
        orderText = (TextView) rootView.findViewById(R.id.pay_tv_order);
        scanHintText = (TextView) rootView.findViewById(R.id.tv_start_scan);
        scanSuccessLayout = (RelativeLayout) rootView.findViewById(R.id.rl_scan_sucess);

        thumbnailView = (AsyncImageView) rootView.findViewById(R.id.pay_iv_order);

        Bundle bundle = getArguments();
        LetvOrder order = null;
        if (bundle != null) {
            order = (LetvOrder) bundle.getSerializable("LetvOrderImpl");
        }
        if (order != null) {
            // Without an order nothing is requested: no QR code, no polling and no timeout.
            requestSignedOrder(order);
            this.order = order;
            // 将标题的占位符替换成支付名称，并显示
            String scanHint = getResources().getString(R.string.letv_pay_sdk_pay_tv_desc);
            String payName = order.getPayName();
            // Every occurrence of the placeholder icefrog is replaced; fromHtml then renders any
            // markup kept in the resource string.
            scanHint = scanHint.replace("icefrog", payName);
            scanHintText.setText(Html.fromHtml(scanHint));
        }

        return rootView;
    }

    /**
     * 向Handler发送延时消息
     *
     * @param what  消息类型
     * @param time  延时处理的时间
     * @param order 订单数据对象
     */
    final void sendDelayedMessage(int what, long time, LetvOrder order) {
        // msg.obj carries the order that PayHandler passes on to PayDialogCallback; time is in
        // milliseconds, for example 120000 for the timeout and 3000 for the quit.
        Message msg = new Message();
        msg.what = what;
        msg.obj = order;
        handler.sendMessageDelayed(msg, time);
    }

    final void requestSignedOrder(LetvOrder order) {
        // SignedOrderCallback hides this indicator on both success and failure.
        showLoading();

        final IRequest orderInfoRequest = RequestMaker.getInstance().getOrderInfoRequest(order);
        orderInfoRequest.setOnNetworkCompleteListener(new SignedOrderCallback(this, order));
        orderInfoRequest.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消轮训定时器
        if (pollTimer != null) {
            // Timer.cancel stops future runs, though a run already executing still finishes and
            // starts its request.
            pollTimer.cancel();
            pollTimer = null;
        }
        // Removing them keeps the timeout dialog and the quit from firing after the view is gone.
        handler.removeMessages(PayHandler.MSG_ALERT_TIMEOUT);
        handler.removeMessages(PayHandler.MSG_CANCEL_PAY);
    }

    @Override
    public void goBack() {
        // The arguments key ReplaceToWhichFragment chooses the step to show; a missing key yields
        // 0.
        host.showStep(getArguments().getInt("ReplaceToWhichFragment", 0), true);
    }

    @Override
    public void onDestroy() {
        // PayHandler checks this flag, so delayed or queued messages that arrive after destruction
        // do nothing.
        destroyed = true;
        handler.setActivity(null);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // The activity is restored before resume re-sends queued messages, so they pass
        // PayHandler's activity check.
        handler.setActivity(getActivity());
        handler.resume();
    }

    public void onPause() {
        super.onPause();
        // While paused, messages are held instead of handled, since showing a dialog now could
        // fail.
        handler.pause();
    }

}
