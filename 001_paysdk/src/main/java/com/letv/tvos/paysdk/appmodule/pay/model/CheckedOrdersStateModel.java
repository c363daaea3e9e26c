/*
 * Public-field holder; orders is null until something assigns it.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

import java.util.List;

/**
 * Answer to the order-status query: the state of each asked order.
 */
public class CheckedOrdersStateModel {

	public List<CheckedOrderModel> orders;
}
