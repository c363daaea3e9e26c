/*
 * Turns a payment cell's description white while the cell holds focus, and gray otherwise.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnFocusChangeListener;

import com.letv.tvos.paysdk.R;

/** 焦点变化监听类 */
final class ItemFocusListener implements OnFocusChangeListener {

	/** PayWayFragment对象 **/
	final PayWayFragment owner;

	ItemFocusListener(PayWayFragment owner) {
		this.owner = owner;
	}

	/** 页面控件焦点监听，焦点发生变化，更新页面文字颜色 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The tag is the PaymentItemHolder that buildPaymentRows attached to each cell.
		PaymentItemHolder holder = (PaymentItemHolder) view.getTag();
		if (hasFocus) {
			holder.description.setTextColor(Color.WHITE);
		} else {
			holder.description.setTextColor(owner.getActivity().getResources().getColor(R.color.gray));
		}
	}
}
