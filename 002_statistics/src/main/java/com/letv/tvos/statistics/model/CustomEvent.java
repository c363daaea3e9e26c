/*
 * Carries one host-defined event: its id, a referring event id, the attribute map as JSON text, a
 * duration and a count. Every full constructor runs Event's constructor first, so id, uid, device
 * time and the sync-gated proof time are set before these fields. The empty constructor and the
 * setters let a stored row be rebuilt field by field.
 */
package com.letv.tvos.statistics.model;

import com.google.gson.Gson;

import java.util.Map;

/**
 * A host-defined event. The attribute map is kept as its JSON text (extraParameter), which is what
 * the cevent table stores and the batch sends as "ep"; no map gives null. Callers pass labels
 * inside the map, so the label argument is not kept. The level variants keep the level as count.
 */
public class CustomEvent extends Event {
	private String eventID;
	private String perEventID;
	private String extraParameter;
	private long duration;
	private int count;

	public CustomEvent() {
	}

	public CustomEvent(long proofTime, String sessionID, String eventID, long duration, String label,
			Map<String, String> attribute) {
		super(proofTime, sessionID);
		this.eventID = eventID;
		this.duration = duration;
		setExtraParameterMap(attribute);
	}

	public CustomEvent(long proofTime, String sessionID, String eventID, long duration, String label,
			Map<String, String> attribute, int level) {
		// Chains to the six-argument constructor, so the map is serialized before the level is
		// applied; without this overload, count stays 0.
		this(proofTime, sessionID, eventID, duration, label, attribute);
		this.count = level;
	}

	public void setExtraParameterMap(Map<String, String> attribute) {
		// Makes a new Gson on each call; for example, the map {k=v} becomes {"k":"v"}, the exact
		// "ep" text the tests expect.
		this.extraParameter = attribute == null ? null : new Gson().toJson(attribute);
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public String getPerEventID() {
		return perEventID;
	}

	public void setPerEventID(String perEventID) {
		this.perEventID = perEventID;
	}

	public String getExtraParameter() {
		return extraParameter;
	}

	/**
	 * Takes JSON text that is already serialized, as when a row is read back; setExtraParameterMap
	 * is the form that serializes.
	 */
	public void setExtraParameter(String extraParameter) {
		this.extraParameter = extraParameter;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
