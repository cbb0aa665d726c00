/*
 * Reports app usage to an analytics server over plain HTTP. The three submit...Request methods
 * each build the same clientRequest query string. They differ only in the requestFor value and in
 * how requestLevel and requestLevelId are chosen, and each sends the result as a POST whose
 * parameters travel in the URL with no body. submitRegistrationId instead sends a GET to
 * broadcastMessage with 2-second timeouts. Every call blocks the calling thread until the server
 * answers or fails, keeps no state between calls, and reports failure only as a printed stack
 * trace.
 */
package com.calmezo.wmb.util;

import android.net.Uri;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class SubmitToAnalyticsServer {

	/**
	 * Sends a route-level request with requestFor=getpatterns; the pattern argument goes out as
	 * the version parameter.
	 */
	public void submitForPatternRequest(String selectedRouteId, String lat,
			String lon, String pattern) {
		{
			// No connection or socket timeout is set on this client, unlike in
			// submitRegistrationId, so execute waits as long as the library defaults allow.
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Create a response handler
			BasicResponseHandler responseHandler = new BasicResponseHandler();

			// Ids, coordinates and versions are URL-encoded, so spaces, '&' or '=' in them keep
			// the query intact.
			String url = "http://analytics.example/busapp" + "/" + "clientRequest" + "?";

			String process = "1";
			String requestSource = "android";
			String requestFor = "getpatterns";
			String requestLevel = "route";
			String requestLevelId = selectedRouteId;

	
			String strParameters = "";

			// The fixed values are left unencoded because they are literals without reserved
			// characters; route 12, lat 49.2 and lon -123.1 give
			// process=1&requestSource=android&requestFor=getpatterns&requestLevel=route&requestLevelId=12&lat=49.2&lon=-123.1&version=...
			strParameters += "process=" + process 
			+ "&requestSource=" + requestSource
			+ "&requestFor=" + requestFor
			+ "&requestLevel=" + requestLevel
			+ "&requestLevelId=" + Uri.encode(requestLevelId)
			+ "&lat=" + Uri.encode(lat) 
			+ "&lon=" + Uri.encode(lon)
			+ "&version=" + Uri.encode(pattern);

			url += strParameters;

			HttpPost httpPost = new HttpPost(url);

			String responseBody = null;
			try {

				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException, a ClientProtocolException, for status 300 or above, so
				// server errors end in the first catch; the returned body is not read afterwards.
				responseBody = httpClient.execute(httpPost, responseHandler);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}

	/**
	 * Sends the same request as submitForPatternRequest, but at stop level with
	 * requestFor=getpredictions; the prediction argument goes out as version.
	 */
	public void submitForPredictionRequest(String stopId, String lat,
			String lon, String prediction) {
		{
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Create a response handler
			BasicResponseHandler responseHandler = new BasicResponseHandler();

			String url = "http://analytics.example/busapp" + "/" + "clientRequest" + "?";

			String process = "1";
			String requestSource = "android";
			String requestFor = "getpredictions";
			String requestLevel = "stop";
			String requestLevelId = stopId;

			
			
			String strParameters = "";

			strParameters += "process=" + process + "&requestSource="
					+ requestSource+ "&requestFor="
					+ requestFor+ "&requestLevel="
					+ requestLevel+ "&requestLevelId="
					+ Uri.encode(requestLevelId) + "&lat=" + Uri.encode(lat)
					+ "&lon=" + Uri.encode(lon) + "&version="
					+ Uri.encode(prediction);

			url += strParameters;
			HttpPost httpPost = new HttpPost(url);
			
			String responseBody = null;
			try {

				// As in submitForPatternRequest, a status of 300 or above surfaces as a
				// ClientProtocolException and is only printed.
				responseBody = httpClient.execute(httpPost, responseHandler);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}

	public void submitForAlertsRequest(String selectedRouteId, String selectedStopCode, String lat,
			String lon, String alerts) {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				// Create a response handler
				BasicResponseHandler responseHandler = new BasicResponseHandler();

				String url = "http://analytics.example/busapp" + "/" + "clientRequest" + "?";

				String process = "1";
				String requestSource = "android";
				String requestFor = "getservicebulletins";
				String requestLevel = "";
				String requestLevelId = "";
				
				// Picks the narrowest level given, route before stop. Route 12 with stop 345 gives
				// route/12, stop 345 alone gives stop/345, and neither gives system/system. Empty
				// strings are not null, so they still count as given.
				if(null==selectedRouteId && null==selectedStopCode){
					requestLevel = "system";	
					requestLevelId = "system";
				}else if(null!= selectedRouteId){
					requestLevel = "route";
					requestLevelId = selectedRouteId;
				} else if(null!= selectedStopCode){
					requestLevel = "stop";
					requestLevelId = selectedStopCode;
				}
				
				
				
				
				
				String strParameters = "";

				strParameters += "process=" + process + "&requestSource="
						+ requestSource+ "&requestFor="
						+ requestFor+ "&requestLevel="
						+ requestLevel+ "&requestLevelId="
						+ Uri.encode(requestLevelId) + "&lat=" + Uri.encode(lat)
						+ "&lon=" + Uri.encode(lon) + "&version="
						+ Uri.encode(alerts);

				url += strParameters;
				HttpPost httpPost = new HttpPost(url);
				
				String responseBody = null;
				try {

					responseBody = httpClient.execute(httpPost, responseHandler);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	

	}
	
	/**
	 * Registers regId with the broadcastMessage endpoint as a GET with process=6, unlike the POSTs
	 * to clientRequest above.
	 */
	public void submitRegistrationId(String regId){
		
		DefaultHttpClient httpClient;

		//If the timeout is not satisfied this will throw a ConnectTImeOutException.
		BasicHttpParams httpparams = new BasicHttpParams();
		// 2 * 1000 ms gives two seconds to connect and two seconds of silence while reading, after
		// which execute throws and the catch below prints it.
		int timeoutConnection = 2 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpparams, timeoutConnection);
		int timeoutSocket = 2 * 1000;
		HttpConnectionParams.setSoTimeout(httpparams, timeoutSocket);
		httpClient = new DefaultHttpClient(httpparams);

		HttpConnectionParams.setConnectionTimeout(httpparams, 2 * 1000);

				// appendQueryParameter encodes each value, so regId needs no manual Uri.encode
				// here.
				Uri.Builder builder = new Uri.Builder()
				.scheme("http")
				.authority("analytics.example")
				.path("busapp/broadcastMessage")
				.appendQueryParameter("process", "6")
				.appendQueryParameter("requestSource", "android")
				.appendQueryParameter("registrationId", regId);
				Uri uri = builder.build();
				
				
				
				// Prints the full request URI, registration id included, to standard output.
				System.out.println("uri.toString() ::::::: " + uri.toString());
				
				HttpGet httpget = new HttpGet(uri.toString());

				try {
					// The response is not checked; failures, including timeouts, are only
					// printed.
					httpClient.execute(httpget);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Releases the connection and its socket.
				httpClient.getConnectionManager().shutdown();
				
	}


}
