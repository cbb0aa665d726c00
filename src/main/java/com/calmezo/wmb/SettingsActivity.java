/*
 * Lets the user turn alert push notifications on or off. On create it reads the stored settings
 * and ticks the checkbox when the stored alert value is exactly yes. Each tap then saves a new
 * Settings with yes or no and shows a toast. Pausing clears the main-activity flag kept by
 * GlobalState. ProgressTask checks connectivity off the UI thread and, when online, caches the
 * application object in gs.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.AppStatus;

public class SettingsActivity extends Activity {
	private ProgressTask pt;
	/**
	 * Application state as GlobalState. ProgressTask sets it lazily, and only when the device is
	 * online and the field is still null.
	 */
	GlobalState gs;
	/**
	 * Created before any database read in onCreate. getSettings and updateSettings both go through
	 * it.
	 */
	private DbImpl datasource;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        datasource = new DbImpl(this);
        setContentView(R.layout.settings);
        prepareLayoutForBackgroundImage();
        footerButtons();
       
        TextView txt = (TextView) findViewById(R.id.text2);
		 
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/GOTHICI.TTF");
		txt.setTypeface(typeFace,Typeface.BOLD);
		txt.setText(Html.fromHtml("<big>S</big>ettings"));
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Push Notifications");
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundResource(R.layout.listview_top_roundcorner_item_pink);
		
		Settings settings=datasource.getSettings();
		CheckBox alertsCheck = (CheckBox) findViewById(R.id.alerts);
		// The stored value must be non-null. Only the exact string yes ticks the box, so Yes or no
		// both leave it unticked.
		alertsCheck.setChecked(settings.getAlertSetting().equals("yes")? true:false);
		
		alertsCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves on every tap, with no separate save button.
				saveSettings();
			}
		});
    }
	private void saveSettings() {
		System.out.println("Save Button Clicked");
		// By the time the click listener runs the checkbox has already toggled, so isChecked gives
		// the new state. Ticking an unticked box stores yes.
		CheckBox alertsCheck = (CheckBox) findViewById(R.id.alerts);
		// A fresh Settings goes to updateSettings, carrying the alert value set on the next line.
		Settings settings=new Settings();
		settings.setAlertSetting(alertsCheck.isChecked()? "yes":"no");
		datasource.updateSettings(settings);
		// Shown after every save, using the application context rather than the activity.
		Toast.makeText(getApplicationContext(), "Settings Saved Successfully",Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * Makes the three child layouts transparent so the body_bg image on the main layout shows
	 * through.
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
	private void footerButtons() {
		// Routes
		final ImageButton imgBtn0 = (ImageButton)findViewById(R.id.footerBGImage0);
		imgBtn0.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    imgBtn0.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent myIntent = new Intent(SettingsActivity.this, RoutesActivity.class);
	    		SettingsActivity.this.startActivity(myIntent);
	    	}
	    });
	    // Returning false lets the click listener above still fire.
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
	    		Intent myIntent = new Intent(SettingsActivity.this, PlanYourTripActivity.class);
	    		SettingsActivity.this.startActivity(myIntent);	        	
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
	    		Intent myIntent = new Intent(SettingsActivity.this, MainActivity.class);
	    		SettingsActivity.this.startActivity(myIntent);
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
	    		Intent myIntent = new Intent(SettingsActivity.this, NearestStopLocatorActivity.class);
	    		SettingsActivity.this.startActivity(myIntent);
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
	    		// Launches a new instance of this screen over the current one, since no intent
	    		// flags are set.
	    		Intent myIntent = new Intent(SettingsActivity.this, SettingsActivity.class);
	    		SettingsActivity.this.startActivity(myIntent);
	    	}
	    });
	    imgBtn4.setOnTouchListener(new View.OnTouchListener() {
	    	public boolean onTouch(View v, MotionEvent event) {
	    		return false;
	    	}
	    });
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		// GlobalState.setMainActivityActive is static, so the flag is cleared whenever an
		// application object exists.
		if (getApplication() != null) {
			
			GlobalState.setMainActivityActive(false);
			
		}
	}
	/**
	 * Shows a loading dialog while it checks connectivity on a worker thread and caches the
	 * application state.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		/** progress dialog shown while the task runs. */
		public ProgressDialog dialog;
		/** context used for the connectivity check. */
		private Context context;

		public ProgressTask(Activity context) {
			dialog = new ProgressDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			this.context = context;
		}
		
		protected void onPreExecute() {
			// onPreExecute already runs on the UI thread, so runOnUiThread runs this block at once
			// rather than posting it.
			SettingsActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					dialog.setMessage("Loading...");
					dialog.show();
				}
			});
		}

		protected void onPostExecute(final Boolean success) {

			// Only a showing dialog is dismissed. Exceptions from dismiss, such as when the window
			// is gone, are ignored.
			if (dialog.isShowing()) {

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

				// When offline, gs is left untouched and the task still returns true. Only an
				// exception yields false.
				if (AppStatus.getInstance(context).isOnline(context)) {
					if (gs==null) {
						gs = (GlobalState) getApplication();
					}
				}

				return true;
			} catch (Exception e) {
				
				Log.e("tag", "error", e);

			}
			return false;
		}
	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
