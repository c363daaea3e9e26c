/*
 * A past order as returned by an order check, with its line items. param1 carries custom data as
 * raw JSON, which CheckOrderParser turns into customMap.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

import java.util.List;
import java.util.Map;

/**
 * 
 * 订单基础信息，用于校验订单列表
 * 
 */
public class LetvHistoryOrder {

	/**
	 * 订单号
	 */
	public String orderNumber;

	/**
	 * 订单描述
	 */
	public String description;

	/**
	 * 合计金额
	 */
	public double total;

	/** 订单状态 */
	public String status;

	/**
	 * 支付类型
	 */
	public String paymentType;

	/**
	 * 支付渠道
	 */
	public String paymentChannel;

	/**
	 * 客户端标识
	 */
	public String handle;

	/**
	 * 应用关联标识
	 */
	public String appKey;

	/** 货币类型 */
	public String currency;

	/**
	 * 创建日期
	 */
	public String createTime;

	/**
	 * Raw JSON text for a string map; when it is non-empty, CheckOrderParser parses it into
	 * customMap.
	 */
	public String param1;

	public List<PoItem> items;

	public Map<String, String> customMap;

	@Override
	public String toString() {
		// Neither param1 nor customMap appears in this text.
		return "LetvCGOrder [orderNumber=" + orderNumber + ", description=" + description +
				", total=" + total + ", status=" + status +
				", paymentType=" + paymentType + ", paymentChannel=" + paymentChannel +
				", handle=" + handle + ", appKey=" + appKey +
				", currency=" + currency + ", createTime=" + createTime + ", items=" + items + "]";
	}
}
