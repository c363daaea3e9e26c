/*
 * A TV-style dialog fragment that asks the user whether to retry a payment or keep waiting for its
 * result, using two radio buttons. It reports the choice to a RetryPayListener that must be
 * supplied through showWithListener. A focus icon slides under whichever button holds focus, and
 * button text turns white on focus and gray off focus.
 */
package com.letv.tvos.paysdk.appmodule.pay;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.letv.tvos.paysdk.R;

public final class PayRetryDialog extends DialogFragment implements OnClickListener, OnFocusChangeListener {

	private ImageView focusIcon;

	private RadioButton retryButton;

	private RadioButton pollButton;

	private ObjectAnimator focusAnimator;

	private RetryPayListener payListener;

	private TextView statusText;

	/**
	 * Clicks dereference payListener, so the dialog has to be shown through this method rather
	 * than plain show(); the listener is stored before the fragment is added.
	 */
	public final void showWithListener(FragmentManager fragmentManager, String tag, RetryPayListener listener) {
		payListener = listener;
		super.show(fragmentManager, tag);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// The style is set before the dialog is created so the no-title, transparent theme applies
		// to it.
		setStyle(STYLE_NO_TITLE, R.style.Transparent);
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_retry_or_poll, container, false);
		focusIcon = (ImageView) rootView.findViewById(R.id.iv_select);
		statusText = (TextView) rootView.findViewById(R.id.autopay_textView1);
		statusText.setText(getResources().getString(R.string.letv_pay_sdk_is_continue_pay));
		retryButton = (RadioButton) rootView.findViewById(R.id.button_retry);
		retryButton.setText(getResources().getString(R.string.letv_pay_sdk_retry_pay));
		// Focus is requested before the focus listener is attached, so this first focus does not
		// run onFocusChange and does not move the icon.
		retryButton.requestFocus();
		retryButton.setOnFocusChangeListener(this);
		retryButton.setOnClickListener(this);
		pollButton = (RadioButton) rootView.findViewById(R.id.button_poll);
		pollButton.setText(getResources().getString(R.string.letv_pay_sdk_continue_pay));
		pollButton.setOnClickListener(this);
		pollButton.setOnFocusChangeListener(this);
		return rootView;
	}

	@Override
	public final void onClick(View view) {
		if (R.id.button_retry == view.getId()) {
			payListener.onRetry();
		} else if (R.id.button_poll == view.getId()) {
			payListener.onContinuePay();
		}
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		// The icon is placed this many pixels to the left of the focused button's x.
		final int offset = getResources().getDimensionPixelSize(R.dimen.s_10);
		if (hasFocus) {
			if (R.id.button_retry == view.getId()) {
				retryButton.setTextColor(getResources().getColor(R.color.white));
				// Slides the icon from where it is now to the button's x minus the offset over 200
				// ms. If the button is at x=300 and s_10 resolves to 10 px, the icon ends at 290.
				focusAnimator = ObjectAnimator.ofFloat(focusIcon, "x",
						focusIcon.getX(), retryButton.getX() - offset);
				focusAnimator.setDuration(200);
				focusAnimator.setInterpolator(new DecelerateInterpolator());
				focusAnimator.start();
			} else if (R.id.button_poll == view.getId()) {
				pollButton.setTextColor(getResources().getColor(R.color.white));
				focusAnimator = ObjectAnimator.ofFloat(focusIcon, "x",
						focusIcon.getX(), pollButton.getX() - offset);
				focusAnimator.setDuration(200);
				focusAnimator.setInterpolator(new DecelerateInterpolator());
				focusAnimator.start();
			}
		} else {
			if (R.id.button_retry == view.getId()) {
				retryButton.setTextColor(getResources().getColor(R.color.gray));
			} else if (R.id.button_poll == view.getId()) {
				pollButton.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}

}
