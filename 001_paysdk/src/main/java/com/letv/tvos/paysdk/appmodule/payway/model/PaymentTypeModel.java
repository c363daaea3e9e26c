package com.letv.tvos.paysdk.appmodule.payway.model;

/**
 * One payment way offered by the server; the chosen one's codes are written into the order.
 */
public class PaymentTypeModel {

	/** 支付方式名称 */
	public String name;

	/** 支付类型代码 */
	public String typeCode;

	/** 支付渠道代码 */
	public String channelCode;

	/** 图标地址 */
	public String logoUrl;
}
