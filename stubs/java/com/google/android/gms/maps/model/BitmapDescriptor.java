// Stand-in for the Google Maps Android client (BitmapDescriptor): written for this project from
// the app's calls, no Google code. It names the image a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Google's BitmapDescriptor offers no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
