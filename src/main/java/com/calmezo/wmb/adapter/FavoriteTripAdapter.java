/*
 * Shows a user's favorite trips as list rows and narrows them by a search string. The list passed
 * in backs the ArrayAdapter, and getView reads rows from it by position, while originalList keeps
 * a full copy to search against. The filter scans that copy on a worker thread, and publishResults
 * empties the backing list and refills it with the matches, so every search starts again from all
 * trips. A trip named "Nothing To See Here" is drawn as a centered message row instead of a trip
 * row.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.ShareActivity;
import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTripAdapter extends ArrayAdapter<FavoriteTrip>{

	private final Context context;
    private TripFilter filter;
	/**
	 * This is the same list object handed to the ArrayAdapter, so the clear() and add() calls in
	 * publishResults change what getView reads through this field.
	 */
	private List trips;
	private ArrayList<FavoriteTrip> tripList;
	private ArrayList<FavoriteTrip> originalList;

	public FavoriteTripAdapter(Context context, List<FavoriteTrip> trips, ListView listView) {
		super(context, R.layout.icontitle_title_arrow_list_row, trips);
		this.context = context;
		this.trips = trips;
		tripList = new ArrayList<FavoriteTrip>();
		tripList.addAll(trips);
		// A separate copy, so clearing the backing list during filtering still leaves the full set
		// to search next time.
		originalList = new ArrayList<FavoriteTrip>();
		originalList.addAll(trips);
	}

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new TripFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a row is inflated only when none is offered, and its label and icon
		// text views are kept in the tag so later binds skip the lookups.
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.icontitle_title_share_arrow_list_row, parent, false);
		    holder = new ViewHolder();
		    holder.textView = (TextView) convertView.findViewById(R.id.label);
		    holder.imageTextView = (TextView) convertView.findViewById(R.id.stopimagetext);
		    
		    
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		
		final FavoriteTrip trip = (FavoriteTrip) trips.get(position);
		
		// "Nothing To See Here" marks the placeholder entry used when there are no favorite trips
		if(!trip.getTripName().equals("Nothing To See Here")) {
			
			ImageView shareImageView = (ImageView) convertView.findViewById(R.id.shareImage);	
			// The listener is set on every bind because a recycled row can show a different
			// position. It captures this row's trip and sends that trip's start address as "name",
			// with "type" set to "trip", to ShareActivity.
			shareImageView.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					Intent myIntent1 = new Intent();
					
					myIntent1.setClass(context, ShareActivity.class);
					
					myIntent1.putExtra("name", trip.getStartAddress());	
					myIntent1.putExtra("type", "trip");	
					
					context.startActivity(myIntent1);

				}
			});	
			
			holder.textView.setText(Utility.camelCaseString(trip.getTripName()));
		    holder.imageTextView.setBackgroundResource(R.drawable.ic_trip);     
		    holder.imageTextView.setTextColor(Color.WHITE);
		    holder.imageTextView.setGravity(Gravity.CENTER);
		} else {
			System.out.println("No Trips found");
		    LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The message row is inflated fresh on each call and returned in place of convertView,
			// so it never goes through the holder path.
			View rowView = inflater.inflate(R.layout.icon_title_list_row, parent,
			        false);
			TextView textView = (TextView) rowView
			        .findViewById(R.id.label);
			textView.setTextSize(17);
			textView.setTextColor(context.getResources().getColor(R.color.black));
			textView.setText(Html
			        .fromHtml(" No Favorite Trips Found "));
			
			RelativeLayout relativeLayout = (RelativeLayout)rowView.findViewById(R.id.mainContainer);   
			relativeLayout
			        .setPadding(60, 60, 60, 60);
			textView.setGravity(Gravity.CENTER);
			
			return rowView;
		}

		return convertView;
	}
	
	private static class ViewHolder {
		public TextView imageTextView;
		public TextView textView;
	}
	
	
	private class TripFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Matching ignores case because both the constraint and each search string are
			// lowercased.
			String filterString = constraint.toString().toLowerCase();

	    FilterResults results = new FilterResults();

	    if (filterString != null && filterString.toString().length() > 0) {
	    	ArrayList<FavoriteTrip> filterList = new ArrayList<FavoriteTrip>();
	    	final int originalListLength = originalList.size();	    	
	    	for (int index = 0; index < originalListLength; index++) {
	    		FavoriteTrip ri = originalList.get(index);
		        // Start and end addresses are joined with a space so that a query can match either
		        // one. For example, the query "Park" becomes "park" and keeps a trip whose end
		        // address includes "Park".
		        String searchStr = ri.getStartAddress() + " " + ri.getEndAddress();
		        if (searchStr.toLowerCase().contains(filterString)) {
	            filterList.add(ri);
		        }
	    	}
	    	
	    	results.count = filterList.size();
	      	results.values = filterList;
	    } else {

		    // An empty query returns the full copy itself, which restores every trip.
		    synchronized (this) {
		        results.values = originalList;
	        	results.count = originalList.size();
		    }
	    	
	    }
	    return results;
		
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// This runs on the UI thread. clear() and each add() also notify the list, because
			// notify-on-change is on by default, and the final invalidation asks the list to
			// redraw from scratch.
			tripList = (ArrayList<FavoriteTrip>) results.values;
      notifyDataSetChanged();
      clear();
      final int filteredListLength = tripList.size();	    	              	
      for (int index = 0; index < filteredListLength; index++) {
	      add(tripList.get(index));
      }
      notifyDataSetInvalidated();
			
		}
	
	}
}
