package com.calmezo.wmb.model;

/**
 * Model for one segment of a route's drawn line, from (fromLat, fromLon) to (toLat, toLon).
 */
public class Pattern {

	/**
	 * All four coordinates are text and must be parsed, as with Double.parseDouble, before
	 * drawing.
	 */
	private String fromLat;
	private String fromLon;
	private String toLat;
	private String toLon;

	public String getFromLat() {
		return fromLat;
	}

	public String getFromLon() {
		return fromLon;
	}

	public String getToLat() {
		return toLat;
	}

	public String getToLon() {
		return toLon;
	}

}
