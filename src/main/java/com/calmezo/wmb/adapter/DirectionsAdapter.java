/*
 * Renders a list of RouteInfo steps, one row per step, choosing the subtitle and icon from the
 * step's travel mode. Transit steps show their departure time and an icon picked from the vehicle
 * type. Walking and driving steps show their duration. Any other or null mode gets an empty
 * subtitle and a default icon. The title is camel-cased and parsed as HTML, and the description is
 * camel-cased.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.RouteInfo;
import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.local.ParserAbstract;

import java.util.List;

public class DirectionsAdapter extends ArrayAdapter<RouteInfo> {
	private static class ViewHolder {
		public ImageView imageViewTransitType;
		public TextView textViewTitle;
		public TextView textViewDescription;
	}
	

	private boolean firstTime = true;

	private final Context context;    
	/**
	 * The same list that is handed to the ArrayAdapter superclass; getView indexes it directly by
	 * position.
	 */
	private final List<RouteInfo> routeInfoList;

	public DirectionsAdapter(Context context, List<RouteInfo> routeInfoList ) {
		super( context, R.layout.directions_list_row, routeInfoList );
		this.context = context;
		this.routeInfoList = routeInfoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered. A recycled row keeps its
		// background, and every text and icon field is rewritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.directions_list_row, null);
			convertView.setBackgroundResource(R.drawable.directions_list_selector_1);
			// This call replaces the selector set on the line above, so the row ends with a
			// transparent background.
			convertView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
		RouteInfo routeInfo = routeInfoList.get(position);
        // Views are looked up on every call because no holder is attached to the row.
        TextView textTitle = (TextView) convertView.findViewById(R.id.title);
        TextView textDescription = (TextView) convertView.findViewById(R.id.description);
        TextView textDepartureTime = (TextView) convertView.findViewById(R.id.subtitle);
        
        ImageView imageViewTransitType = (ImageView) convertView.findViewById(R.id.list_image);

        textTitle.setTextColor(Color.WHITE);
        textTitle.setText(Html.fromHtml(Utility.camelCaseString(routeInfo.getTitle()))); 
        // Travel mode is compared case-insensitively with the enum's name, so "transit" matches
        // Mode.TRANSIT; a null mode skips every branch and reaches the final else.
        if ( routeInfo.getTravelmode( ) != null 
        		&& routeInfo.getTravelmode().equalsIgnoreCase(ParserAbstract.Mode.TRANSIT.toString()) ) {
	        // When Utility.validate rejects the time, the subtitle is cleared so that a recycled
	        // row does not keep an earlier step's time.
	        if (Utility.validate(routeInfo.getDepartureTime())) {
	        	textDepartureTime.setText("( Leaving at "+ routeInfo.getDepartureTime() + " )"); 
	        } else {
				textDepartureTime.setText("");
			}
	        if ( routeInfo.getTransitType()!= null && (routeInfo.getTransitType().equalsIgnoreCase("BUS")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("INTERCITY_BUS") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("TROLLEYBUS") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("SHARE_TAXI"))) {
	
	        	// Road vehicle types, e.g. "SHARE_TAXI", use the bus icon; the rail types in the
	        	// next branch use the metro icon.
	        	imageViewTransitType.setBackgroundResource(R.drawable.bus);
	        	
	        }
	        else if ( routeInfo.getTransitType() != null && (routeInfo.getTransitType().equalsIgnoreCase("RAIL") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("METRO_RAIL")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("SUBWAY")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("TRAM")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("MONORAIL")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("HEAVY_RAIL")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("COMMUTER_TRAIN")
	        												|| routeInfo.getTransitType().equalsIgnoreCase("HIGH_SPEED_TRAIN")
	        				)) {
	
	        	imageViewTransitType.setBackgroundResource(R.drawable.metro);
	        	
	        }  
	        else if ( routeInfo.getTransitType()!= null  && (routeInfo.getTransitType().equalsIgnoreCase("FERRY") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("CABLE_CAR") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("GONDOLA_LIFT") 
	        												|| routeInfo.getTransitType().equalsIgnoreCase("FUNICULAR") 
	        												)) {

	        	// Ferry and cable types use the car icon, and so does any unmatched or null
	        	// transit type in the final else.
	        	imageViewTransitType.setBackgroundResource(R.drawable.car);
	        	
	        } else {
	
	        	imageViewTransitType.setBackgroundResource(R.drawable.car);
	        	
	        }
        } else if ( routeInfo.getTravelmode( ) !=null 
        		&& routeInfo.getTravelmode().equalsIgnoreCase(ParserAbstract.Mode.WALKING.toString()) ) {
        	
        	// Walking and driving show the duration in parentheses, e.g. "( 5 mins )", or nothing
        	// if the value fails validation.
        	if (Utility.validate(routeInfo.getDuration())) {
	        	textDepartureTime.setText("( "+ routeInfo.getDuration() + " )");
			} else {
				textDepartureTime.setText("");
			}
	        imageViewTransitType.setBackgroundResource(R.drawable.walk);

        }  else if ( routeInfo.getTravelmode( ) != null 
        		&& routeInfo.getTravelmode().equalsIgnoreCase(ParserAbstract.Mode.DRIVING.toString()) ) {
        	System.out.println(" routeInfo.getTravelmode() " + routeInfo.getTravelmode() );
        	if (Utility.validate(routeInfo.getDuration())) {
	        	textDepartureTime.setText("( "+ routeInfo.getDuration() + " )");
			} else {
				textDepartureTime.setText("");
			}
	        imageViewTransitType.setBackgroundResource(R.drawable.car);

        } else {
			System.out.println("*****************************CATCHALL******************************");
			System.out.println(" routeInfo.getTravelmode() " + routeInfo.getTravelmode() );
			// This branch also clears the subtitle and sets the ic_a icon, so no path leaves stale
			// values on a recycled row.
			textDepartureTime.setText("");
        	imageViewTransitType.setBackgroundResource(R.drawable.ic_a);
        	
        }
        // The description is set after the branches, so it is filled for every mode.
        textDescription.setText(Utility.camelCaseString(routeInfo.getDescription()));
        textDescription.setTextColor(Color.WHITE);
        
		
        System.out.println("routeInfo.getTravelmode() position " + position + " " + routeInfo.getTravelmode());
        System.out.println("routeInfo.getTravelmode() position " + position + " " + routeInfo.getDescription());
        return convertView;
        
		
	}
	
}
