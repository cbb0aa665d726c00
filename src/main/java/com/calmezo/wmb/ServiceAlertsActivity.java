/*
 * Shows a list of transit service alerts and opens a detail screen for the row tapped. On create
 * it styles the layout and footer, then does one of two things. If the launching intent carries
 * extras, it binds the list straight away. Otherwise it starts a ProgressTask that loads the
 * alerts off the UI thread. The task's worker step replaces the shared alerts field with the
 * parsed results and reports the request with the device location and data version. Its UI-thread
 * completion step then builds the adapter over that list, and a tapped row passes its title and
 * detail as extras to ServiceDetailsActivity.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmezo.wmb.adapter.ServiceAlertsAdapter;
import com.calmezo.wmb.model.RgrtaAlert;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.SubmitToAnalyticsServer;
import com.calmezo.wmb.util.parser.AlertParser;

import java.util.ArrayList;
import java.util.List;

public class ServiceAlertsActivity extends Activity {
	private ListView listView;
	/**
	 * Starts as an empty list, so an adapter built before any load shows no rows. The background
	 * task swaps in a new list object rather than filling this one.
	 */
	private List<RgrtaAlert> alerts = new ArrayList<RgrtaAlert>();
	private ServiceAlertsAdapter mAdapter;
	/**
	 * Database access, read by the background task for the version id sent with the analytics
	 * request.
	 */
	private DbImpl datasource;
	private ProgressTask pt;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window feature requests made
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.servicealerts);
        prepareLayoutForBackgroundImage();
        footerButtons();
      
		datasource = new DbImpl(this);
		TextView txt = (TextView) findViewById(R.id.text2);
		 
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/GOTHICI.TTF");
		txt.setTypeface(typeFace,Typeface.BOLD);
		txt.setText(Html.fromHtml("<big>S</big>ervice <big>A</big>lerts"));
		
		Bundle extras = getIntent().getExtras();
		  // With extras present no loading runs, so the list is bound to whatever alerts already
		  // holds, which at this point is the empty initial list.
		  if (extras != null) {
		    populateListView();
		  }
		  else {
			  // The task shows a dialog, loads in the background, then calls populateListView back
			  // on the UI thread.
			  pt = new ProgressTask(this);
			  pt.execute();
		  }
    }
    private void populateListView() {
    	 listView = (ListView)findViewById(R.id.list);
    	 // The adapter takes the current alerts reference, so this must run after the task has
    	 // assigned its result. Built earlier, the adapter would stay on the old empty list.
    	 mAdapter = new ServiceAlertsAdapter(this, alerts);
         listView.setAdapter(mAdapter);  
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
 		
 				  System.out.println("HHHHHHHHHHHHHHHHHHHHHHHHHHHH");
         		 Intent myIntent = new Intent().setClass(ServiceAlertsActivity.this, ServiceDetailsActivity.class);
         		// Relies on the adapter returning an RgrtaAlert for each position.
         		RgrtaAlert	 alert = (RgrtaAlert) listView.getItemAtPosition(i);
         		 System.out.println("title "+alert.getTitle());
				myIntent.putExtra("serviceAlertTitle", alert.getTitle());
				myIntent.putExtra("serviceAlertDetail", alert.getDetail());
				
				// Request code 500 tags this launch for any result handling.
				ServiceAlertsActivity.this.startActivityForResult(myIntent, 500);
				// Called right after starting the activity so the slide animations apply to that
				// transition.
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
 			}
 		});
 		
 	
 		TextView txt = (TextView) findViewById(R.id.title);
		txt.setText("Alerts");
		txt.setTextColor(Color.WHITE);
		txt.setGravity(Gravity.CENTER);
		txt.setBackgroundColor(getResources().getColor(R.color.pink));
		txt.setBackgroundResource(R.layout.listview_top_roundcorner_item_pink);
    }
    private void prepareLayoutForBackgroundImage() {
		LinearLayout ll1=(LinearLayout)findViewById(R.id.rdChildLayout1);
		ll1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		LinearLayout ll2=(LinearLayout)findViewById(R.id.rdChildLayout2);
		ll2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		LinearLayout ll3=(LinearLayout)findViewById(R.id.rdChildLayout3);
		ll3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		LinearLayout ll=(LinearLayout)findViewById(R.id.rsMainLayout);
		ll.setBackgroundResource(R.drawable.body_bg);		
	} 
    /**
     * Makes the five footer buttons transparent and wires each to open one screen: routes, trip
     * planning, welcome, nearest stop and settings.
     */
    private void footerButtons() {
		ImageButton image0 = (ImageButton)findViewById(R.id.footerBGImage0);
		image0.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageButton image1 = (ImageButton)findViewById(R.id.footerBGImage1);
		image1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageButton image2 = (ImageButton)findViewById(R.id.footerBGImage2);
		image2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageButton image3 = (ImageButton)findViewById(R.id.footerBGImage3);
		image3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageButton image4 = (ImageButton)findViewById(R.id.footerBGImage4);
		image4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Animation mAnimation1 = new AlphaAnimation(1, 0); 
		
		// Routes
		final ImageButton imgBtn0 = (ImageButton)findViewById(R.id.footerBGImage0);
		imgBtn0.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mAnimation1.setDuration(50); 
	    imgBtn0.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
					Intent myIntent = new Intent(ServiceAlertsActivity.this, RoutesActivity.class);
					ServiceAlertsActivity.this.startActivity(myIntent);
	        }
	    });
	    // Returning false leaves the touch unconsumed, so normal click handling still runs and the
	    // click listener above fires.
	    imgBtn0.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	    
	    //Plan Your Trip
		final ImageButton imgBtn1 = (ImageButton)findViewById(R.id.footerBGImage1);
		imgBtn1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imgBtn1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		        Intent myIntent = new Intent(ServiceAlertsActivity.this, PlanYourTripActivity.class);
				ServiceAlertsActivity.this.startActivity(myIntent);	        	
	        }
	    });
	    imgBtn1.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	    
	    //Welcome
		final ImageButton imgBtn2 = (ImageButton)findViewById(R.id.footerBGImage2);
		imgBtn2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imgBtn2.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent myIntent = new Intent(ServiceAlertsActivity.this, MainActivity.class);
				startActivity(myIntent);
	        }
	    });
	    imgBtn2.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	    
	    //NearestStop
		final ImageButton imgBtn3 = (ImageButton)findViewById(R.id.footerBGImage3);
		imgBtn3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imgBtn3.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent myIntent = new Intent(ServiceAlertsActivity.this, NearestStopLocatorActivity.class);
				ServiceAlertsActivity.this.startActivity(myIntent);
	        }
	    });
	    imgBtn3.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	    
	    //Settings
		final ImageButton imgBtn4 = (ImageButton)findViewById(R.id.footerBGImage4);
		imgBtn4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imgBtn4.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Intent myIntent = new Intent(ServiceAlertsActivity.this, SettingsActivity.class);
				ServiceAlertsActivity.this.startActivity(myIntent);
	        }
	    });
	    imgBtn4.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	}
    /**
     * Runs the alert load. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		/** progress dialog shown while the alerts are loading. */
		public ProgressDialog dialog;
		public ProgressTask(Activity context) {
			dialog = new ProgressDialog(context);
			// Taps outside the dialog do not dismiss it while loading.
			dialog.setCanceledOnTouchOutside(false);
		}
		
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		protected void onPostExecute(final Boolean success) {

			// Runs whether or not loading succeeded. If parsing finished but a later step threw,
			// the parsed alerts are still shown; if parsing itself threw, the list stays as it
			// was.
			populateListView();
			if (dialog.isShowing()) {

				// dismiss can throw when the activity's window is no longer attached, for example
				// after the user has left the screen; that exception is ignored.
				try 
                {
					dialog.dismiss();
				}
				catch (Exception e) 
				{
				}
			}
		}

		protected Boolean doInBackground(final String... args) {
			
			try {
				AlertParser ap = new AlertParser();
					// Replaces the field with a new list, which must accept add for the
					// placeholder step below.
					alerts = ap.parseAlerts(null,null);
					// An empty result gets one placeholder titled No alerts, so the list shows a
					// single row instead of nothing. Only the title is set on it.
					if(alerts.size()==0) {
						RgrtaAlert r=new RgrtaAlert();
						r.setTitle("No alerts");
						alerts.add(r);
					}
					GlobalState state = (GlobalState)getApplication();
					SubmitToAnalyticsServer submitToServer = new SubmitToAnalyticsServer();
					String versionId=datasource.getVersion().getVersionId();
					// Coordinates are sent as text, so a latitude of 43.15 becomes "43.15" via
					// Double.toString. An exception here also makes the task return false, after
					// the alerts have already been assigned.
					submitToServer.submitForAlertsRequest(null,null,Double.toString(state.getLat()),Double.toString(state.getLon()),versionId);
				return true;
			} catch (Exception e) {
				
				// Failures are logged and the method falls through to return false.
				Log.e("tag", "error", e);
			}
			return false;
		}
	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
