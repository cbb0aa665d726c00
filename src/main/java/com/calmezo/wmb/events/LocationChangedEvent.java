package com.calmezo.wmb.events;

import android.location.Location;

/**
 * Posted on the EventBus when a new position of the device is known.
 */
public class LocationChangedEvent {

	/**
	 * Not copied: every subscriber gets the same Location object.
	 */
	private Location location;

	public LocationChangedEvent(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

}
