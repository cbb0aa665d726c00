/*
 * Lists the bus stops closest to the device's last known position, and lets the user filter them
 * and open stop predictions. onCreate loads all unique stops from the database, keeps a copy
 * ordered by the number in each stop id, and starts a ProgressTask. The task's background step
 * gives every stop a distance in miles and keeps the nearest six. onPostExecute then builds the
 * adapter from both lists and only afterwards calls setupfilter, whose text watcher needs that
 * adapter. The position comes from GlobalState, which the location listener fills.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.adapter.NearestStopLocatorAdapter;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.db.DbImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearestStopLocatorActivity extends Activity {

	NearestStopLocatorAdapter adapter;
	public ListView listView;
	GlobalState gs;
	/**
	 * Read once in onCreate; later fixes do not change distances that are already computed.
	 */
	Double latitude;
	Double longitude;
	String selectedDir = "";
	ArrayList<RouteStop> routeStops;
	List<RouteStop> sortedRouteStops;
	/**
	 * Starts empty, so the adapter still receives a list if the distance step throws.
	 */
	ArrayList<RouteStop> finalRouteStops = new ArrayList<RouteStop>();
	EditText myFilter;
	private DbImpl datasource;

	protected void onCreate(Bundle appState) {
		super.onCreate(appState);
		System.out.println("Oncreate -----------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.neareststoplocator);
		prepareLayoutForBackgroundImage();		
		gs = (GlobalState) getApplication();
		if (gs != null) {
			latitude = gs.getLat();
			longitude = gs.getLon();
		}
		
		datasource = new DbImpl(this);
		routeStops = (ArrayList<RouteStop>) datasource.getAllUniqueRouteStops();
		// The array holds the same RouteStop objects as routeStops, so distances set later through
		// routeStops are also visible in sortedRouteStops.
		RouteStop[] rs = routeStops.toArray(new RouteStop[routeStops.size()]); 
		Arrays.sort(rs, new Comparator<RouteStop>() {
		    public int compare(RouteStop rs1, RouteStop rs2)
		    {
		        // Ids are compared by the integer formed from everything after their fifth
		        // character, so a tail of 42 sorts before 107 instead of after it as text would;
		        // each tail must parse as an int or onCreate throws.
		        return Integer.valueOf(rs1.getStpid().substring(5,rs1.getStpid().length())).compareTo(Integer.valueOf(rs2.getStpid().substring(5,rs2.getStpid().length()))); // To compare integer values
		    }   
		});
		sortedRouteStops = new ArrayList<RouteStop>(Arrays.asList(rs));
		listView = (ListView) findViewById(R.id.rsMainListView);
		// The list view has no adapter until this task finishes.
		new ProgressTask(this).execute();
		
		TextView text = (TextView) findViewById(R.id.text2);
		Typeface face = Typeface.createFromAsset(getAssets(),  
			    "fonts/GOTHICI.TTF"); 
		text.setTypeface(face,Typeface.BOLD);
		text.setText( Html.fromHtml(" <big>L</big>ocate")); 
		text.setGravity(Gravity.CENTER);
		
	}
	/**
	 * Must run after the adapter is set, because every text change calls adapter.getFilter().
	 */
	private void setupfilter() {
		myFilter = (EditText)findViewById(R.id.inputSearch);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			
			  public void onItemClick(AdapterView<?> parent, View view,  
			                          int position, long id) { 
				    InputMethodManager inputManager = 
				               (InputMethodManager) NearestStopLocatorActivity.this.
				                               getSystemService(Context.INPUT_METHOD_SERVICE); 

				    // Hides the keyboard before leaving so it does not stay open over the next
				    // screen.
				    inputManager.hideSoftInputFromWindow(myFilter.getWindowToken(), 0);
				    RouteStop routeStop = (RouteStop) listView.getItemAtPosition(position); 
				    Intent predictionIntent = new Intent().setClass
						(NearestStopLocatorActivity.this, PredictionActivity.class);
				    predictionIntent.putExtra("stopId", routeStop.getStpid());
					predictionIntent.putExtra("stopName", routeStop.getStpnm());
					// The flags are passed as the strings "yes" and "no" rather than as booleans.
					predictionIntent.putExtra("route", "no");
					predictionIntent.putExtra("stopDir", "no");
					
					predictionIntent.putExtra("nearestStop", "yes");
					predictionIntent.putExtra("filterStopsByRoute", "no");
					
					// Request code 500 only pairs with onActivityResult, which ignores it and
					// plays the reverse slide.
					startActivityForResult(predictionIntent, 500);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
				  
			  }  
			}); 
		listView.setTextFilterEnabled(true);
		final Drawable clearIcon = getResources().getDrawable(R.drawable.delete);
		final Drawable searchIcon = getResources().getDrawable(R.drawable.search);
		myFilter.addTextChangedListener(new TextWatcher() {

	        public void afterTextChanged(Editable s) {
	        	
	        }

	        public void beforeTextChanged(CharSequence s, int start, 
	          int count, int after) {
	        	
	            
	        }

	        public void onTextChanged(CharSequence s, int start, 
	          int before, int count) {
	        	// After any edit, the search icon sits on the left and the clear icon on the right
	        	// only while text is present; for example, deleting the last character removes the
	        	// clear icon.
	        	myFilter.setCompoundDrawables(searchIcon, null, myFilter.getText().toString().equals("")?null:clearIcon, null);
	        	adapter.getFilter().filter(s.toString());
	                
	        }
	    });
		
		// setCompoundDrawables draws with each drawable's own bounds, so the bounds must be set
		// before the icons are attached.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
		// At first only the clear icon shows, even while the field is empty, until the first text
		// change.
		myFilter.setCompoundDrawables(null, null, clearIcon, null);
		myFilter.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
		      // Index 2 is the right-hand drawable; with no clear icon there is nothing to hit.
		      if ( myFilter.getCompoundDrawables()[2] == null ) {
		            return false;
		        }
		        if (event.getAction() != MotionEvent.ACTION_UP) {
		            return false;
		        }
		        // A release counts as a hit when x falls within the icon's width of the right
		        // padding edge; for example, width 400, padding 10 and icon 40 give a hit for any
		        // x above 350.
		        if (event.getX() > myFilter.getWidth() 
		         - myFilter.getPaddingRight() - clearIcon.getIntrinsicWidth()) {
		        	myFilter.setText("");
		        }
		        // Always returns false so the EditText still handles the touch itself.
		        return false;
		    }
		});
	}
	private List<RouteStop> calculateRouteStopDistances(
			List<RouteStop> records) {
		// distanceBetween writes the distance in metres to results[0] and bearings to later slots;
		// only index 0 is read.
		float[] results = new float[5];
		ArrayList<RouteStop> finalList = new ArrayList<RouteStop>();
		for (RouteStop o : records) {
			String diff = null;
			Double lat = Double.valueOf(o.getLat());
			Double lon = Double.valueOf(o.getLon());

			android.location.Location.distanceBetween(latitude, longitude, lat,
					lon, results);

			for (int i = 0; i < results.length; i++) {
				if (i == 0) {
					// metres to miles
					diff = Double.toString(results[i] * 0.00062137119);
				}
			}
			// The distance is rounded half up to one decimal; for example, 1609 m gives 0.99978...
			// miles and is stored as 1.0.
			BigDecimal d = new BigDecimal(diff);
			o.setDistance(d.setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue());
		}

		// Sorts the caller's list in place, so routeStops itself ends up ordered by distance.
		Collections.sort(records, new DistanceComparator());
		
		// Keeps the nearest six; with six or fewer stops, the same list object is returned rather
		// than a copy.
		if (records.size() > 6) {
			for (int i = 0; i < 6; i++) {
				finalList.add(records.get(i));
			}
		} else {
			finalList = (ArrayList<RouteStop>) records;
		}
		return finalList;

	}

	public class DistanceComparator implements Comparator<RouteStop> {
		@Override
		public int compare(RouteStop o1, RouteStop o2) {
			// Needs every stop to have a distance, which calculateRouteStopDistances sets for all
			// of them before sorting.
			return o1.getDistance().compareTo(o2.getDistance());
		}
	}

	
	private void prepareLayoutForBackgroundImage() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.rsChildLayout1);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout = (LinearLayout) findViewById(R.id.rsChildLayout2);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout = (LinearLayout) findViewById(R.id.rsChildLayout3);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {   
       
        // Runs for any request or result and reverses the slide used when PredictionActivity
        // opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	public void onResume() {
		super.onResume();
		System.out.println("on resume");
		GlobalState gs = (GlobalState) getApplication();
		if (gs != null) {
			// Marks the screen active in the static GlobalState flag; onPause clears it.
			GlobalState.setMainActivityActive(true);
		}
		
	}

	public void onPause() {
		super.onPause();
		GlobalState gs = (GlobalState) getApplication();
		if (gs != null) {
			GlobalState.setMainActivityActive(false);

		}
	}
	
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		public ProgressDialog dialog;

		public ProgressTask(Activity activity) {
			dialog = new ProgressDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
			// Neither the back key nor outside touches can cancel the dialog, so it stays up until
			// onPostExecute dismisses it.
			dialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.setMessage("Loading...");
					dialog.show();
				}
			});
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The adapter gets the nearest stops, the id-ordered full list and the position read
			// from GlobalState now, which can differ from the position used for the distances.
			adapter =  new NearestStopLocatorAdapter(NearestStopLocatorActivity.this, finalRouteStops, (ArrayList<RouteStop>) sortedRouteStops,gs.getLat(),gs.getLon());
			listView.setAdapter(adapter);
			setupfilter();			
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				
				}
			}
		}

		protected Boolean doInBackground(String... inputValue) {
			boolean result = false;
			try {
				// On an exception the flag is false, but onPostExecute ignores the flag and still
				// builds the list from finalRouteStops.
				finalRouteStops = (ArrayList<RouteStop>) calculateRouteStopDistances(routeStops);
				result = true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				result = false;
			}
			return result;
		}

	}

}
