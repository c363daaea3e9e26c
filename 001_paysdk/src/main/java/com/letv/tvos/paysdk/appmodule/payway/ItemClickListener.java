/*
 * Click handler for a payment-method cell. It copies the chosen method's channel code, type code
 * and name into the fragment's order, then asks the host to show the next step.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.view.View;
import android.view.View.OnClickListener;

import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;

/** 点击事件监听类 */
final class ItemClickListener implements OnClickListener {

	/** Fragment类对象 **/
	final PayWayFragment owner;

	ItemClickListener(PayWayFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		PaymentItemHolder viewTag = (PaymentItemHolder) view.getTag();
		PaymentTypeModel paymentType = viewTag.paymentType;
		// Cells whose model was null get no paymentType, so clicks on them do nothing. The step to
		// show comes from the fragment arguments and defaults to 1.
		if (null != paymentType) {
			owner.order.setPaymentChannelCode(viewTag.paymentType.channelCode);
			owner.order.setPaymentTypeCode(viewTag.paymentType.typeCode);
			owner.order.setPayName(viewTag.paymentType.name);
			// 通过Activity中的fragment切换方法切换到具体支付界面
			owner.switcher.showStep(owner.getArguments().getInt("ReplaceToWhichFragment", 1), true);
		}
	}
}
