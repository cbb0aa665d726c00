// Stand-in for the Google Maps Android client (CameraUpdate): written for this project from the
// app's calls, no Google code. Where GoogleMap.moveCamera puts the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
