/*
 * Adds the two error fields to the common Event data. The full constructor stamps id, times and
 * session through Event, while the empty constructor and the setters let a database reader rebuild
 * a stored row.
 */
package com.letv.tvos.statistics.model;

/**
 * An error report: the exception's name and its stack trace (or the message given).
 */
public class CrashEvent extends Event {
	private String exceptionName;
	private String exceptionStack;

	public CrashEvent() {
	}

	public CrashEvent(long proofTime, String sessionID, String exceptionName, String exceptionStack) {
		super(proofTime, sessionID);
		this.exceptionName = exceptionName;
		this.exceptionStack = exceptionStack;
	}

	public String getExceptionName() {
		return exceptionName;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	public String getExceptionStack() {
		return exceptionStack;
	}

	public void setExceptionStack(String exceptionStack) {
		this.exceptionStack = exceptionStack;
	}
}
