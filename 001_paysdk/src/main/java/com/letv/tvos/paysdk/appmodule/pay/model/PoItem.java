/*
 * One line item of a past order: product SKU, external id, price, quantity, total, name and image.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

public class PoItem {
	/**
	 * SKU标识
	 */
	public String productSku;

	/**
	 * 外部系统提供的产品编码
	 */
	public String externalProductId;

	/**
	 * 状态
	 */
	public String status;

	/** 价格 */
	public double price;

	/**
	 * 合计金额
	 */
	public int total;

	/**
	 * 产品数量
	 */
	public int quantity;

	/**
	 * 产品名称
	 */
	public String productMarketName;

	/**
	 * 产品图片
	 */
	public String prdImg;

	@Override
	public String toString() {
		// The text covers every field, in declaration order.
		return "PoItem [productSku=" + productSku + ", externalProductId=" + externalProductId + ", status=" + status
				+ ", price=" + price + ", total=" + total +
				", quantity=" + quantity + ", productMarketName=" + productMarketName + ", prdImg=" + prdImg + "]";
	}

}
