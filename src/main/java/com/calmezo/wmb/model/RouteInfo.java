/*
 * Holds the display values for one direction step as strings; nothing is checked or converted on
 * the way in or out.
 */
package com.calmezo.wmb.model;

/**
 * Model for one row of the directions list, made from one step of a route.
 */
public class RouteInfo {

	/**
	 * The travel mode is kept as raw text rather than as an enum, so comparing it means comparing
	 * strings.
	 */
	private String travelmode;
	private String title;
	private String description;
	private String transitType;
	/**
	 * The times are stored as text, so they have to be parsed before they can be ordered or used
	 * in arithmetic.
	 */
	private String arrivalTime;
	private String departureTime;
	private String duration;

	public String getTravelmode() {
		return travelmode;
	}

	public void setTravelmode(String travelmode) {
		this.travelmode = travelmode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTransitType() {
		return transitType;
	}

	public void setTransitType(String transitType) {
		this.transitType = transitType;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getDepartureTime() {
		return departureTime;
	}

	public void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

}
