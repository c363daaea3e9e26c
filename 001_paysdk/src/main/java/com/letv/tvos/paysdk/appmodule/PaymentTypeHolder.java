/*
 * Lets a component store and read back a shared list of payment types.
 */
package com.letv.tvos.paysdk.appmodule;

import com.letv.tvos.paysdk.appmodule.payway.model.PaymentTypeModel;

import java.util.List;

public interface PaymentTypeHolder {
	List<PaymentTypeModel> getPaymentTypes();

	void setPaymentTypes(List<PaymentTypeModel> paymentTypes);
}
