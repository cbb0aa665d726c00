package com.calmezo.wmb.util.local;

import java.util.List;

/**
 * One route found by a directions request: its legs in travel order.
 */
public class RouteAbstract {

	private List<LegAbstract> legs;

	/**
	 * Holds the caller's list as passed and makes no copy.
	 */
	public RouteAbstract(List<LegAbstract> legs) {
		this.legs = legs;
	}

	public List<LegAbstract> getLegs() {
		return legs;
	}

}
