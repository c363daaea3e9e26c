/*
 * Public fields; HistoryOrderChecker passes both straight to the caller's listener.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

import java.util.List;

/**
 * Answer to the order-list query: the user's orders, read by CheckOrderParser.
 */
public class LetvCheckOrder {

	/** 用户名 */
	public String username;

	public List<LetvHistoryOrder> orders;
}
