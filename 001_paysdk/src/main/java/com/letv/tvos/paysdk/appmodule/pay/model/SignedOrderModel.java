package com.letv.tvos.paysdk.appmodule.pay.model;

/**
 * Order created and signed by the server for the pay step. qrCode is the text drawn as the QR
 * code; orderNumber is polled until the order is paid.
 */
public class SignedOrderModel {

	/** 订单号 */
	public String orderNumber;

	/** 二维码内容 */
	public String qrCode;

	/** 商品名称 */
	public String marketName;

	/** 单价 */
	public double price;

	/** 商品数量 */
	public int quantity;

	/** 合计金额 */
	public double totalAmount;

	/** 用户名 */
	public String username;

	/** 商品缩略图地址 */
	public String thumbnail;
}
