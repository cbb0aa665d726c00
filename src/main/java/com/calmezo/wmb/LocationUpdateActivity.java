package com.calmezo.wmb;

import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.calmezo.wmb.events.LocationChangedEvent;
import com.calmezo.wmb.interfaces.Callback;
import com.calmezo.wmb.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

/**
 * Base screen that gets the fine location permission before location work starts, and shares
 * each new position through GlobalState and the EventBus.
 */
public class LocationUpdateActivity extends AppCompatActivity {
	private static final int LOCATION_PERMISSION_REQUEST = 1;

	/**
	 * The user is asked once per screen instance, so a refusal is not followed by a new request
	 * on every resume.
	 */
	private boolean permissionRequested = false;
	private Callback locationCallback;

	/**
	 * Runs callback.call() now if the permission is granted, otherwise once the user grants it.
	 */
	public void enableLocation(Callback callback) {
		String permission = android.Manifest.permission.ACCESS_FINE_LOCATION;
		// When the permission is already granted, the callback runs at once and is not stored.
		if (PermissionUtils.hasPermission(this, permission)) {
			callback.call();
		} else if (!permissionRequested) {
			permissionRequested = true;
			locationCallback = callback;
			ActivityCompat.requestPermissions(this, new String[] { permission }, LOCATION_PERMISSION_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request was interrupted. That case and a refusal both run
		// nothing.
		if (requestCode == LOCATION_PERMISSION_REQUEST && locationCallback != null
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locationCallback.call();
		}
	}

	public void onLocationChanged(Location location) {
		// The position is stored before the event is posted, so subscribers that read
		// GlobalState.currentLocation see the new value.
		GlobalState.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
		EventBus.getDefault().post(new LocationChangedEvent(location));
	}

}
