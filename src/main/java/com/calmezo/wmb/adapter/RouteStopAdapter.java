/*
 * Lists route stops with a stop-id badge, a camel-cased name and the straight-line distance in
 * miles from a fixed latitude and longitude, and supports text filtering. The constructor
 * snapshots the stops into working and original lists, plus a separately supplied ordering that
 * the filter searches. Filtering builds matches in performFiltering, then publishResults clears
 * the adapter and re-adds them; an empty or null query restores the original list. getView indexes
 * routeStops, the same list object handed to the superclass, so rows follow whatever clear and add
 * leave in it.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RouteStopAdapter extends ArrayAdapter<RouteStop> {
	private final Context context;
	private final List<RouteStop> routeStops;
	private Double latitude, longitude;
	/**
	 * originalStopList is a separate copy taken in the constructor, so clearing the adapter during
	 * filtering does not empty it.
	 */
	private ArrayList<RouteStop> routeStopList, originalStopList;
	/**
	 * Search source for the filter; matches come out in this list's order, not the display order.
	 */
	private ArrayList<RouteStop> sortedByIdList;
	private RouteStopFilter filter;

	public RouteStopAdapter(Context context, List<RouteStop> routeStops, List<RouteStop> sortedList, Double latitude, Double longitude) {
		super(context, R.layout.icon_title_subtitle_arrow_list_row, routeStops);
		this.context = context;
		this.routeStops = routeStops;
		this.latitude = latitude;
		this.longitude = longitude;

		this.routeStopList = new ArrayList<RouteStop>();
		this.routeStopList.addAll(routeStops);

		this.originalStopList = new ArrayList<RouteStop>();
		this.originalStopList.addAll(routeStops);

		this.sortedByIdList = new ArrayList<RouteStop>();
		this.sortedByIdList.addAll(sortedList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.icon_title_subtitle_arrow_list_row, null);
		}

		TextView listTitle = (TextView) rowView.findViewById(R.id.title);
		TextView listImage = (TextView) rowView.findViewById(R.id.list_image);

		RouteStop rs = routeStops.get(position);

		listImage.setTextColor(Color.WHITE);

		String stopId = rs.getStpid();
		String stopIdWithSpaces = "";

		// Pad short DDOT stop ids with non-breaking spaces so they survive Html.fromHtml
		if (stopId.startsWith("DDOT_")) {
			// Drops the five-character "DDOT_" prefix, so "DDOT_123" becomes "123".
			stopId = stopId.substring(5, stopId.length());
			// Ids of two to four characters are padded to five characters: "123" gets two spaces,
			// "1234" one; other lengths get none.
			if (stopId.length() == 2) {
				stopIdWithSpaces = "\u00a0\u00a0\u00a0";
			} else if (stopId.length() == 3) {
				stopIdWithSpaces = "\u00a0\u00a0";
			} else if (stopId.length() == 4) {
				stopIdWithSpaces = "\u00a0";
			}
		}

		listImage.setText(Html.fromHtml(stopId + stopIdWithSpaces));
		listImage.setGravity(Gravity.CENTER);
		listTitle.setText(Utility.camelCaseString(rs.getStpnm()));
		listTitle.setTypeface(Typeface.DEFAULT);

		TextView listTitle2 = (TextView) rowView.findViewById(R.id.title2);

		// distanceBetween writes the distance in meters to result[0], so only that slot is read.
		float[] result = new float[10];
		// Stop coordinates are strings parsed here, so a non-numeric lat or lon throws
		// NumberFormatException.
		Location.distanceBetween(latitude, longitude, new Double(rs.getLat()), new Double(rs.getLon()), result);
		// Meters to miles
		String distanceResult = Double.toString(result[0] * 0.00062137119);
		// Building the BigDecimal from the decimal string, not the double, rounds the printed
		// digits rather than the binary expansion.
		BigDecimal bigDecimalResult = new BigDecimal(distanceResult);
		distanceResult = "(" + bigDecimalResult.setScale(1, BigDecimal.ROUND_HALF_UP) + " mi)";
		listTitle2.setText(distanceResult);

		return rowView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused for every later query.
		if (filter == null) {
			filter = new RouteStopFilter();
		}
		return filter;
	}

	private class RouteStopFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// We implement here the filter logic
			constraint = constraint == null ? null : constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				// Find matches.
				ArrayList<RouteStop> filterList = new ArrayList<RouteStop>();

				int size = sortedByIdList.size();
				for (int i = 0; i < size; i++) {
					RouteStop rs = sortedByIdList.get(i);

					// Matches against id and name together, so "12" finds a stop by id and "main"
					// by name.
					String testStr = rs.getStpid() + " " + rs.getStpnm();
					System.out.println(" teststr " + testStr);

					if (testStr.toLowerCase().contains(constraint)) {
						filterList.add(rs);
					}
				}

				result.count = filterList.size();
				result.values = filterList;

			} else {
				// Returns the original list itself, not a copy, as the unfiltered result.
				synchronized (this) {
					result.values = originalStopList;
					result.count = originalStopList.size();
				}
			}
			return result;
		}

		/*
		 * Notify about filtered list to ui
		 * 
		 * @param constraint text
		 * 
		 * @param results filtered result
		 */
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Both branches of performFiltering store an ArrayList, so this cast holds.
			routeStopList = (ArrayList<RouteStop>) results.values;
			notifyDataSetChanged();
			// Clearing and re-adding refills the superclass's list, which is the routeStops list
			// getView reads from.
			RouteStopAdapter.this.clear();
			int size = routeStopList.size();
			for (int i = 0; i < size; i++) {
				RouteStopAdapter.this.add(routeStopList.get(i));
			}
			notifyDataSetInvalidated();
		}
	}
}
