/*
 * Lists favourite routes, each row with a share icon, and supports text filtering. A route named
 * "Nothing To See Here" stands for an empty list and is drawn from a separate layout showing "No
 * Favorite Routes Found". Tapping a share icon opens ShareActivity with the route's name, its
 * number and the type "route". Filtering always searches a copy of the routes taken at
 * construction, then replaces the adapter's contents with the matches.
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
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FavoriteRouteAdapter extends ArrayAdapter<Route> {
	private static class ViewHolder {
		public TextView textView;
		public TextView imageTextView;
	}

	private RouteFilter filter;
	
	private boolean showDirection ;
	private final Context context;    
	/**
	 * This is the list passed to the superclass, so the clear and add calls in publishResults
	 * change it, and getView reads its rows from it.
	 */
	private List routes;
	private ArrayList<Route> routeList;
	/**
	 * A snapshot taken at construction. Because clear and add act on the other list, the search
	 * set never shrinks as results are published.
	 */
	private ArrayList<Route> originalList;

	public FavoriteRouteAdapter(Context context, List<Route> routes, ListView listView, boolean showDirection) {
		super( context, R.layout.icontitle_title_arrow_list_row, routes );
		this.context = context;
		this.routes = routes;
		this.routeList = new ArrayList<Route>();
		this.routeList.addAll( routes);
		this.originalList = new ArrayList<Route>();
		this.originalList.addAll( routes );
		this.showDirection = showDirection;
	}
	@Override
	public Filter getFilter() {
     
        // The filter is created once, on first request, and then reused.
        if (filter == null){
        	filter = new RouteFilter();
        }
        return filter;
        
	}
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		// A new row is inflated with its holder stored as the tag; a recycled row reuses the views
		// kept in its holder.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.icontitle_title_share_arrow_list_row, parent, false);

            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.label);
            holder.imageTextView = (TextView)convertView.findViewById(R.id.stopimagetext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		final Route route = (Route) routes.get(position);
		System.out.println("RL SIZE" + routes.size());
		// The placeholder name marks an empty favourites list.
		if(!(route.getRtnm().equals("Nothing To See Here")))
        {
			ImageView share = (ImageView) convertView.findViewById(R.id.shareImage);
			
			// A new listener is attached on each bind so that it captures the route at the current
			// position.
			share.setOnClickListener(new ImageView.OnClickListener() {
	        	  public void onClick(View v){
	        		  
	        		  Intent intent = new Intent()
	      				.setClass(context, ShareActivity.class);
	      			intent.putExtra("name", route.getRtnm());  
	      			intent.putExtra("number", route.getRtnum());
	      			intent.putExtra("type", "route");	      			
	      			context.startActivity(intent);
	            }
	          });
	        
			String dir ="";
			String string = Utility.camelCaseString(	route.getRtnm());
			
			// With showDirection set and a direction present, the upper-cased first letter of the
			// direction is appended after " - "; e.g. the direction "north" adds " - N".
			if (this.showDirection && route.getDir() != null) {
				String dir1 = route.getDir().substring(0, 1);
				System.out.println("dir1 " + dir1);
				dir = dir1.toUpperCase();
				System.out.println("dir " + dir);
				string =  Utility.camelCaseString(	route.getRtnm()) + " - " + dir; 
			}		
			
			
	        holder.textView.setText(string);
	        holder.imageTextView.setTextColor(Color.WHITE);
	        holder.imageTextView.setText(route.getRtnum());
	        holder.imageTextView.setGravity(Gravity.CENTER);
	
	        
        	
        } else {
        	
			// The placeholder always gets a new row from a separate layout, which replaces any
			// recycled view passed in.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.icon_title_list_row, parent, false);

            TextView textView = (TextView) convertView.findViewById(R.id.label);
            textView.setTextSize(17);
    		textView.setTextColor(context.getResources().getColor(R.color.black));
    		textView.setText(Html.fromHtml(" No Favorite Routes Found "));
            textView.setGravity(Gravity.CENTER);
                
            RelativeLayout rowShareLayout = (RelativeLayout) convertView.findViewById( R.id.mainContainer );
            // setPadding takes pixel values, so the 60-pixel inset varies in size with screen
            // density.
            rowShareLayout.setPadding(60, 60, 60, 60);
            
         }
        
		return convertView;
	}
	
	private class RouteFilter extends Filter {

    	  @Override
    	  protected FilterResults performFiltering(CharSequence constraint) {
    		  // The query is lower-cased so that matching is case-insensitive against the
    		  // lower-cased route text below.
    		  constraint = constraint.toString().toLowerCase();
    	      FilterResults result = new FilterResults();
    	      if(constraint != null && constraint.toString().length() > 0)         {
    	    	  ArrayList<Route> filterList  = new ArrayList<Route>();
    	            int length = originalList.size();        
    	            
    	        	for (int i = 0; i< length; i++ )        {   	        		
    	        		Route route = originalList.get(i);
    	        		// Matches on route id and name joined by a space; e.g. rt "12" with name
    	        		// "Main" gives "12 main", which the query "12 m" matches.
    	        		String testStr = route.getRt() + " " + route.getRtnm();
    	        		if((testStr.toLowerCase()).contains(constraint))          {
    	        			filterList.add(route);
    	            
    	        		}
    	        	}
    	            result.count = filterList.size();
    	            result.values = filterList;
    	            
    	      }
    	      else
    	      {
    	    	  // An empty query returns the whole construction-time snapshot.
    	    	  synchronized(this) {   	  
    	    		  result.values = originalList;
    	    		  result.count = originalList.size();
    	    	}
    	      }
    	      return result;
    	  }

    	  @Override
    	  protected void publishResults(CharSequence constraint, FilterResults results) {
    		  // clear and add replace the adapter's list with the results, each also notifying by
    		  // default; notifyDataSetInvalidated then makes the list view rebuild.
    		  routeList = (ArrayList<Route>)results.values;
    	      notifyDataSetChanged();
    	      clear();
    	      for(int i = 0, l = routeList.size(); i < l; i++)
    	          add(routeList.get(i));

    	      notifyDataSetInvalidated();
       }
    	  	       
    }
}
