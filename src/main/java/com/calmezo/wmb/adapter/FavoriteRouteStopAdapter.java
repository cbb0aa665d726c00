/*
 * Lists favourite stops, each row with a share icon, a badge with part of the stop id, and the
 * distance in miles from a given latitude and longitude. A stop named "Nothing To See Here" stands
 * for an empty list and is drawn as a "No Favorite Stops Found" row. Tapping a share icon opens
 * ShareActivity with the stop's name and id and the type "stop". Non-empty queries search
 * sortedByIdList, while an empty query restores the original stop list and its order.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.ShareActivity;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FavoriteRouteStopAdapter extends ArrayAdapter<RouteStop> {
	private RouteStopFilter filter;

	private final Context context;    
	/**
	 * This is the list passed to the superclass; getView reads rows from it, and the filter's
	 * clear and add calls rewrite it.
	 */
	private final List<RouteStop> routeStops;
	private ArrayList<RouteStop> routeStopList;
	private ArrayList<RouteStop> originalStopList;
	/**
	 * The search source for non-empty queries, so filtered results come out in this list's order
	 * rather than in the display order.
	 */
	private ArrayList<RouteStop> sortedByIdList;
	
	/**
	 * The reference point for each row's distance; both values are unboxed in getView, so they
	 * must not be null.
	 */
	private Double latitude ;
	private Double longitude ;

	public FavoriteRouteStopAdapter(Context context, List<RouteStop> routeStops, List<RouteStop> sortedByIdList, Double latitude, Double longitude) {
		super( context, R.layout.icon_title_subtitle_share_arrow_list_row, routeStops );
		this.context = context;
		this.routeStops = routeStops;
		this.latitude = latitude;
		this.longitude = longitude; 
		this.routeStopList = new ArrayList<RouteStop>();
		this.routeStopList.addAll(routeStops);
		this.originalStopList = new ArrayList<RouteStop>();
		this.originalStopList.addAll(routeStops);
		this.sortedByIdList = new ArrayList<RouteStop>();
		this.sortedByIdList.addAll(sortedByIdList);
	}
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		// A recycled row is used as it is given, and its views are looked up again on each call.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.icon_title_subtitle_share_arrow_list_row, null);
				
        }
		final RouteStop routeStop = routeStops.get(position);
		// The placeholder name marks an empty favourites list.
		if(!(routeStop.getStpnm().equals("Nothing To See Here")))
        {
			ImageView share = (ImageView) rowView.findViewById(R.id.shareImage);
			
			// A new listener is attached on each bind so that it captures the stop at the current
			// position.
			share.setOnClickListener(new ImageView.OnClickListener() {
	        	  public void onClick(View v){
	        		  
	        		  Intent intent = new Intent()
	      				.setClass(context, ShareActivity.class);
	    			intent.putExtra("name", routeStop.getStpnm());  
	    			intent.putExtra("number", routeStop.getStpid());
	    			intent.putExtra("type", "stop");	      			
	    			context.startActivity(intent);
	            }
	          });
	        TextView textTitle = (TextView) rowView.findViewById(R.id.title);
		  
	  
	        TextView listImageTextView = (TextView)rowView.findViewById(R.id.list_image);
	        listImageTextView.setTextColor(Color.WHITE);
	        // The first five characters of the stop id are dropped for the badge, e.g. "ABCDE123"
	        // shows "123"; this needs ids at least five characters long.
	        listImageTextView.setText(routeStop.getStpid().substring(5, routeStop.getStpid().length()));
	        listImageTextView.setGravity(Gravity.CENTER);
	        
	        
	        textTitle.setText(Utility.camelCaseString(routeStop.getStpnm()));
	        TextView textSubtitle = (TextView)rowView.findViewById(R.id.title2);
	        
	        
	        float[] results = new float[10];
			// distanceBetween writes the distance in metres into results[0]; the extra slots
			// receive the bearings.
			Location.distanceBetween(this.latitude, this.longitude,  
			new Double(routeStop.getLat()), new Double(routeStop.getLon()), results);
			
			// meters to miles
			String numberString = Double.toString(results[0]*0.00062137119);
			// Building the BigDecimal from the double's string form avoids binary expansion
			// digits; e.g. 2414 m gives about 1.49999 mi, which rounds half-up to 1.5.
			BigDecimal number = new BigDecimal(numberString);
			
			// Keep one digit after the point
			number = number.setScale(1,BigDecimal.ROUND_HALF_UP);
			
	        // Shown as e.g. "(1.5 mi)".
	        textSubtitle.setText("("+number+" mi)");
	        
        }else{
        	
	        System.out.println("No Stops found");
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The placeholder always gets a new row from a separate layout, which replaces any
			// recycled view passed in.
			rowView = inflater.inflate(R.layout.icon_title_list_row, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.label);
            textView.setTextSize(17);
    		textView.setTextColor(context.getResources().getColor(R.color.black));
    		textView.setText(Html.fromHtml(" No Favorite Stops Found "));
            textView.setGravity(Gravity.CENTER);
                
            RelativeLayout rowShareLayout = (RelativeLayout) rowView.findViewById( R.id.mainContainer );
            // setPadding takes pixel values, so the 60-pixel inset varies in size with screen
            // density.
            rowShareLayout.setPadding(60, 60, 60, 60);
        
        }
		return rowView;
	}
	
	@Override
	public Filter getFilter() {
     
        if (filter == null){
        	// The filter is created once, on first request, and then reused.
        	filter = new RouteStopFilter();
        }
        return filter;
        
	}
	private class RouteStopFilter extends Filter {

    	  @Override
    	  protected FilterResults performFiltering(CharSequence constraint) {
    		  // The query is lower-cased so that matching is case-insensitive.
    		  constraint = constraint.toString().toLowerCase();
    	      FilterResults result = new FilterResults();
    	      if(constraint != null && constraint.toString().length() > 0)         {
    	    	  ArrayList<RouteStop> filterList  = new ArrayList<RouteStop>();
    	            int length = sortedByIdList.size();        
    	            
    	        	for (int i = 0; i< length; i++ )        {   	        		
    	        		RouteStop stop = sortedByIdList.get(i);
    	        		// Matches on stop id and name joined by a space, so a query can hit either
    	        		// part or span both.
    	        		String testStr = stop.getStpid()+" "+stop.getStpnm();
    	        		System.out.println(" teststr "+testStr);
    	        		if((testStr.toLowerCase()).contains(constraint))          {
    	        			filterList.add(stop);
    	            
    	        		}
    	        	}
    	            result.count = filterList.size();
    	            result.values = filterList;
    	            
    	      }
    	      else
    	      {
    	    	  synchronized(this) {   	  
    	    		  // An empty query restores the construction-time list in its original order,
    	    		  // not the id-sorted order.
    	    		  result.values = originalStopList;
    	    		  result.count = originalStopList.size();
    	    	}
    	      }
    	      return result;
    	  }

    	  @Override
    	  protected void publishResults(CharSequence constraint, FilterResults results) {
    		  // clear and add replace the adapter's list with the results, each also notifying by
    		  // default; notifyDataSetInvalidated then makes the list view rebuild.
    		  routeStopList = (ArrayList<RouteStop>)results.values;
    	      notifyDataSetChanged();
    	      clear();
    	      for(int i = 0, l = routeStopList.size(); i < l; i++)
    	          add(routeStopList.get(i));

    	      notifyDataSetInvalidated();
       }
    	  	       
    }
	
}
