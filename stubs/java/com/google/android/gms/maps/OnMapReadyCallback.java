// Stand-in for the Google Maps Android client (OnMapReadyCallback): written for this project from
// the app's calls, no Google code.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
