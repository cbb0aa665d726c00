/*
 * Lists transit routes as rows, with the route number in a badge and the route name as the title,
 * plus a search that narrows the rows. The given list backs the ArrayAdapter, and getView reads
 * from it by position. originalList is a copy that the filter scans, and publishResults clears the
 * backing list and refills it with the matches.
 */
package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.R;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * This class overrides the ArrayAdapter to show our routes.
 */
public class RouteAdapter extends ArrayAdapter<Route>{
    private boolean showDirection;

	private final Context context;
    private RouteFilter filter;
	/**
	 * Raw-typed but holds Route objects; getView casts each item back.
	 */
	private List routes;
	private ArrayList<Route> routeList;
	private ArrayList<Route> originalList;

	public RouteAdapter(Context context, List<Route> routes, ListView listView, boolean showDirection) {
		super(context, R.layout.icontitle_title_arrow_list_row, routes);
		this.context = context;
		this.routes = routes;
		routeList = new ArrayList<Route>();
		// originalList keeps the full set so a later search can widen results again.
		routeList.addAll(routes);
		originalList = new ArrayList<Route>();
		// Copied rather than shared, so clearing the backing list during a search leaves this set
		// intact.
		originalList.addAll(routes);
		this.showDirection = showDirection;
	}

	@Override
	public Filter getFilter() {
		if (filter == null){
			filter = new RouteFilter();
		}
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its tagged holder, so only newly inflated rows look up their two
		// text views.
		ViewHolder holder = null;
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = inflater.inflate(R.layout.icontitle_title_arrow_list_row, parent, false);
		    holder = new ViewHolder();
		    holder.textView = (TextView) convertView.findViewById(R.id.label);
		    holder.imageTextView = (TextView) convertView.findViewById(R.id.stopimagetext);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		Route route = (Route) routes.get(position);
		String routeName = Utility.camelCaseString(route.getRtnm());
		holder.textView.setText(routeName);
		
		holder.imageTextView.setTextColor(Color.WHITE);
		holder.imageTextView.setText(route.getRtnum());
		holder.imageTextView.setGravity(Gravity.CENTER);
		
	    return convertView;
	}

	
	private static class ViewHolder {
		public TextView imageTextView;
		public TextView textView;
	}

	
	private class RouteFilter extends Filter{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// A null constraint becomes null here and is then treated like an empty one, which
			// restores all routes.
			String filterString = constraint == null ? null : constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            if (filterString != null && filterString.toString().length() > 0) {
              final ArrayList<Route> filterList = new ArrayList<Route>();
            	final int originalListLength = originalList.size();	    	
            	for (int index = 0; index < originalListLength; index++) {
            		Route ri = originalList.get(index);
		            // Number and name are joined, so "4" matches route 4 but also 14 or 40, and
		            // any route whose name contains a 4.
		            String searchStr = ri.getRtnum() + " " + ri.getRtnm();
		            
		            System.out.println(" teststr " + searchStr);
		            if (searchStr.toLowerCase().contains(filterString)) {
                      filterList.add(ri);
		            }
            	}
            	results.count = filterList.size();
              results.values = filterList;
            } else {

              synchronized (this) {
                
                // Returns the full copy itself rather than a new list; publishResults only reads
                // it while refilling the backing list.
                results.values = originalList;
	            	results.count = originalList.size();
              }
            	
            }
            return results;
			
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			
			// Runs on the UI thread after performFiltering. clear() and each add() notify the list
			// by default, and the last call invalidates the list so it redraws fully.
			routeList = (ArrayList<Route>) results.values;
            notifyDataSetChanged();
            // Clearing and refilling changes routes in place, which getView reads.
            clear();
            final int filteredListLength = routeList.size();	    	              	
            for (int index = 0; index < filteredListLength; index++) {
                    add(routeList.get(index));
            }
            notifyDataSetInvalidated();
			
		}
	
	}
}
