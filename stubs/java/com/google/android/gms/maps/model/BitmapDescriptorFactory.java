// Stand-in for the Google Maps Android client (BitmapDescriptorFactory): written for this project
// from the app's calls, no Google code.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A marker image taken from a drawable resource of the app. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
