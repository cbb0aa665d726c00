/*
 * Lists the directions of one route and opens RouteStopsActivity for the chosen one. onCreate
 * reads the route id, name and number from the intent extras, opens DbImpl, and turns each
 * RouteDirection from getDirectionsByRoute into a camel-cased name for RouteDirectionAdapter. A
 * row click forwards the route fields plus the clicked item's trimmed text as the direction.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmezo.wmb.adapter.RouteDirectionAdapter;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RouteDirectionActivity extends Activity {
	private ListView listView;
	private DbImpl datasource;
	private String selectedRt = "";
	private String selectedRtName = "";
	/**
	 * Built as route id, " - ", then the camel-cased name, e.g. "3" and "East" give "3 - East";
	 * used as the title and passed on as rtDisplayName.
	 */
	private String selectedRtNumberAndRtName = "";
	private String selectedRtNum = "";


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Hide the title bar*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.routedir);      
		
		prepareLayoutForBackgroundImage();
		
		/* Get the objects passed from the previous activity*/
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			selectedRt = extras.getString("rt");
			selectedRtName = extras.getString("rtName");
			// Name and number are camel-cased once here, so the title, the adapter and the values
			// passed on all use the formatted text.
			selectedRtName = Utility.camelCaseString(selectedRtName);
			selectedRtNum = Utility.camelCaseString(extras.getString("rtNum"));
			selectedRtNumberAndRtName = selectedRt + " - " + selectedRtName ;
		}

		/* open db connection */
		datasource = new DbImpl(this);
		datasource.open();

		List<RouteDirection> rDirs = datasource.getDirectionsByRoute(selectedRt);
		List<String> directionNames = new ArrayList<String>();
		for (RouteDirection rD : rDirs) {
			directionNames.add(Utility.camelCaseString(rD.getDir()));
		}
		//Define the list adapter
		listView = (ListView) findViewById(R.id.rdMainListView);
		// The route number and the direction names reach the adapter as a String array in the
		// database's order.
		final RouteDirectionAdapter adapter = new RouteDirectionAdapter(this,selectedRtNum,directionNames.toArray(new String[directionNames.size()]));

		TextView myTextView = (TextView)findViewById(R.id.title);
		myTextView.setText(selectedRtNumberAndRtName);


		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/* Set up "onClick" event listener for list items */
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item is read back from the list and its toString is trimmed, so the
				// direction passed on is whatever text the adapter returns for that position.
				Object o = listView.getItemAtPosition(position);
				Intent i = new Intent().setClass(RouteDirectionActivity.this, RouteStopsActivity.class );
				i.putExtra("rt", selectedRt);
				i.putExtra("rtDisplayName", selectedRtNumberAndRtName);
				i.putExtra("rtName", selectedRtName);
				i.putExtra("dir", o.toString().trim());
				i.putExtra("rtNum", selectedRtNum);
				// Request code 500 is never checked; onActivityResult only plays the reverse slide
				// animation.
				startActivityForResult(i, 500); 
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			
		});
		
		TextView myText2 = (TextView)findViewById(R.id.text2);
		myText2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF"), Typeface.BOLD);
		myText2.setText(Html.fromHtml("<big>D</big>irections"));

	}

	private void prepareLayoutForBackgroundImage(){
		// Found by id, so it must run after setContentView; the transparent background lets the
		// window background show behind the list.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.routesList);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

		
	
	
	private void initializeCustomTitleBar() {

		 /* Lock the screen to portrait */
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		 /* $$$$$$$$$$$$$$$$$$$$$  Access The native titlebar $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  */
		 try {

			 Class<?> idClass = Class.forName("com.android.internal.R$id");

			 Field field = idClass.getField("title_container");

			 Object attributeId = field.get(null);

			 /* Get the title container from native Android titlebar */
			 ViewGroup titleContainer = (ViewGroup) getWindow().findViewById(
					 (Integer) attributeId);

			 /* Set the padding to zero */
			 titleContainer.setPadding(0, 0, 0, 0);

		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	}
		
		@Override 
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			
		}
		@Override
		public void onResume() {
			super.onResume();


		}
		
		@Override 
		public void onPause() { 
			super.onPause();

		}

	}
