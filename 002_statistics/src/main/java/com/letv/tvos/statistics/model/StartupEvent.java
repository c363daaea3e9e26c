/*
 * Has no fields of its own; the full constructor only runs Event's, so id, times and session all
 * come from there.
 */
package com.letv.tvos.statistics.model;

/**
 * One per session, stored as soon as the session starts. The startups table keeps only the
 * common fields, so the stay time given here (always 0) is not kept.
 */
public class StartupEvent extends Event {

	public StartupEvent() {
	}

	public StartupEvent(long proofTime, String sessionID, long stayTime) {
		super(proofTime, sessionID);
	}
}
