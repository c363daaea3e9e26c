/*
 * A full-screen activity that runs payment in two steps inside one container: step 0 shows
 * PayWayFragment and step 1 shows PayFragment. The LetvOrder is read from the launching intent's
 * "LetvOrderImpl" extra and handed to each fragment in its arguments. showStep swaps the fragment,
 * records currentStep, and can slide and fade the two header labels. Back on step 0 reports the
 * give-up code to LetvPay's pay listener and quits, while back on step 1 is passed to the
 * PayFragment. It also keeps the payment-type list read and written through PaymentTypeHolder.
 */
package com.letv.tvos.paysdk.appmodule;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.letv.tvos.paysdk.AppConfig.ErrorInfo;
import com.letv.tvos.paysdk.LetvPay;
import com.letv.tvos.paysdk.R;
import com.letv.tvos.paysdk.application.activity.BaseActivity;
import com.letv.tvos.paysdk.appmodule.pay.PayFragment;
import com.letv.tvos.paysdk.appmodule.pay.model.LetvOrder;
import com.letv.tvos.paysdk.appmodule.payway.PayWayFragment;
import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;

import java.util.List;

/**
 * 支付主入口页面 UI : PayWayFragment ：选择支付方式
 * PayFragment：进入支付后的页面
 */
public class PayActivity extends BaseActivity implements ClickEventListener,
		PaymentTypeHolder {
	private TextView paymentTypeView;
	private TextView autoPayView;
	/**
	 * Holds 0 or 1, the last step shown. onBackPressed and the animation switch read it.
	 */
	private int currentStep;
	private LetvOrder order;
	/**
	 * Assigned only when step 1 is shown. Back on step 1 relies on it being set.
	 */
	private PaymentStep stepFragment;
	private int slideDistance;
	private List<PaymentTypeModel> paymentTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_pay);
		if (getIntent() != null) {
			// order stays null when the extra is absent. onBackPressed then skips the listener
			// call.
			order = (LetvOrder) getIntent().getSerializableExtra(
					"LetvOrderImpl");
		}
		paymentTypeView = (TextView) findViewById(R.id.tv_payment_type);
		autoPayView = (TextView) findViewById(R.id.tv_auto_pay);
		// The dimension is in pixels, truncated to int, and is used as the slide offset for both
		// labels.
		slideDistance = (int) getResources().getDimension(R.dimen.s_217);
		// Step 0 is shown without animation, so both labels keep their layout positions at start.
		showStep(0, false);
	}

	@Override
	public void onBackPressed() {
		if (currentStep == 0) {
			// onPayFailed is sent only when both an order and a listener exist.
			if (order != null && LetvPay.getOnPayListener() != null) {
				LetvPay.getOnPayListener().onPayFailed(
						order,
						ErrorInfo.STATE_CODE_USER_GIVEUP
								.getErrorCode());
			}
			super.onBackPressed();
			LetvPay.quit();
		} else if (currentStep == 1) {
			// On step 1, back does not finish the activity; PaymentStep.goBack handles it instead.
			stepFragment.goBack();
		}
	}

	@Override
	public final void showStep(int step, boolean isAnimation) {
		Fragment stepFrg = null;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("LetvOrderImpl", order);
		// Only 0 and 1 are handled. Any other step leaves stepFrg null, and setArguments then
		// throws a NullPointerException.
		if (step == 1) {
			autoPayView.setText(order.getPayName());
			bundle.putInt("ReplaceToWhichFragment", 0);
			stepFrg = new PayFragment();
			stepFragment = (PaymentStep) stepFrg;
			if (isAnimation) {
				// Forward to step 1 slides in from the right; step 0 uses the mirror-image
				// animations.
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		} else if (step == 0) {
			paymentTypeView.setText(getResources().getString(
					R.string.letv_pay_sdk_paymentType));
			bundle.putInt("ReplaceToWhichFragment", 1);
			stepFrg = new PayWayFragment();
			if (isAnimation) {
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}
		stepFrg.setArguments(bundle);
		fragmentTransaction.replace(R.id.pay_container, stepFrg);
		fragmentTransaction.commit();
		// Set after commit and before the switch below, which picks its animators by the new step.
		currentStep = step;
		if (isAnimation) {
			// Made visible first so its fade is seen. On step 0 it ends at alpha 0.
			autoPayView.setVisibility(View.VISIBLE);
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator autoPayAnim = null;
			ObjectAnimator paymentTypeAnim = null;
			ObjectAnimator paymentAlphaAnim = null;
			ObjectAnimator autoPayAlphaAnim = null;
			switch (currentStep) {
			case 0:
				// Step 0: autoPay moves right and fades out while paymentType enters from the left
				// and fades in. With slideDistance 217 and a left of 100, autoPay goes from x 100
				// to 317.
				autoPayAnim = ObjectAnimator.ofFloat(autoPayView, "x",
						autoPayView.getLeft(), autoPayView.getLeft()
								+ slideDistance);
				paymentTypeAnim = ObjectAnimator.ofFloat(paymentTypeView, "x",
						-slideDistance, paymentTypeView.getLeft());
				paymentAlphaAnim = ObjectAnimator.ofFloat(paymentTypeView,
						"alpha", 0.0f, 1.0f);
				autoPayAlphaAnim = ObjectAnimator.ofFloat(autoPayView, "alpha",
						1.0f, 0.0f);
				break;
			case 1:
				// Step 1 mirrors this: autoPay enters from x = -slideDistance and fades in, while
				// paymentType slides right by slideDistance and fades out.
				autoPayAnim = ObjectAnimator.ofFloat(autoPayView, "x",
						-slideDistance, autoPayView.getLeft());
				paymentTypeAnim = ObjectAnimator.ofFloat(paymentTypeView, "x",
						paymentTypeView.getLeft(), paymentTypeView.getLeft()
								+ slideDistance);
				paymentAlphaAnim = ObjectAnimator.ofFloat(paymentTypeView,
						"alpha", 1.0f, 0.0f);
				autoPayAlphaAnim = ObjectAnimator.ofFloat(autoPayView, "alpha",
						0.0f, 1.0f);
				break;
			default:
				break;
			}
			set.playTogether(autoPayAnim, autoPayAlphaAnim, paymentAlphaAnim,
					paymentTypeAnim);
			set.setInterpolator(new AccelerateDecelerateInterpolator());
			// All four animators run together for 400 ms with ease-in-out timing.
			set.setDuration(400);
			set.start();
		}
	}

	@Override
	public void onClickEvent(View v) {
	}

	/**
	 * 返回可用的支付方式列表
	 */
	@Override
	public final List<PaymentTypeModel> getPaymentTypes() {
		// Null until setPaymentTypes is called.
		return paymentTypes;
	}

	@Override
	public final void setPaymentTypes(List<PaymentTypeModel> paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

}
