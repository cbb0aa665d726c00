package com.calmezo.wmb.model;

/**
 * Model for one stop of a route direction. lat and lon are kept as text, as the data files and the
 * database hold them; the map screen reads them as fields.
 */
public class RouteStop {

	private Long id;
	private String stpid;
	private String stpnm;
	/**
	 * Public as well as behind accessors; both routes reach the same field.
	 */
	public String lat;
	public String lon;
	/**
	 * Blank for a stop saved from the nearest-stops screen; FavoritesActivity tests it with
	 * trim().
	 */
	private String rt;
	private String dir;
	/**
	 * Boxed and null until set, so unboxing it before the nearest-stops screen fills it throws.
	 */
	private Double distance;

	public void setId(Long id) {
		this.id = id;
	}

	public String getStpid() {
		return stpid;
	}

	public void setStpid(String stpid) {
		this.stpid = stpid;
	}

	public String getStpnm() {
		return stpnm;
	}

	public void setStpnm(String stpnm) {
		this.stpnm = stpnm;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * Distance in miles from the user's position, set by the nearest-stops screen.
	 */
	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

}
