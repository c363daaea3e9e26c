/*
 * Base of every event model. The full constructor stamps a fresh random identity, the device clock
 * and, only when time sync is done, the given proof time. The empty constructor leaves every field
 * for a database reader to set.
 */
package com.letv.tvos.statistics.model;

import com.letv.tvos.statistics.util.TimeSync;

import java.util.UUID;

/**
 * Fields every event shares. id is the key of the event's table row and uid travels as "seq";
 * deviceTime is the device clock when the event was made, proofTime the synced time: 0 while the
 * time is not synced (TimeSync.syncState != 2), until EventManager.adjustOffset fills it in.
 */
public class Event {
	private long id;
	private String uid;
	private long deviceTime;
	private long proofTime;
	private String sessionID;

	/**
	 * For rows read back from the database; the reader sets every field.
	 */
	public Event() {
	}

	public Event(long proofTime, String sessionID) {
		UUID random = UUID.randomUUID();
		// Folds the 128-bit UUID into a 64-bit row key by XORing its two halves; uid keeps the
		// full UUID text from the same value, so both identify one event.
		this.id = random.getMostSignificantBits() ^ random.getLeastSignificantBits();
		this.uid = random.toString();
		this.deviceTime = System.currentTimeMillis();
		this.proofTime = TimeSync.syncState == 2 ? proofTime : 0;
		this.sessionID = sessionID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getDeviceTime() {
		return deviceTime;
	}

	public void setDeviceTime(long deviceTime) {
		this.deviceTime = deviceTime;
	}

	public long getProofTime() {
		return proofTime;
	}

	public void setProofTime(long proofTime) {
		this.proofTime = proofTime;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
