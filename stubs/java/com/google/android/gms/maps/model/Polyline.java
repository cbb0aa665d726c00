// Stand-in for the Google Maps Android client (Polyline): written for this project from the app's
// calls, no Google code. A line on a map; remove() takes it off.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Polyline> onMap;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline; onMap is the map's list of lines, holding this one. */
    public Polyline(PolylineOptions options, Collection<Polyline> onMap) {
        this.onMap = onMap;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        onMap.remove(this);
    }
}
