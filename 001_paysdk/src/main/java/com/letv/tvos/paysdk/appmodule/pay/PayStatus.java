/*
 * Only two values; none of them stands for a pending payment.
 */
package com.letv.tvos.paysdk.appmodule.pay;

/**
 * What {@link PayResultDialog} shows.
 */
public enum PayStatus {
	PAY_SUCESS, PAY_FAILURE
}
