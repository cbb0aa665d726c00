/*
 * Builds three lists of saved favourites (routes, stops and trips) from DbImpl each time the
 * screen resumes. An empty list gets one placeholder row whose name is NOTHING, and a tap on a
 * real row becomes an Intent for the screen that shows that item. onCreate wires the click
 * listeners once, and loadFavorites replaces the adapters on every onResume. Each listener skips
 * the placeholder by comparing its name with NOTHING. open starts the target screen for a result
 * with a slide animation, and onActivityResult plays the reverse slide on return.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.adapter.FavoriteRouteAdapter;
import com.calmezo.wmb.adapter.FavoriteRouteStopAdapter;
import com.calmezo.wmb.adapter.FavoriteTripAdapter;
import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the favourite routes, stops and trips, reloaded on every resume. A tap opens the screen
 * the item came from, with the extras that screen's own list passes.
 */
public class FavoritesActivity extends Activity {
	/**
	 * The name the favourite adapters recognise as the "nothing saved" row of an empty list.
	 */
	private static final String NOTHING = "Nothing To See Here";

	/**
	 * These three lists are looked up once in onCreate; after that, loadFavorites only swaps their
	 * adapters.
	 */
	private ListView routesListView;
	private ListView stopsListView;
	private ListView tripsListView;
	/**
	 * Created in onCreate, which runs before the first onResume reads from it.
	 */
	private DbImpl datasource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites);
		datasource = new DbImpl(this);

		routesListView = (ListView) findViewById(R.id.favRoutesListView);
		routesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Route route = (Route) parent.getItemAtPosition(position);
				// The placeholder row made in loadFavorites has only a name, so opening it would
				// pass null route keys; the tap is dropped instead.
				if (NOTHING.equals(route.getRtnm())) {
					return;
				}
				Intent intent = new Intent().setClass(FavoritesActivity.this, RouteDirectionActivity.class);
				intent.putExtra("rt", route.getRt());
				intent.putExtra("rtName", route.getRtnm());
				intent.putExtra("rtNum", route.getRtnum());
				// Example: rt "4" with name "Main" gives the display name "4 - Main".
				intent.putExtra("rtDisplayName", route.getRt() + " - " + route.getRtnm());
				open(intent);
			}
		});

		stopsListView = (ListView) findViewById(R.id.favStopsListView);
		stopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RouteStop stop = (RouteStop) parent.getItemAtPosition(position);
				if (NOTHING.equals(stop.getStpnm())) {
					return;
				}
				Intent intent = new Intent().setClass(FavoritesActivity.this, PredictionActivity.class);
				intent.putExtra("stopId", stop.getStpid());
				intent.putExtra("stopName", stop.getStpnm());
				// A stop saved from the nearest-stops screen has a blank route.
				if (stop.getRt().trim().length() == 0) {
					intent.putExtra("route", "no");
					intent.putExtra("stopDir", "no");
					intent.putExtra("nearestStop", "yes");
					intent.putExtra("filterStopsByRoute", "no");
				} else {
					// getRouteNumber yields null when no loaded route has this key, so routeNum
					// may arrive as null.
					intent.putExtra("routeNum", getRouteNumber(stop.getRt()));
					intent.putExtra("route", stop.getRt());
					intent.putExtra("stopDir", Utility.camelCaseString(stop.getDir()));
					intent.putExtra("nearestStop", "no");
					intent.putExtra("filterStopsByRoute", "yes");
				}
				open(intent);
			}
		});

		tripsListView = (ListView) findViewById(R.id.favTripsListView);
		tripsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoriteTrip trip = (FavoriteTrip) parent.getItemAtPosition(position);
				// The placeholder trip has no id, so getId().longValue() below would throw
				// NullPointerException; returning here keeps it from being reached.
				if (NOTHING.equals(trip.getTripName())) {
					return;
				}
				Intent intent = new Intent().setClass(FavoritesActivity.this, PlanYourTripActivity.class);
				intent.putExtra("startAddress", trip.getStartAddress());
				intent.putExtra("endAddress", trip.getEndAddress());
				intent.putExtra("startLatitude", trip.getStartLat());
				intent.putExtra("startLongitude", trip.getStartLon());
				// Passed as a primitive: PlanYourTripActivity reads it with getLong.
				intent.putExtra("tripId", trip.getId().longValue());
				open(intent);
			}
		});

		TextView textView2 = (TextView) findViewById(R.id.text2);
		// The font is read from the app's assets on every onCreate; createFromAsset throws if the
		// file is not there.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF");
		textView2.setTypeface(font, Typeface.BOLD);
		// Html.fromHtml draws the first letter larger than the rest of the word.
		textView2.setText(Html.fromHtml("<big>F</big>avorites"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up favourites that were added or removed on
		// screens opened from this one.
		loadFavorites();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the slide-back animation whenever a screen started by open returns; neither the
		// request code nor the result is read.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	private void loadFavorites() {
		// When the result is empty, one placeholder holding only the NOTHING name is added, so the
		// adapter shows a recognisable row instead of a blank list.
		List<Route> routes = datasource.getAllFavRoutes();
		if (routes.size() == 0) {
			Route route = new Route();
			route.setRtnm(NOTHING);
			routes.add(route);
		}
		routesListView.setAdapter(new FavoriteRouteAdapter(this, routes, routesListView, true));

		List<RouteStop> stops = datasource.getAllFavStops();
		// The adapter's search list is ordered by stop id, compared as text.
		List<RouteStop> sortedById = new ArrayList<RouteStop>(stops);
		Collections.sort(sortedById, new Comparator<RouteStop>() {
			public int compare(RouteStop o1, RouteStop o2) {
				// This is a text comparison: id "100" sorts before "25", because '1' comes before
				// '2'.
				return o1.getStpid().compareTo(o2.getStpid());
			}
		});
		if (stops.size() == 0) {
			RouteStop stop = new RouteStop();
			stop.setStpnm(NOTHING);
			stops.add(stop);
		}
		// The adapter receives the position currently held in GlobalState, as read at each reload.
		GlobalState gs = (GlobalState) getApplication();
		stopsListView.setAdapter(new FavoriteRouteStopAdapter(this, stops, sortedById, gs.getLat(), gs.getLon()));

		List<FavoriteTrip> trips = datasource.getAllFavTrips();
		if (trips.size() == 0) {
			FavoriteTrip trip = new FavoriteTrip();
			trip.setTripName(NOTHING);
			trips.add(trip);
		}
		tripsListView.setAdapter(new FavoriteTripAdapter(this, trips, tripsListView));
	}

	/**
	 * The route's number (rtnum) for its key rt, or null when the route is not loaded.
	 */
	private String getRouteNumber(String rt) {
		// Each call loads every route from the database and returns the rtnum of the first route
		// whose rt equals the key.
		for (Route route : datasource.getAllRoutes()) {
			if (route.getRt().equals(rt)) {
				return route.getRtnum();
			}
		}
		return null;
	}

	private void open(Intent intent) {
		// onActivityResult does not check request code 500, so every returning screen gets the
		// same animation.
		startActivityForResult(intent, 500);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
