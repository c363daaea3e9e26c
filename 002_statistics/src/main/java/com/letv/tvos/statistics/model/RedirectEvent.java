/*
 * Records one page transition on top of Event's common fields. The full constructor fills page,
 * type and referrer, and the empty constructor with the setters lets a stored row be rebuilt.
 */
package com.letv.tvos.statistics.model;

/**
 * A page shown (type 0) or left (type 1), with the page it came from and, on leaving, the stay
 * time in ms. Each event stands for one visit, so the count given is not kept.
 */
public class RedirectEvent extends Event {
	private String pageName;
	private int type;
	/**
	 * In milliseconds; no constructor sets it, so it stays 0 until setStayTime is called.
	 */
	private long stayTime;
	private String perPageName;

	public RedirectEvent() {
	}

	public RedirectEvent(long proofTime, String sessionID, String pageName, int type, int count, String perPageName) {
		super(proofTime, sessionID);
		this.pageName = pageName;
		this.type = type;
		this.perPageName = perPageName;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getStayTime() {
		return stayTime;
	}

	public void setStayTime(long stayTime) {
		this.stayTime = stayTime;
	}

	public String getPerPageName() {
		return perPageName;
	}

	public void setPerPageName(String perPageName) {
		this.perPageName = perPageName;
	}
}
