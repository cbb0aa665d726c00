package com.calmezo.wmb.util;

/**
 * App-wide constants: the city's centre (Detroit, MI), the bounds of its region, and refresh
 * periods in milliseconds.
 */
public class Constants {

	public static final double DefaultLat = 42.3314;
	public static final double DefaultLon = -83.0458;

	// Corners of the Detroit metro area, used to bias address suggestions.
	public static final double SOUTH_WEST_LAT = 42.05;
	/**
	 * The box spans 0.7 degrees of latitude by 0.8 of longitude. At about 42.4 degrees north that
	 * is roughly 48 by 41 miles.
	 */
	public static final double SOUTH_WEST_LON = -83.55;
	public static final double NORTH_EAST_LAT = 42.75;
	public static final double NORTH_EAST_LON = -82.75;

	// How often GlobalState checks whether location updates can be stopped.
	public static final Long LOCATION_TIMER_REFRESH_TIME = 60000L;
	// How often the route map refreshes the bus positions.
	public static final Long MAP_REFRESH_TIME = 30000L;

}
