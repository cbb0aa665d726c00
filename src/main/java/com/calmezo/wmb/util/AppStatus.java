/*
 * Checks connectivity through ConnectivityManager, using one shared instance that is created
 * lazily.
 */
package com.calmezo.wmb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class AppStatus {

	private static AppStatus instance;

	/**
	 * The context argument is not stored; isOnline uses the context passed to each call.
	 */
	public static AppStatus getInstance(Context context) {
		if (instance == null) {
			instance = new AppStatus();
		}
		return instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that case counts
		// as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

}
