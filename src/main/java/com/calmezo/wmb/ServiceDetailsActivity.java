/*
 * Shows one service alert: its title in the header and its detail as HTML in a WebView. Both are
 * read from the extras set by the alerts list, with fixed fallback text when no extras arrive. The
 * footer wires five buttons to other screens.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ServiceDetailsActivity extends Activity {
	/**
	 * Both fields default to empty strings, and onCreate overwrites them from the extras when
	 * present.
	 */
	private String serviceAlertTitle = "";
	private String serviceAlertDetail = "";
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.servicedetails);
        prepareLayoutForBackgroundImage();
        footerButtons();
		TextView txt = (TextView) findViewById(R.id.text2);
		 
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/GOTHICI.TTF");
		txt.setTypeface(typeFace,Typeface.BOLD);
		txt.setText(Html.fromHtml("<big>A</big>lert <big>D</big>etails"));
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundResource(R.layout.listview_top_roundcorner_item_pink);
		
		WebView myWebView = (WebView) findViewById(R.id.webView1);
		// Draws the WebView with a software layer instead of a hardware one.
		myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Bundle extras = getIntent().getExtras();
		  if (extras != null) {
			  System.out.println("serviceAlert "+serviceAlertTitle);
		    // Bundle.getString returns null when a key is absent, for example when the placeholder
		    // alert has no detail; the fallback message is shown then.
		    serviceAlertTitle=extras.getString("serviceAlertTitle");
		    serviceAlertDetail=extras.getString("serviceAlertDetail");
			title.setText(serviceAlertTitle);
			// The charset in the MIME type tells the WebView to read the text as UTF-8, and a null
			// encoding means the data is not base64. A missing detail shows No Details Found
			// instead.
			myWebView.loadData(serviceAlertDetail != null ? serviceAlertDetail : "No Details Found", "text/html; charset=UTF-8", null);
		  }
		 else {
			 title.setText("Details");
				myWebView.loadData("No Details Found", "text/html; charset=UTF-8", null);
		 }
    }
    /**
     * Clears the backgrounds of the three child layouts so the main layout's body_bg image shows
     * through them.
     */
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
     * Sets each footer button transparent and links it to its screen. Each tap starts a new
     * activity on top of this one.
     */
    private void footerButtons() {
		// Routes
		final ImageButton imgBtn0 = (ImageButton)findViewById(R.id.footerBGImage0);
		imgBtn0.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    imgBtn0.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
					Intent myIntent = new Intent(ServiceDetailsActivity.this, RoutesActivity.class);
					ServiceDetailsActivity.this.startActivity(myIntent);
	        }
	    });
	    // A false return leaves the event unconsumed, so the click listener still runs.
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
		        Intent myIntent = new Intent(ServiceDetailsActivity.this, PlanYourTripActivity.class);
				ServiceDetailsActivity.this.startActivity(myIntent);	        	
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
	        	Intent myIntent = new Intent(ServiceDetailsActivity.this, MainActivity.class);
				// Unqualified startActivity is this activity's own method, the same as the
				// qualified calls of the other buttons.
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
	        	Intent myIntent = new Intent(ServiceDetailsActivity.this, NearestStopLocatorActivity.class);
				ServiceDetailsActivity.this.startActivity(myIntent);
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
	        	Intent myIntent = new Intent(ServiceDetailsActivity.this, SettingsActivity.class);
				ServiceDetailsActivity.this.startActivity(myIntent);
	        }
	    });
	    imgBtn4.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	return false;
	        }
	    });
	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
