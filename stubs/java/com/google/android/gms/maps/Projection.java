// Stand-in for the Google Maps Android client (Projection): written for this project from the
// app's calls, no Google code. A plain linear mapping: the camera target sits at the centre of
// the map view, and each degree spans 256 * 2^zoom / 360 pixels on both axes.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        double x = width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree;
        // Latitude scales exactly like longitude here, while Google's Mercator projection
        // stretches it away from the equator.
        double y = height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree;
        double latitude = camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
