/*
 * Plain mutable fields with no logic, filled for each item view and read back from it through the
 * view's tag.
 */
package com.letv.tvos.paysdk.appmodule.payway;

import android.widget.TextView;

import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;
import com.letv.tvos.paysdk.widget.AsyncImageView;

/** 支付方式条目的View缓存，作为条目View的tag */
final class PaymentItemHolder {

	AsyncImageView logo;

	TextView description;

	/** Null when the list held a null entry; clicks on such an item do nothing. */
	PaymentTypeModel paymentType;
}
