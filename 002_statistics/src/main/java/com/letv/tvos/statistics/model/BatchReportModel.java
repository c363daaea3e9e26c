/*
 * Has getters only; the private fields are filled by Gson from the batch reply.
 */
package com.letv.tvos.statistics.model;

/**
 * The batch report reply: code 0 means accepted, desc tells why not.
 */
public class BatchReportModel {
	private int code;
	private String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
