/*
 * Holds one alert as plain strings filled through setters; of these, only detail and title can be
 * read back.
 */
package com.calmezo.wmb.model;

/**
 * Model for one service alert of the alerts feed.
 */
public class RgrtaAlert {

	/**
	 * Dates, priority and ids are kept exactly as the text handed to the setters; nothing here
	 * parses or checks them.
	 */
	private String brief;
	private String detail;
	private String endDate;
	private String priority;
	private String routeId;
	private String startDate;
	private String stopId;
	private String title;

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
