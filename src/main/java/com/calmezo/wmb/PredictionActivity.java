/*
 * Shows arrival predictions for one stop. onCreate reads the stop, route, direction and mode flags
 * from the launching intent, loads the stop record and favourite flag from DbImpl, and wires a
 * ListView to a PredictionAdapter. Each onResume starts a ProgressTask whose background step
 * replaces the predictions field with parsed results, optionally keeps only the selected route,
 * and reports the request to the analytics server. Its onPostExecute then calls populateListView
 * on the UI thread to refill the adapter, set the favourite star and re-measure the layout.
 * Tapping a row hands every prediction, the collected vehicle ids and the route and direction to
 * RouteMapActivity.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.adapter.PredictionAdapter;
import com.calmezo.wmb.model.Prediction;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.AppStatus;
import com.calmezo.wmb.util.SubmitToAnalyticsServer;
import com.calmezo.wmb.util.Utility;
import com.calmezo.wmb.util.parser.PredictionParser;

import java.util.ArrayList;
import java.util.List;

public class PredictionActivity extends Activity {
	private PredictionAdapter adapter;
    private ListView listView;
    /**
     * These selection fields are filled from intent extras, and the empty strings remain only when
     * the activity starts with no extras at all; a Bundle that lacks one key gives null for that
     * field instead.
     */
    private String selectedStop = "";
    private String selectedStopName = "";
    private String selectedRtNum = "";
    private String selectedRt = "";
    private String selectedDir = "";
    /**
     * Tested with endsWith("yes") on row click; on a match, the clicked row's route and direction
     * replace selectedRt and selectedDir for that and all later clicks.
     */
    private String nearestStop = "";
    /**
     * Compared exactly with "yes" in doInBackground to keep only the predictions whose route id
     * equals selectedRt.
     */
    private String filterStops = "";
    /**
     * Comma-joined vehicle ids rebuilt in each populateListView, with a trailing comma, e.g.
     * vehicles 754 and 753 give "754,753,".
     */
    private String vIds = "";
    private RouteStop routeStop;
    private DbImpl datasource;
    /**
     * height is the display height in pixels; desiredHeight starts at 62% of it and is recomputed
     * from measured view heights after the first layout pass in populateListView.
     */
    private int height, desiredHeight ;
    private ProgressTask progressTask;
    /**
     * Shared between the UI thread and ProgressTask: doInBackground reassigns it to a new list,
     * and populateListView copies its items into the adapter one by one.
     */
    private List<Prediction> predictions = new ArrayList<Prediction>();
    private ImageButton favButton;
    private View bottomView;
    /**
     * Mirrors whether selectedStop is a stored favourite; read once at creation, then flipped
     * together with the database by the star's touch handler.
     */
    private Boolean isStopFav = false;

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.predictions);   
        
        prepareLayoutForBackgroundImage();
        
       
        favButton = (ImageButton) findViewById(R.id.favstar);
        favButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
	 	datasource = new DbImpl(this);
 
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			selectedStop = extras.getString("stopId");
			selectedStopName = extras.getString("stopName");
			selectedRtNum = extras.getString("routeNum");
			selectedRt = extras.getString("route");
			selectedDir = extras.getString("stopDir");
			nearestStop = extras.getString("nearestStop");
			filterStops = extras.getString("filterStopsByRoute");

		}
		
		System.out.println("selectedRt:::::::::::::: " + selectedRt);
		System.out.println("selectedStop::::::::::::::" + selectedStop);

    	// Read before the list is filled so that populateListView can choose the star icon.
    	isStopFav = datasource.checkStopFav(selectedStop);
    	
		listView = (ListView) findViewById(R.id.rsMainListView);
    	
		// Must run before the adapter is built, because desiredHeight is passed to the
		// PredictionAdapter constructor.
		getDisplayHeight();
    	
    	//Define the list adapter
        adapter = new PredictionAdapter(this, predictions,listView,desiredHeight);
        
        System.out.println("predictions size 3: " + predictions.size());

        System.out.println("setting click listener");
    	// A row opens RouteMapActivity only when AppStatus reports the device online; otherwise
    	// the no-internet dialog is shown and nothing else happens.
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    /* Set up "onClick" event listener for list items */
    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    			/* Check if the app has internet connection before making network request. If no Internet, show message box and do nothing. If yes, do operation*/
    			
			    if(AppStatus.getInstance(parent.getContext()).isOnline(parent.getContext())){
			    	System.out.println("HHHHHHHHHHHHHHHHHHHHHHHHHHHH");
			    	Intent i = new Intent().setClass(PredictionActivity.this, RouteMapActivity.class );
			    	
			    	// The copy is needed because putParcelableArrayListExtra requires an
			    	// ArrayList, while predictions may hold any List from the parser or the route
			    	// filter.
			    	ArrayList<Prediction> predictionArrayList = new ArrayList<Prediction>();
    		    	
			    	
			    	for(Prediction p :predictions){
			    		predictionArrayList.add(p);
			    	}

			    	System.out.println("vIds : "+ vIds);
			    	System.out.println("selectedRt : "+ selectedRt);
			    	System.out.println("selectedStop : "+ selectedStop);
			    	
			    	
					if(nearestStop.endsWith("yes")) {
				    	Prediction o = (Prediction)listView.getItemAtPosition(position);
				    	System.out.println("RouteId " + o.getRouteId());;
						selectedRt = o.getRouteId();
				   		System.out.println("o.getRouteDir(): " + o.getRouteDir());
				   		// The direction is overridden only when the row has a non-empty one;
				   		// routeStop is not updated, so a later favourite still stores the intent's
				   		// route and direction.
				   		if(o.getRouteDir()!=null && (o.getRouteDir().length() >0)) {
							 selectedDir = o.getRouteDir();
						}
					 }

					 i.putExtra("vIds", vIds);
					 i.putExtra("selectedRtNum", selectedRtNum);
					 i.putExtra("selectedRt", selectedRt);
					 i.putExtra("selectedStop", selectedStop);
					 
					 i.putExtra("selectedDir", selectedDir);
					 i.putParcelableArrayListExtra("predictionList", predictionArrayList);
					 // Request code 500 is never checked; onActivityResult only plays the reverse
					 // slide animation.
					 startActivityForResult(i, 500); 
					 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					 
			    	
			    }else{
					 showAlertDialog();
			    }
    	    }


    	});
    	
    	listView.setAdapter(adapter);
    	
    	 System.out.println("XXXXXXXXXXXXXselectedStop " + selectedStop);
        // The database stop record gets the intent's route and direction set on it, so the object
        // later handed to makeStopFav carries them.
        routeStop  = datasource.getStopsByStopId(selectedStop);
       
        routeStop.setRt(selectedRt);
        
        routeStop.setDir(selectedDir);
        
        System.out.println("ZZZZZZZZZZZZZZZZZrouteStop " + routeStop.getRt());

        init();
        
        TextView scheduleTitleTxtView1 = (TextView)findViewById(R.id.text2);
        scheduleTitleTxtView1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF"), Typeface.BOLD);
        // Html.fromHtml renders the first letter larger through the big tag.
        scheduleTitleTxtView1.setText(Html.fromHtml("<big>S</big>chedule"));
        
        
        
        TextView scheduleTitleTxtView3 = (TextView)findViewById(R.id.text4);
        scheduleTitleTxtView3.setText(Utility.camelCaseString(selectedStopName));

    }
	
	/**
	 * Called from onPostExecute after every download, so each resume re-runs all of this,
	 * including the listener setup.
	 */
	private void populateListView() {	
		

		List<String> values = new ArrayList<String>();
		
		StringBuilder sb = new StringBuilder();

		// toString is called on each short name, so every prediction is expected to have one.
		for(Prediction p : predictions){
			values.add("Route - " + p.getRouteShortName().toString());
			sb.append(p.getVehicleId());
			sb.append(",");
		}
		
		vIds = sb.toString();
		
		System.out.println("predictions.size() ::::::::::::: " + predictions.size());
		
		/* Fill the empty view with dummy data */
		if(predictions.size() == 0){
			// An empty result gets one placeholder with route id "no" and a blank ETA so the list
			// shows a single row; vIds was built beforehand and stays empty.
			Prediction pred = new Prediction();
			pred.setEta("");
			
			pred.setRouteDir("");
			pred.setRouteId("no");
			pred.setStopId("1");
			pred.setStopName("1");
			pred.setTimestamp("");
			pred.setVehicleId("1");
			
			// The placeholder goes into predictions itself, so a row click passes it on to
			// RouteMapActivity.
			predictions.add(pred);
		}
		
		
		// Clearing first keeps repeated resumes from stacking duplicate rows.
		adapter.clear();
		
		for(Prediction p : predictions){
			adapter.add(p); 
		
		}
		
		 // runOnUiThread is called from a new worker thread, so the refresh is posted to the UI
		 // thread and runs after this method returns.
		 new Thread(new Runnable() {
		     public void run() {
		          runOnUiThread(new Runnable() {
		              public void run() {
		                	adapter.notifyDataSetChanged();
		              }
		          });
		     }
		  }).start();
		 
		
		bottomView = findViewById(R.id.bottomView);
		
		bottomView.setBackgroundResource(R.layout.listview_bottom_roundcorner_item_purple);
		
		/* Check if stop is fav, if yes mark is as checked or if not leve unchecked*/
		if(isStopFav){
    		favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
    	}else{
    		favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfavorite));
    	}
		
		/* OnTouchListener to capture when fav star selected/deselected*/
		favButton.setOnTouchListener(new OnTouchListener() {
	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	    		System.out.println("on touch listener");
	    		// Only ACTION_UP toggles, so a tap flips the state once rather than on both down
	    		// and up; returning false leaves the event unconsumed.
	    		if (event.getAction() != MotionEvent.ACTION_UP) {
	    			return false;
	    		}
				/*If current stop is checked, turn to uncheck and remove from DB.
				 * If it is unchecked, check and add to DB*/
				
				if(isStopFav){
					favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfavorite));
					// Unfavouriting removes by stop id, while favouriting stores the whole
					// routeStop with its route and direction.
					datasource.makeStopUnFav(selectedStop);
					isStopFav = false;
				}
				else{
					favButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
					datasource.makeStopFav(routeStop);
					isStopFav = true;
				}
				
				System.out.println("1111YYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
				System.out.println("event.getX() " + event.getX());
	    		return false;
	    	}
	    });
		    
         // Each call adds a fresh listener that removes itself after its first layout pass, when
         // the bottom and spacer views have measured heights, so desiredHeight is recomputed once
         // per call.
         bottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
           {
                 public void onGlobalLayout() {
                     ViewTreeObserver obs = bottomView.getViewTreeObserver();
                     View topspacerView = findViewById(R.id.rsViewChildLayout1);
                     System.out.println("height " +height);
                     System.out.println("bottomView.getHeight() " + bottomView.getHeight());
                     System.out.println("topSpacerView.getHeight() " + topspacerView.getHeight());
                     desiredHeight = (height - bottomView.getHeight() - - topspacerView.getHeight()) - 125;
                     System.out.println("desiredHeight " + desiredHeight);
                     obs.removeGlobalOnLayoutListener(this);
                     
                     
                 }

           });
	}

	
	private void createTestData() {
		adapter.clear();
		while(adapter.getCount() < 1){
    	   Prediction pred = new Prediction();
    	   pred.setEta("12/12/2013 3:26:12 pm");
    	   pred.setRouteDir("West Bound");
    	   pred.setRouteId("1");
    	   pred.setStopId("1");
    	   pred.setStopName("1");
    	   pred.setTimestamp("12/12/2013 3:24:12 pm");
    	   pred.setVehicleId("754");
    		adapter.add(pred);
    		pred.setEta("12/12/2013 3:26:12 pm");
     	   pred.setRouteDir("East Bound");
     	   pred.setRouteId("3");
     	   pred.setStopId("1007");
     	   pred.setStopName("East & Alexander");
     	   pred.setTimestamp("12/12/2013 3:24:12 pm");
     	   pred.setVehicleId("753");
     		adapter.add(pred);
    	}
	}
    
	/* Create layout for margins for list view transparent*/
	private void prepareLayoutForBackgroundImage(){
		// Looks the child layouts up by id, so it must run after setContentView; transparent
		// backgrounds let the window background show through.
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.rsChildLayout1);
		layout1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.rsChildLayout2);
		layout2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		LinearLayout layout3 = (LinearLayout) findViewById(R.id.rsChildLayout3);
		layout3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		 // Only reverses the slide animation on return; request code, result code and data are
		 // ignored.
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

  	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The alert does not stop the download: startProgressTask runs either way, and a failed
		// fetch still ends in populateListView.
		if(!AppStatus.getInstance(this).isOnline(this)){
	    	showAlertDialog();
		}
		
		/* Download all predictions data*/
		startProgressTask();
	}
	
	
	
	/* Show message that there is no Internet connection and user cannot request predictions.*/
	private void showAlertDialog() {
	    // Custom TextViews give a centred white title and message; the OK handler is empty, so the
	    // button only dismisses, and setCancelable(false) makes OK the only way to close it.
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
		TextView titleView = new TextView(this);
		titleView.setText("Error");
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		alert.setCustomTitle(titleView);

		TextView msg = new TextView(this);
		msg.setText("This view requires internet. Please check your connection.");
		msg.setPadding(10, 10, 10, 10);
		msg.setGravity(Gravity.CENTER);
		msg.setTextColor(Color.WHITE);
		msg.setTextSize(18);
	    alert.setView(msg);
	    AlertDialog alert2 = alert.create();
	    alert2.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	      });
	     
		alert2.setCancelable(false);
	    alert2.show();
	}
	
	@Override 
	public void onPause() { 
		
		super.onPause();

		// Clears the GlobalState main-activity flag each time this screen pauses.
		if(this.getApplication() != null) { 
		
			/* Set the MainActivityActive flag to false */
		  	GlobalState.setMainActivityActive(false);
		}
	}
	
	
	
	private void startProgressTask(){
		// A new task is built on every resume because an AsyncTask instance can execute only once;
		// the earlier reference is overwritten.
		progressTask = new ProgressTask(PredictionActivity.this);
	    progressTask.execute();
	}
	
	 /**
	  * Takes no arguments in use; doInBackground's Boolean reports success, but onPostExecute
	  * refills the list whatever its value.
	  */
	 private class ProgressTask extends AsyncTask<String, Void, Boolean> {

	        public ProgressDialog dialog;

	        public ProgressTask(Activity activity) {
	            dialog = new ProgressDialog(activity);
	            // Only touches outside the dialog are prevented from closing it while loading.
	            dialog.setCanceledOnTouchOutside(false);
	        }


	        @Override
	        protected void onPreExecute() {

	            dialog.setMessage("Loading...");
	            dialog.show();
	          
	        }

	        @Override
	        protected void onPostExecute(final Boolean success) {

	            populateListView();
	            // Any exception from dismiss is swallowed, for example when the dialog's window is
	            // already gone because the activity finished during the download.
	            try {dialog.dismiss();} catch(Exception d){}
	        }

	        @Override
	        protected Boolean doInBackground(final String... args) {
	        	try {

	              
	        		PredictionParser predParser = new PredictionParser();
	        		// Runs off the UI thread and replaces the shared predictions field; the second
	        		// argument is always false here.
	        		predictions = predParser.parsePredictions(selectedStop, false);

	        		System.out.println("predictions size 1 "  + predictions.size());
	        		
	        		System.out.println("FILTER STOPS " + filterStops);
	        		// Keeps an exact route match, e.g. predictions for routes 1 and 3 with
	        		// selectedRt "3" leave only the route 3 entries.
	        		if(filterStops.equals("yes")){

	        			System.out.println("Filtering Stops");
	        			List<Prediction> correctRouteStops = new ArrayList<Prediction>();
	        			for(Prediction pred: predictions){
	        				if(pred.getRouteId().equals(selectedRt)){
	        					System.out.println("Found One");
	        					correctRouteStops.add(pred);
	        				}
	        			}
	        			predictions = correctRouteStops;
	        		}
	        		
	        		
	        		System.out.println("predictions size 2 " + predictions.size());

	        		
	        		// Latitude and longitude come from the application's GlobalState and are sent
	        		// as strings with the stop id and the database version id.
	        		GlobalState gb = ((GlobalState)getApplication());
	        		
	        		/* Submit request to analytics server for metrics*/
       				SubmitToAnalyticsServer analyticsObj = new SubmitToAnalyticsServer();
       		    	String  versionId = datasource.getVersion().getVersionId(); 
    		    	analyticsObj.submitForPredictionRequest(selectedStop, Double.toString(gb.getLat()), Double.toString(gb.getLon()),versionId);
	        		
	        		return true;
	        	} catch (Exception e) {
	        		Log.e("tag", "error", e);
	        		return false;
	        	}
	        }


	 }
	 
	 /* $$$$$$$$$$$$$$$$$$$$$$$$$$Calculation of height for full screen $$$$$$$$$$$$$$$$$$$$$$$$  */
	    private int getDisplayHeight() {
			
	    	/* Figure out Display Width and Height*/
		     
	 		Display display = getWindowManager().getDefaultDisplay(); 

	         Point size = new Point();
	         display.getSize(size);
	         // getSize fills the usable display size in pixels; e.g. a height of 1280 gives
	         // desiredHeight 793 after the int cast truncates 793.6.
	         height = size.y;
	 
	 		desiredHeight = (int) (height*.62);
			
	     	return height;
	    }
	    
	    private void init(){
	    	
	    } 
	 
}
