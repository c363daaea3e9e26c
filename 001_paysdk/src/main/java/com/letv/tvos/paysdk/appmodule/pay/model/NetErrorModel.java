/*
 * The error code is kept as a String, not an int.
 */
package com.letv.tvos.paysdk.appmodule.pay.model;

/**
 * Body of a failed answer. errorCode is matched against AppConfig.ErrorInfo descriptions.
 */
public class NetErrorModel {

	public String errorCode;
}
