/*
 * Shows a block of HTML information in a WebView. The text is fetched from the server when the
 * device is online and cached in the local database. Each onResume starts a ProgressTask. Its
 * background step either calls getInfoFromServer or reads the stored copy, and leaves the result
 * in the shared moreInformation field. onPostExecute then renders that field on the UI thread and
 * dismisses the loading dialog. A successful non-empty fetch is saved with the current date, while
 * an empty reply or any exception falls back to the stored copy.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.wmb.model.MoreInformation;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.AppStatus;
import com.calmezo.wmb.util.DateTimeHandler;
import com.calmezo.wmb.util.Utility;

import java.util.Date;

public class MoreInformationActivity extends Activity {

	GlobalState gs;
	private ProgressTask pt;
	MoreInformation moreInformation;
	private DbImpl datasource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		datasource = new DbImpl(this);
		setContentView(R.layout.moreinfo);
		prepareLayoutForBackgroundImage();
		socialMediaButtons();
		TextView text = (TextView) findViewById(R.id.text2);
		Typeface face = Typeface.createFromAsset(getAssets(),  
			    "fonts/GOTHICI.TTF"); 
		text.setTypeface(face,Typeface.BOLD);
		text.setText( Html.fromHtml("<big>M</big>ore <big>I</big>nfo")); 		
		WebView webV =(WebView)findViewById(R.id.webView1);
		// The WebView is only configured here; its content is loaded each time the task finishes.
		webV.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

	}
	
	private void prepareLayoutForBackgroundImage() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.rdChildLayout1);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout = (LinearLayout) findViewById(R.id.rdChildLayout2);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		layout = (LinearLayout) findViewById(R.id.rdChildLayout3);
		layout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * Only one button is wired here: tapping it opens FeedbackActivity.
	 */
	private void socialMediaButtons() {
		ImageButton iImage = (ImageButton) findViewById(R.id.socialMediaImage4);
		iImage.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				Intent i = new Intent(MoreInformationActivity.this,
						FeedbackActivity.class);
				MoreInformationActivity.this.startActivity(i);
	
			}
	
		});

	}
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Runs on the task's background thread, so it only sets moreInformation and writes the
	 * database and never touches views.
	 */
	public void getInfoFromServer()
	{
		StringBuffer url = new StringBuffer();
		url.append("http://transit.example/busapp").append("/clientRequest?");
		url.append("process=12");
		String dataFromServer=null;
		try {
			dataFromServer = Utility.getDataFromServer(url.toString());
			System.out.println("dataFromServer : "+dataFromServer);
			// Both null and an empty reply count as no data, so a blank server answer does not
			// replace the cached copy.
			if(dataFromServer!=null && dataFromServer.length()!=0)
			{
				
				moreInformation = new MoreInformation();
				moreInformation.setInformation(dataFromServer);
				// The fetch time is stored as a formatted date string alongside the HTML.
				moreInformation.setInformationDate(DateTimeHandler.getStringFromDate(new Date()));
				datasource.createMoreInformation(moreInformation);
			}
			else
			{
				System.out.println("i am here..............");
				moreInformation = datasource.getMoreInformation();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// A failure in either the fetch or the save also falls back to the stored record,
			// which is null if nothing was ever cached.
			moreInformation = datasource.getMoreInformation();
		}
	}
	/**
	 * A new task is created on every resume because an AsyncTask can be executed only once, so
	 * each return to this screen fetches again.
	 */
	public void onResume() {
		super.onResume();
		pt = new ProgressTask(this);
		pt.execute();
	}

	public void onPause() {
		super.onPause();
		GlobalState gs = (GlobalState) getApplication();
		if (gs != null) {
			GlobalState.setMainActivityActive(false);
		}
	}
	private class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		public ProgressDialog dialog;

		public ProgressTask(Activity activity) {
			dialog = new ProgressDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
			context = activity;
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
			
			WebView wv = (WebView) MoreInformationActivity.this.findViewById(R.id.webView1);
			// Null here means neither the server nor the database supplied anything, so a fixed
			// message is shown instead.
			if(moreInformation==null){
				System.out.println("local data");
				wv.loadData("No Information Found", "text/html", "UTF-8");
			}
			else
			{
				System.out.println("from db");
				wv.loadData(moreInformation.getInformation(), "text/html", "UTF-8");
			}
			// Exceptions from dismiss are swallowed so that a dialog whose window has already gone
			// does not crash the post-execute step.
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
				// The result is false only when something in this block throws; getInfoFromServer
				// catches its own errors, so a failed fetch still returns true.
				boolean isOnline = AppStatus.getInstance(context).isOnline(context);
				if(isOnline==true)
				{
					// gs is filled lazily from the application object; getInfoFromServer itself
					// does not read it.
					if (gs == null) {
						gs = (GlobalState) getApplication();
					}
					getInfoFromServer();
				}
				else
				{
					// Offline, the copy stored at the last fetch is shown.
					moreInformation = datasource.getMoreInformation();
				}
				result = true;
			} catch (Exception e) {
				Log.e("tag", "error", e);
				result = false;
			}
			return result;
		}

	}

}
