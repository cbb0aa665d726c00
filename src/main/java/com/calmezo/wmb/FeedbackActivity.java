/*
 * Builds an email-composing screen that runs in one of two modes, chosen by the launching intent's
 * extras. Feedback mode addresses a fixed recipient and puts the user's name before the comment.
 * Sharing mode hides the name, title and contact fields and prefills a share message for a trip,
 * route or stop. onCreate reads the extras and builds the views, and the send button's listener
 * turns the comment into an ACTION_SENDTO intent. The fileUri field holds an optional image
 * attachment that survives configuration changes, and separate methods check for and request
 * permission to read storage.
 */
package com.calmezo.wmb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class FeedbackActivity extends Activity {
    
/**
 * Compared in onActivityResult so that only image-capture results change the attachment state.
 */
private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

private TextView phoneNumber;
private EditText nameTextView;
private EditText commentTextView;
private ImageView attachmentView;
private String type;
private String number;
private String name;
/**
 * Set only when the sharing extra is exactly yes; it switches the heading, the hidden fields, the
 * prefilled comment and the mail recipient.
 */
private boolean directedFromSharingScreen = false;
/**
 * Optional attachment, where null means none; it is restored after a configuration change and
 * added as EXTRA_STREAM when the mail is sent.
 */
private Uri fileUri;
private TelephonyManager telephonyManager;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restores the attachment kept by onRetainNonConfigurationInstance before the views are
        // built, so the preview visibility check below sees it.
        if (getLastNonConfigurationInstance() != null)
        {
          fileUri = (Uri) getLastNonConfigurationInstance();
        }
        
    	Bundle extras = getIntent().getExtras();
    	if(extras != null)
    	{
    		// type, number and name are read in either mode but are used only by the sharing-mode
    		// prefill.
    		String sharing = extras.getString("sharing");
    		if(sharing.equals("yes"))
    		{
    			directedFromSharingScreen = true;
    		}
    		type = extras.getString("type");
    		number = extras.getString("number");
    		name = extras.getString("name");
    	}
    	
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.feedback);
        
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.fbChildLayout1);
        layout1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.fbChildLayout2);
        layout2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.fbChildLayout3);
        layout3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        TextView sendEmail = (TextView) findViewById(R.id.text2);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/GOTHICI.TTF");
        
        sendEmail.setTypeface(font,Typeface.BOLD);
        // Sharing mode gets the shorter heading; the big tags enlarge the first letter of each
        // word.
        if(directedFromSharingScreen)
        {
	        sendEmail.setText(Html.fromHtml("<big>S</big>end <big>E</big>mail"));
        }
        else 
        {
        	sendEmail.setText(Html.fromHtml("<big>S</big>end <big>E</big>mail <big>T</big>o <big>TRANSIT</big>"));
        }
        
        attachmentView = (ImageView) findViewById(R.id.attached);
        attachmentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The preview stays hidden unless an attachment came back through the retained instance;
        // onActivityResult shows it after a successful capture.
        if (fileUri == null)
        {
        	attachmentView.setVisibility(View.INVISIBLE);
        }
        
        phoneNumber = (TextView)findViewById(R.id.phoneNumber);
        phoneNumber.setText("Contact: (555)555-0100");

        telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The number is recolored with slateGrey only on devices that have a phone radio, and the
        // click handler repeats the same check, so on a device without one a tap does nothing.
        if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        {
        	phoneNumber.setTextColor(getResources().getColor(R.color.slateGrey));
        	
        }
        phoneNumber.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View v) {
 	        	
		        if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		        {
		        	// Hands the number to whichever app handles tel: URIs.
		        	Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5555550100"));
		        	call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	startActivity(call);
		        }
 	        }
        });
        
		nameTextView = (EditText)findViewById(R.id.nameText);
        commentTextView = (EditText)findViewById(R.id.commentText);
        
       	// Sharing mode hides the name, contact and title views, then prefills the comment by type;
       	// a type other than trip, route or stop leaves the comment empty.
       	if(directedFromSharingScreen)
       	{
        	nameTextView.setVisibility(View.GONE);
        	phoneNumber.setVisibility(View.GONE);
        	TextView title = (TextView)findViewById(R.id.title);
        	title.setVisibility(View.GONE);
        	if(type.equals("trip"))
        	{
        		commentTextView.setText("I just planned my trip with the Transit Bus App Mobile App! Plan your trip by downloading the mobile app here http://m.transit.example/app");
        		
        	}
        	else if(type.equals("route"))
        	{
        		// number and name come straight from the extras; a missing extra appears in the
        		// text as null.
        		commentTextView.setText("I just saved my favorite RTS Route(" + number + ") (" + name + ") on the Transit Bus App Find your favorite route and stop by downloading the app here http://m.transit.example/app" );
        		
        	}
        	else if(type.equals("stop"))
        	{
        		commentTextView.setText("I just saved my favorite RTS Stop(" + number + ") (" + name + ") on the Transit Bus App Find your favorite route and stop by downloading the app here http://m.transit.example/app" );
        		
        	}
        }
        
        View viewLayout2 = findViewById(R.id.fbViewChildLayout2);
        viewLayout2.setBackgroundResource(R.layout.listview_roundcorner_item);
        
        ImageButton camera = (ImageButton) findViewById(R.id.camera);
        camera.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        //Logic to disable camera
        Boolean backCameraFound = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
          Camera.getCameraInfo(i, info);
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        	  backCameraFound = true;
        	  break;
          }
        }
        
        // The camera button is always hidden
        camera.setVisibility(View.INVISIBLE);
        // Runs last, after nameTextView and commentTextView are assigned, because the click
        // handler reads both of them.
        setupSendEmailButton();
    }
    
    /**
     * An empty comment shows a blocking alert; anything else is sent as an email intent in the
     * current mode.
     */
    private void setupSendEmailButton()
    {
    	Button sendEmailBtn = (Button) findViewById(R.id.sendEmailBtn);
	   
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
 	        @Override
 	        public void onClick(View v) {
 	        	
 	        	
 	        	System.out.println("WHHHHHHHHHHHHHHHHHA");
 	        	
 	        	
 	        	// Only a zero-length comment is rejected, so text made only of spaces is still
 	        	// sent.
 	        	if (commentTextView.getText().length() == 0)
 	        	{
 	        		AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
 					TextView title = new TextView(FeedbackActivity.this);
 					title.setText("Alert");
 					title.setPadding(10, 10, 10, 10);
 					title.setGravity(Gravity.CENTER);
 					title.setTextColor(Color.WHITE);
 					title.setTextSize(20);
 					builder.setCustomTitle(title);
 					TextView message = new TextView(FeedbackActivity.this);
 					message.setText("Please Enter Your Comments");
 					message.setPadding(10, 10, 10, 10);
 					message.setGravity(Gravity.CENTER);
 					message.setTextColor(Color.WHITE);
 					message.setTextSize(18);
 					builder.setView(message);
 					AlertDialog alert = builder.create();
 					// The OK listener does nothing; the dialog's own button handling closes it,
 					// and with cancelable set to false, back and outside taps do not.
 					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
 					{
 						public void onClick(DialogInterface dialog, int id) {
 							
 						}
 						
 	                });
 					alert.setCancelable(false);
 					alert.show();
 	        	}
 	        	
 	        	else
 	        	{
	 	        	// SENDTO together with the mailto: data set below limits the choice to email
	 	        	// apps.
	 	        	Intent mail = new Intent(android.content.Intent.ACTION_SENDTO);
	 	       		mail.setType("image/jpeg");
				    if (fileUri != null)
				    {
				    	mail.putExtra(Intent.EXTRA_STREAM, fileUri);
				    }
	 	        	// In feedback mode, name Ann and comment Late bus give a body starting with
	 	        	// Name: Ann, a new line, then Comments: Late bus. Sharing mode leaves the
	 	        	// recipient blank and sends the comment unchanged, and both modes append the
	 	        	// same footer.
	 	        	if(!directedFromSharingScreen)
	 	        	{	
		 	 	       	mail.setData(Uri.parse("mailto:info@transit.example"));
						mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback from Transit Bus App");
						String feedback = "Name: " + nameTextView.getText() + "\n" 
			 	        			+ "Comments: "  + commentTextView.getText() 
			 	        			+ "\n\nTransit Bus App \nMore info at http://www.transit.example/How-Do-I/Locate-Transportation";
						
						mail.putExtra(Intent.EXTRA_TEXT, feedback);
	 	        	}
	 	        	else 
	 	        	{
	 	        		mail.setData(Uri.parse("mailto:"));
	 	        		String feedback = commentTextView.getText() 
	 	        				+ "\n\nTransit Bus App \nMore info at http://www.transit.example/How-Do-I/Locate-Transportation";
						mail.putExtra(Intent.EXTRA_TEXT, feedback);
	 	        	}
	 	        	mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	        	startActivity(mail);
 	        	}
 	        }
        });
    }
    
    /**
     * Hands the attachment URI, or null, to the recreated activity, where onCreate reads it back
     * through getLastNonConfigurationInstance.
     */
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
      if (fileUri != null)
      {
       return fileUri;
      }
      else {
        return null;
      }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();	
	}
	
	/**
	 * Only capture results are handled. RESULT_OK shows the preview if an attachment is set, while
	 * cancel or any other code clears fileUri and hides the preview, so a failed capture is never
	 * attached.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				if (fileUri != null)
				{
					attachmentView.setVisibility(View.VISIBLE);
				}
			} 
			else if (resultCode == RESULT_CANCELED) 
			{
				fileUri = null;
				attachmentView.setVisibility(View.INVISIBLE);
			}
			else 
			{
				fileUri = null;
				attachmentView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Queries only the DISPLAY_NAME column through managedQuery, which ties the cursor to this
	 * activity's lifecycle. It returns null when there is no cursor, the cursor is empty, or the
	 * query throws; the exception is printed, not rethrown.
	 */
	protected String getName(Uri uri)
	{	
		String result = null;
		try
		{
			String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) 
			{
			   int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
			   result = cursor.getString(nameColumn);
			}
		}
		catch(Exception e)
		{
			System.out.println("Error getting file name: " + e.getMessage());
		}
		return result;
	}
    
    /**
	 * Check for permission to read external storage, requesting it if missing
	 * @param context 
	 * @return true if the permission is already granted
	 */
    public boolean checkPermissionREAD_EXTERNAL_STORAGE( Context context) {
		// Check for permissions
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// context must be an Activity, because both the rationale check and the request cast
			// it to one.
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED) {
				// Check Permissions Now
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// Show an explanation to the user
					showDialog("External storage", context, Manifest.permission.READ_EXTERNAL_STORAGE);
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
				// Returns false whether the rationale dialog or the request was shown; the answer
				// arrives later in onRequestPermissionsResult under request code 123.
				return false;
			} else {
				return true;
			}

		}
		// Below API level 23 (M), permissions are granted at install, so nothing is requested.
		return true;
	}

	Dialog pauseDialog;
	/**
	 * The msg argument is not used. The dialog always shows the same storage text and only closes
	 * when OK is tapped, which then asks for the permission.
	 */
	public void showDialog(String msg, Context context,
            final String permission) {
       
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(FeedbackActivity.this);
        TextView title = new TextView(FeedbackActivity.this);
    	title.setText("Alert");
    	title.setPadding(10, 10, 10, 10);
    	title.setGravity( Gravity.CENTER);
    	title.setTextColor(Color.WHITE);
    	title.setTextSize(20);
    	alertBuilder.setCustomTitle(title);
    	TextView msgTxt = new TextView(FeedbackActivity.this);
    	msgTxt.setText("Please grant storage permission for the app");
    	msgTxt.setPadding(10, 10, 10, 10);
    	msgTxt.setGravity( Gravity.CENTER);
    	msgTxt.setTextColor(Color.WHITE);
    	msgTxt.setTextSize(18);
    	alertBuilder.setView(msgTxt);
        final AlertDialog alert = alertBuilder.create();
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Uses the same request code as the direct request, so both paths end in the same
                // onRequestPermissionsResult case.
                ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        alert.setCancelable(false);
        alert.show();
    }

	/**
	 * Callback received when a permissions request has been completed.
	 */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Request codes other than 123 go to the base Activity handling.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted

				} else {

					// permission denied
				}
				break;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

}
