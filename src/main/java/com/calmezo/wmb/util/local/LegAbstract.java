package com.calmezo.wmb.util.local;

import java.util.List;

/**
 * One leg of a route. Distance and duration are the directions service's display text, e.g.
 * "3.2 mi" and "25 mins".
 */
public class LegAbstract {

	/**
	 * Display text such as "3.2 mi", not a number, so summing or comparing legs means parsing it
	 * first.
	 */
	private String distance;
	private String duration;
	private LocationAbstract startLocation;
	private LocationAbstract endLocation;
	private List<StepAbstract> steps;

	/**
	 * Keeps the caller's list itself, so later changes to it show through getSteps.
	 */
	public LegAbstract(String distance, String duration, LocationAbstract startLocation,
			LocationAbstract endLocation, List<StepAbstract> steps) {
		this.distance = distance;
		this.duration = duration;
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		this.steps = steps;
	}

	public String getDistance() {
		return distance;
	}

	public String getDuration() {
		return duration;
	}

	public LocationAbstract getStartLocation() {
		return startLocation;
	}

	public LocationAbstract getEndLocation() {
		return endLocation;
	}

	public List<StepAbstract> getSteps() {
		return steps;
	}

}
