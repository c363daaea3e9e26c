/*
 * Extends IllegalArgumentException, so callers that catch the standard type also catch this one;
 * the message is passed through unchanged.
 */
package com.letv.tvos.statistics.exception;

/**
 * Thrown when a host passes an argument the SDK cannot work with, such as a null Context.
 */
public class LetvSdkIllageArgumentException extends IllegalArgumentException {

	public LetvSdkIllageArgumentException(String message) {
		super(message);
	}
}
