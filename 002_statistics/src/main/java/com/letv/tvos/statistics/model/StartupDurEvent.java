/*
 * Adds the session's elapsed time to the common fields; the shared sessionID ties it to the same
 * session's StartupEvent.
 */
package com.letv.tvos.statistics.model;

/**
 * How long a session has lasted so far, in ms.
 */
public class StartupDurEvent extends Event {
	private long stayTime;

	public StartupDurEvent() {
	}

	public StartupDurEvent(long proofTime, String sessionID, long stayTime) {
		super(proofTime, sessionID);
		this.stayTime = stayTime;
	}

	public long getStayTime() {
		return stayTime;
	}

	public void setStayTime(long stayTime) {
		this.stayTime = stayTime;
	}
}
