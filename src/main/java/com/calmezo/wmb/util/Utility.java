/*
 * Static helpers shared across the app: string checks and capitalisation of names, a blocking HTTP
 * GET that returns the response body as text, an offline error dialog, a great-circle distance in
 * meters and a GPS setting check. None of them keep state; each call stands alone.
 */
package com.calmezo.wmb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Utility {

	/**
	 * Returns true for any non-null string of at least one character, and false otherwise.
	 */
	public static Boolean validate(String string) {

		Boolean result = false;

		if (string != null && string.length() > 0) {
			// careful this is true also for " ".
			result = true;
		}

		return result;
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, so "mAIN st" becomes "Main st";
	 * null stays null and an empty string is returned as is.
	 */
	public static String camelCaseWord(String word) {

		String camelWord = null;
		if (word != null) {
			if (word.length() > 0) {

				camelWord = word.substring(0, 1).toUpperCase()
						+ word.substring(1).toLowerCase();

			} else {
				camelWord = word;
			}
		}

		return camelWord;
	}

	/**
	 * Capitalises the letter after every whitespace, '/' or '-', then the first letter.
	 * "NORTH-EAST/ bay" is lowered, then becomes "North-East/ Bay"; the space after '/' is itself
	 * a separator, so it raises the B. A null input is replaced by a single space and comes back
	 * as " ".
	 */
	public static String camelCaseString(String string) {

		String camelString = null;
		if (string == null) {
			string = " ";
		}

		StringBuilder strBldString = new StringBuilder(string.toLowerCase());

		Pattern patt = Pattern.compile("(\\s|/|-)", Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);
		// The matcher reads the builder itself; each replace swaps one character for one, so the
		// length and the positions still to be scanned stay valid.
		Matcher match = patt.matcher(strBldString);

		while (match.find()) {
			// skip a separator at the very end of the string
			if (match.end() <= strBldString.length() - 1) {
				String substring = strBldString.substring(match.end(),
						match.end() + 1).toUpperCase();
				strBldString = strBldString.replace(match.end(),
						match.end() + 1, substring);
			}
		}
		// upper case first word without space or / or -; an empty string stays empty
		if (strBldString.length() > 0) {
			String substring = strBldString.substring(0, 1).toUpperCase();

			strBldString = strBldString.replace(0, 1, substring);
		}
		string = strBldString.toString();

		camelString = string;

		return camelString;
	}

	/**
	 * Returns the response body for any status code, error pages included, or null when the
	 * request or the read fails, so callers must handle null.
	 */
	public static String getDataFromServer(String url) {

		String data = null;

		// Prepare a request object
		HttpGet httpGet = new HttpGet(url);

		try {

			// create defaultHttpClient
			HttpClient httpclient = new DefaultHttpClient();

			// execute the get request
			HttpResponse httpresponse = httpclient.execute(httpGet);

			// receive response as entity
			HttpEntity httpentity = httpresponse.getEntity();

			data = EntityUtils.toString(httpentity);

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();

		} catch (ClientProtocolException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		return data;

	}

	 /**
	  * Shows a non-cancelable error dialog and returns false when AppStatus reports no connection.
	  * show() does not wait for the user, so the result comes back while the dialog is still open,
	  * and OK only dismisses it.
	  */
	 public static Boolean checkInternet(Activity a) {
		 
		 Boolean status = true;
		 
		 if (!AppStatus.getInstance(a).isOnline(a)) {

				AlertDialog.Builder alert = new AlertDialog.Builder(a);
				
				// Title
				TextView alertTitle = new TextView(a);

				alertTitle.setText("Error");
				alertTitle.setPadding(10, 10, 10, 10);

				alertTitle.setGravity(Gravity.CENTER);
				
				alertTitle.setTextColor(Color.WHITE);
				alertTitle.setTextSize(20);

				alert.setCustomTitle(alertTitle);

				//Message
				TextView alertMessage = new TextView(a);

				alertMessage
						.setText("This view requires internet. Please check your connection.");
				alertMessage.setPadding(10, 10, 10, 10);

				alertMessage.setGravity(Gravity.CENTER);
				alertMessage.setTextColor(Color.WHITE);
				alertMessage.setTextSize(18);

				alert.setView(alertMessage);

				AlertDialog dialog = alert.create();
		
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
		
							public void onClick(DialogInterface dialog, int which) {
								// do nothing.
							}
						});

				dialog.setCancelable(false);
				dialog.show();
				
				status= false;
				
			}
		return status;
	}
	 
	 /**
	  * Haversine formula: the radius is in miles, so dist is in miles and 1609 turns it into
	  * roughly meters. Points one degree of latitude apart on one meridian give c ≈ 0.017453, dist
	  * ≈ 69.09 miles, about 111,170 m.
	  */
	 public static float distFrom(float lat1, float lng1, float lat2, float lng2) {
		   double earthRadius = 3958.75;
		   double dLat = Math.toRadians(lat2-lat1);
		   double dLng = Math.toRadians(lng2-lng1);
		   double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		              Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
		              Math.sin(dLng/2) * Math.sin(dLng/2);
		   double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		   double dist = earthRadius * c;

		   int meterConversion = 1609;

		   return new Float(dist * meterConversion).floatValue();
		   }
	 
	 /**
	  * Reports only whether the GPS provider is switched on in settings, not whether a position
	  * fix is available.
	  */
	 public static boolean isGPSEnabled(Context mContext) {
		    LocationManager service = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		    boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    return enabled;
		}
	 
}
