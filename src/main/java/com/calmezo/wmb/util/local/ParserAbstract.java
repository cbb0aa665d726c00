package com.calmezo.wmb.util.local;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 *	Abstract parser parent
 */
public abstract class ParserAbstract 
{
	/**
	 * The request parameters are kept in fields so the callbacks can report the mode without the
	 * subclass passing it back.
	 */
	private Mode mode;
	private IDirectionsListener listener;
	private String startAddress;
	private String endAddress;
	private Long startTime;

	public enum Mode {
		DRIVING, WALKING, BICYCLING, TRANSIT
	}

	public static interface IDirectionsListener {
		void onDirectionsAvailable(List<RouteAbstract> list, Mode mode);
		void onDirectionsNotAvailable();
	}
	
	/**
	 *	implemented by concrete parsers to start the directions request
	 */
	protected abstract AsyncTask getThruWaypoints(List<LatLng> waypoints, Mode mode,
			IDirectionsListener listener, String startAddress,
			String endAddress, Long startTime);
	
	/**
	 *	stores the request parameters and fetches the directions through the given waypoints
	 */
	public AsyncTask getDirectionsThruWaypoints(List<LatLng> waypoints,
												Mode mode, 
												String startAddress,
												String endAddress, 
												Long startTime,
												IDirectionsListener listener) 
	{ 
		// Fields are set before the subclass starts its task, so a callback fired from that task
		// already sees this request's mode and listener.
		this.mode = mode;
		this.listener = listener;
		this.startAddress = startAddress;
		this.endAddress = endAddress;
		this.startTime = startTime;
		return getThruWaypoints(waypoints, mode, listener, startAddress, endAddress, startTime);
	}
	
	/*
	 * 	forwards the found routes to the listener
	 */
	protected void onDirectionsAvailable(List<RouteAbstract> list) {
		// A null listener makes both callbacks silent no-ops rather than failures.
		if (listener != null) {
			listener.onDirectionsAvailable(list, this.mode);
		}
	}

	/*
	 * 	notifies the listener that no directions were found
	 */
	protected void onDirectionsNotAvailable() {
		if (listener != null) {
			listener.onDirectionsNotAvailable();
		}
	}
}
