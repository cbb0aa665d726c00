// Stand-in for the Google Maps Android client (Marker): written for this project from the app's
// calls, no Google code. A marker on a map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> onMap;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker; onMap is the map's list of markers, holding this one. */
    public Marker(MarkerOptions options, Collection<Marker> onMap) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker has no position");
        }
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        onMap.remove(this);
    }
}
