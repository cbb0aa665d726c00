package com.calmezo.wmb.util.local;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point where a leg starts or ends.
 */
public class LocationAbstract {

	/**
	 * No equals or hashCode override, so two instances compare by identity.
	 */
	private LatLng location;

	public LocationAbstract(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}

}
