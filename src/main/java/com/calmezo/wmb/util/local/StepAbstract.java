package com.calmezo.wmb.util.local;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One step of a leg. travelmode is the service's mode name (WALKING, TRANSIT, ...), instructions
 * are HTML, and transitDetails is null for a step that is not on transit.
 */
public class StepAbstract {

	private String instructions;
	private String travelmode;
	/**
	 * Display text like the leg's duration, so it is not summable as given.
	 */
	private String duration;
	private List<LatLng> geoPoints;
	/**
	 * Null for any step off transit, so check it before reading vehicle or times.
	 */
	private TransitDetailsAbstract transitDetails;

	/**
	 * Keeps geoPoints as passed, so the step and its caller share one list.
	 */
	public StepAbstract(String instructions, String travelmode, String duration,
			List<LatLng> geoPoints, TransitDetailsAbstract transitDetails) {
		this.instructions = instructions;
		this.travelmode = travelmode;
		this.duration = duration;
		this.geoPoints = geoPoints;
		this.transitDetails = transitDetails;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getTravelmode() {
		return travelmode;
	}

	public String getDuration() {
		return duration;
	}

	public List<LatLng> getGeoPoints() {
		return geoPoints;
	}

	public TransitDetailsAbstract getTransitDetails() {
		return transitDetails;
	}

}
