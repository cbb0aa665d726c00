/*
 * Collects one vehicle's position record through setters only, keeping every value as the string
 * it was given, so numbers and times need converting before use.
 */
package com.calmezo.wmb.model;

/**
 * Model for one vehicle position of the vehicles feed, every value as the feed gives it.
 */
public class VehicleLocation {

	/**
	 * Two coordinate pairs are stored side by side; setting one pair leaves the other untouched.
	 */
	private String currentLat;
	private String currentLon;
	/**
	 * Deviation, heading and speed stay as text; no unit or range is checked here.
	 */
	private String deviation;
	private String heading;
	private String lastLat;
	private String lastLon;
	/**
	 * The two date-time strings and the timestamp are stored independently, and nothing ties them
	 * to one another.
	 */
	private String lastPositionDateTime;
	private String routeId;
	private String routeNum;
	private String speed;
	private String timestamp;
	private String vehicleId;
	private String vehiclePositionDateTime;

	public void setCurrentLat(String currentLat) {
		this.currentLat = currentLat;
	}

	public void setCurrentLon(String currentLon) {
		this.currentLon = currentLon;
	}

	public void setDeviation(String deviation) {
		this.deviation = deviation;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setLastLat(String lastLat) {
		this.lastLat = lastLat;
	}

	public void setLastLon(String lastLon) {
		this.lastLon = lastLon;
	}

	public void setLastPositionDateTime(String lastPositionDateTime) {
		this.lastPositionDateTime = lastPositionDateTime;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setRouteNum(String routeNum) {
		this.routeNum = routeNum;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setVehiclePositionDateTime(String vehiclePositionDateTime) {
		this.vehiclePositionDateTime = vehiclePositionDateTime;
	}

}
