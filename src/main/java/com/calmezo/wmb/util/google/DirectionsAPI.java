/*
 * Turns two addresses, optional waypoints, a travel mode and a start time into a Directions
 * request URL. getThruWaypoints builds the URL on the calling thread, then fetches and parses the
 * JSON in doInBackground. Routes, legs and steps become RouteAbstract, LegAbstract and
 * StepAbstract objects, and each step's polyline is decoded into LatLng points. onPostExecute
 * calls onDirectionsAvailable with a non-empty result or onDirectionsNotAvailable otherwise. No
 * response, a status other than OK, or JSON that throws all end as null and therefore as not
 * available.
 */
package com.calmezo.wmb.util.google;

import android.net.Uri;
import android.os.AsyncTask;

import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.local.LegAbstract;
import com.calmezo.wmb.util.local.LocationAbstract;
import com.calmezo.wmb.util.local.ParserAbstract;
import com.calmezo.wmb.util.local.RouteAbstract;
import com.calmezo.wmb.util.local.StepAbstract;
import com.calmezo.wmb.util.local.TransitDetailsAbstract;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets routes from the Google Directions API. The request runs in the background and the result
 * reaches the listener on the main thread.
 */
public class DirectionsAPI extends ParserAbstract {

	@Override
	protected AsyncTask getThruWaypoints(List<LatLng> waypoints, Mode mode,
			IDirectionsListener listener, String startAddress,
			String endAddress, Long startTime) {
		// The URL is built before the task so the anonymous class can capture the final string;
		// startTime must be non-null, or unboxing it in buildUrl throws.
		final String url = buildUrl(waypoints, mode, startAddress, endAddress, startTime);
		AsyncTask<Void, Void, List<RouteAbstract>> task = new AsyncTask<Void, Void, List<RouteAbstract>>() {
			@Override
			protected List<RouteAbstract> doInBackground(Void... params) {
				// Runs off the main thread and hands the raw response straight to parseRoutes,
				// which turns a null response into null.
				return parseRoutes(Utility.getDataFromServer(url));
			}

			@Override
			protected void onPostExecute(List<RouteAbstract> routes) {
				// An OK answer with an empty routes array also ends here, as not available.
				if (routes != null && routes.size() > 0) {
					onDirectionsAvailable(routes);
				} else {
					onDirectionsNotAvailable();
				}
			}
		};
		// execute returns the task itself, so the caller can keep it, for example to cancel it.
		return task.execute();
	}

	/**
	 * startTime is epoch milliseconds; the API takes departure_time in seconds.
	 */
	private String buildUrl(List<LatLng> waypoints, Mode mode, String startAddress,
			String endAddress, Long startTime) {
		StringBuilder url = new StringBuilder("http://maps.googleapis.com/maps/api/directions/json");
		// The addresses are percent-encoded so that spaces and commas survive inside the query
		// string.
		url.append("?origin=").append(Uri.encode(startAddress));
		url.append("&destination=").append(Uri.encode(endAddress));
		// The mode's text is lower-cased before it is added, because the API takes lower-case mode
		// values.
		url.append("&mode=").append(mode.toString().toLowerCase());
		if (waypoints != null && waypoints.size() > 0) {
			StringBuilder points = new StringBuilder();
			for (LatLng point : waypoints) {
				if (points.length() > 0) {
					// Points are joined with '|' before encoding, so two points become
					// "lat1,lng1|lat2,lng2" and are sent with %7C and %2C in place of '|' and ','.
					points.append("|");
				}
				points.append(point.latitude).append(",").append(point.longitude);
			}
			url.append("&waypoints=").append(Uri.encode(points.toString()));
		}
		// Integer division drops the leftover milliseconds: 1500999 ms gives departure_time=1500.
		url.append("&departure_time=").append(startTime / 1000);
		url.append("&key=YOUR_API_KEY");
		return url.toString();
	}

	/**
	 * Returns null unless the answer's status is OK.
	 */
	private List<RouteAbstract> parseRoutes(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject answer = new JSONObject(json);
			// optString gives "" when status is missing, which fails this check as well; an answer
			// such as ZERO_RESULTS also returns null.
			if (!"OK".equals(answer.optString("status"))) {
				return null;
			}
			List<RouteAbstract> routes = new ArrayList<RouteAbstract>();
			JSONArray jsonRoutes = answer.getJSONArray("routes");
			for (int r = 0; r < jsonRoutes.length(); r++) {
				List<LegAbstract> legs = new ArrayList<LegAbstract>();
				JSONArray jsonLegs = jsonRoutes.getJSONObject(r).getJSONArray("legs");
				for (int l = 0; l < jsonLegs.length(); l++) {
					// getJSONObject and getJSONArray throw on a missing member, so one malformed
					// leg discards the whole answer through the catch below.
					legs.add(parseLeg(jsonLegs.getJSONObject(l)));
				}
				routes.add(new RouteAbstract(legs));
			}
			return routes;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private LegAbstract parseLeg(JSONObject leg) throws JSONException {
		List<StepAbstract> steps = new ArrayList<StepAbstract>();
		JSONArray jsonSteps = leg.getJSONArray("steps");
		for (int s = 0; s < jsonSteps.length(); s++) {
			JSONObject step = jsonSteps.getJSONObject(s);
			TransitDetailsAbstract transitDetails = null;
			// Only transit steps carry transit_details; for every other step transitDetails stays
			// null.
			JSONObject transit = step.optJSONObject("transit_details");
			if (transit != null) {
				// Once transit_details is present, line and vehicle inside it are required, and
				// their absence throws JSONException.
				JSONObject line = transit.getJSONObject("line");
				JSONObject vehicle = line.getJSONObject("vehicle");
				transitDetails = new TransitDetailsAbstract(vehicle.optString("type"),
						vehicle.optString("name"), line.optString("short_name"),
						line.optString("color"), text(transit, "arrival_time"),
						text(transit, "departure_time"));
			}
			// Every step must have polyline.points; the other members fall back to "" through
			// optString and text.
			steps.add(new StepAbstract(step.optString("html_instructions"),
					step.optString("travel_mode"), text(step, "duration"),
					decodePolyline(step.getJSONObject("polyline").getString("points")),
					transitDetails));
		}
		// start_location and end_location are required, and a leg without them fails the whole
		// parse.
		return new LegAbstract(text(leg, "distance"), text(leg, "duration"),
				location(leg.getJSONObject("start_location")),
				location(leg.getJSONObject("end_location")), steps);
	}

	/**
	 * The display text of a {"text": ..., "value": ...} member, or "" when it is absent.
	 */
	private String text(JSONObject parent, String name) {
		JSONObject value = parent.optJSONObject(name);
		// Example: {"duration": {"text": "5 mins", "value": 300}} gives "5 mins".
		return value == null ? "" : value.optString("text");
	}

	private LocationAbstract location(JSONObject point) throws JSONException {
		return new LocationAbstract(new LatLng(point.getDouble("lat"), point.getDouble("lng")));
	}

	/**
	 * Decodes Google's encoded polyline format: each coordinate is the difference from the previous
	 * one in units of 1e-5 degrees, zig-zag signed, written as 5-bit groups (low group first, 0x20
	 * set on all but the last) offset by 63 into printable characters.
	 */
	private List<LatLng> decodePolyline(String encoded) {
		List<LatLng> points = new ArrayList<LatLng>();
		// lat and lng accumulate from point to point, because each decoded pair is a difference
		// from the previous point.
		int index = 0;
		int lat = 0;
		int lng = 0;
		// The input must end on a complete pair; a truncated string makes charAt throw
		// StringIndexOutOfBoundsException.
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int i = 0; i < 2; i++) {
				int result = 0;
				int shift = 0;
				int b;
				do {
					// Subtracting 63 undoes the printable offset; a result of 0x20 or more means
					// another group follows.
					b = encoded.charAt(index++) - 63;
					// Each new 5-bit group is placed above the bits already read.
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag decoding, where a low bit of 1 means negative: result 3 gives ~1, which
				// is -2, and result 4 gives 2.
				delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Example: an accumulated lat of 3850000 becomes 38.5 degrees.
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

}
