/*
 * Starts an activity for a result, passing a listener to receive that result.
 */
package com.calmezo.wmb.interfaces;

import android.content.Intent;
import android.preference.PreferenceManager;

public interface ResultActivity {

	void startActivityForResult(Intent intent, int requestCode, PreferenceManager.OnActivityResultListener onActivityResultListener);

}
