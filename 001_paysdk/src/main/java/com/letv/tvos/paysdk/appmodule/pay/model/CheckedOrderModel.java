package com.letv.tvos.paysdk.appmodule.pay.model;

/**
 * One order's state; status uses the LetvPay.LETVPAY_ORDERSTATUS codes (paid is CG or OC).
 */
public class CheckedOrderModel {

	/** 订单号 */
	public String orderNumber;

	/** 订单状态 */
	public String status;
}
