/*
 * Lists nearby bus stops with a shortened stop id, the stop name and the distance, and lets a
 * search string switch the list to matching stops. The list given to the constructor backs the
 * ArrayAdapter, and getView reads from it. A copy of that list is the set an empty search
 * restores, and a separate caller-supplied list is what non-empty searches scan. publishResults
 * empties the backing list and refills it from whichever set the filter returned.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NearestStopLocatorAdapter extends ArrayAdapter<RouteStop>  {

	private final Context context;
	
	/**
	 * List containing the route stops shown.
	 */
	private final List<RouteStop> routeStops;

    /**
     * This starts as the same object as routeStops; after a search it points at the published
     * result list.
     */
    private ArrayList<RouteStop> routeStopList;
    // The nearest stops as first shown, which an empty search brings back
    private final ArrayList<RouteStop> nearestStops;
    private RouteStopFilter filter;
    
 //List containing stops without any directions filters applied
 		private ArrayList<RouteStop>originalList;
   
    private boolean firstTime = true;
	public NearestStopLocatorAdapter(Context context, List<RouteStop> routeStops, ArrayList<RouteStop>originalList, Double latitude, Double longitude) {
		super(context, R.layout.icon_title_subtitle_arrow_list_row, routeStops);
		this.context = context;
		this.routeStops = routeStops;
		this.routeStopList = (ArrayList<RouteStop>) routeStops;
		// Copied rather than shared, because publishResults clears the backing list before
		// refilling it, and a shared reference would already be empty by then.
		this.nearestStops = new ArrayList<RouteStop>(routeStops);
		// Kept by reference, so it must not be the routeStops list itself. Otherwise the first
		// published search would clear the set that later searches scan.
		this.originalList = originalList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout params on the row layout's own root are not
			// applied.
			rowView = inflater.inflate(
					R.layout.icon_title_subtitle_arrow_list_row, null);

		}

		TextView textView = (TextView) rowView.findViewById(R.id.title);
		TextView imageTextView = (TextView) rowView.findViewById(R.id.list_image);
		final RouteStop routeStop = routeStops.get(position);

		imageTextView.setTextColor(Color.WHITE);
		// Drops the first five characters of the stop id, so an eight-character id shows its last
		// three. An id shorter than five characters would make substring throw.
		imageTextView.setText(routeStop.getStpid().substring(5, routeStop.getStpid().length()));
		imageTextView.setGravity(Gravity.CENTER);

		textView.setText(Utility.camelCaseString(routeStop.getStpnm()));
		textView.setTypeface(Typeface.DEFAULT);
		TextView textView2 =  (TextView) rowView.findViewById(R.id.title2);
		
		// For example, a distance of 0.4 shows as "(0.4 mi)".
		textView2.setText("(" + routeStop.getDistance() + " mi)");
		
		// Because of this cast, the adapter must be attached to a ListView.
		ListView listView = (ListView) parent;
		
		// Once the last row is visible, let the list wrap its content
		if(listView.getLastVisiblePosition() + 1== this.getCount() && firstTime) {
			// This runs only once per adapter. With 6 stops and the last visible position at 5, 5
			// + 1 equals the count, so the list switches to wrap-content; later calls skip this
			// block.
			firstTime = false;
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		return rowView;
	}
	

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new RouteStopFilter();
		}
		return filter;
	}
	
	private class RouteStopFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			System.out.println("performfiltering");              
          String filterString = constraint.toString().toLowerCase();

          FilterResults results = new FilterResults();

          // Non-empty queries search the stop id and the name together, lowercased, so "main"
          // matches a stop whose name contains "Main".
          if (filterString != null && filterString.toString().length() > 0) {
            final ArrayList<RouteStop> filterList = new ArrayList<RouteStop>();
          	final int originalListLength = originalList.size();	    	
          	for (int index = 0; index < originalListLength; index++) {
          		RouteStop ri = originalList.get(index);
	            String searchStr = ri.getStpid() + " " + ri.getStpnm();
	            if (searchStr.toLowerCase().contains(filterString)) {
                  filterList.add(ri);
	            }
          	}

            System.out.println("performfiltering 1");              
          	results.count = filterList.size();
            results.values = filterList;
          } else {

            synchronized (this) {
              System.out.println("performfiltering 2 " + nearestStops.size());              
              // Hands back the kept nearest-stops copy itself, not a new list.
              results.values = nearestStops;
              results.count = nearestStops.size();
            }
          	
          }
          return results;
		
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			System.out.println("publish results ");
			routeStopList = (ArrayList<RouteStop>) results.values;
      notifyDataSetChanged();
      System.out.println("routeStopList.size(): " + routeStopList.size());              
      // clear() and each add() notify the list by default, and the final invalidation forces a
      // full redraw.
      clear();
      final int filteredListLength = routeStopList.size();	    	              	
      for (int index = 0; index < filteredListLength; index++) {
              add(routeStopList.get(index));
      }
      notifyDataSetInvalidated();
			
		}
	
	}
}
