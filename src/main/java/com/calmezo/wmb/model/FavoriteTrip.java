/*
 * Holds one saved trip as FavoritesActivity reads it: the name marks the placeholder row, and the
 * id, addresses and start coordinates become extras for the trip planner.
 */
package com.calmezo.wmb.model;

/**
 * Model for a saved trip: its name, the two addresses and the start position as text.
 */
public class FavoriteTrip {

	/**
	 * Boxed, so it stays null on a placeholder trip that was never stored; longValue on it would
	 * then throw.
	 */
	private Long id;
	private String tripName;
	private String startAddress;
	/**
	 * The coordinates are text and are passed on unchanged as string extras.
	 */
	private String startLat;
	private String startLon;
	private String endAddress;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getStartLat() {
		return startLat;
	}

	public void setStartLat(String startLat) {
		this.startLat = startLat;
	}

	public String getStartLon() {
		return startLon;
	}

	public void setStartLon(String startLon) {
		this.startLon = startLon;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

}
