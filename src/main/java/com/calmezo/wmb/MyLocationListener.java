/*
 * Location listener that stores each new fix both in its own lat and lon fields and in the shared
 * GlobalState, where activities read the position; the provider and status callbacks do nothing.
 */
package com.calmezo.wmb;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class MyLocationListener implements LocationListener {
	GlobalState globalState = null;
	double lat, lon;

	public MyLocationListener(GlobalState gs) {
		this.globalState = gs;
	}

	public void onLocationChanged(Location location) {
		lat = location.getLatitude();
		lon = location.getLongitude();
		// This method will be called each time there is a location change.

		globalState.setLat(location.getLatitude());
		globalState.setLon(location.getLongitude());		
	}
	public Double getLat()
	{
		// Returns 0.0 until the first fix arrives, because the primitive fields default to zero.
		return lat;
	}
	public Double getLon()
	{
		return lon;
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
