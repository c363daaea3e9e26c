/*
 * Gson fills currentTime from the reply; when the field is absent it stays 0.
 */
package com.letv.tvos.statistics.model;

/**
 * The time reply: the server clock in ms.
 */
public class ProofTimeModel {
	private long currentTime;

	public long getCurrentTime() {
		return currentTime;
	}
}
