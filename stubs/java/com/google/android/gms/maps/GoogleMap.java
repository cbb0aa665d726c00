// Stand-in for the Google Maps Android client (GoogleMap): written for this project from the
// app's calls, no Google code. No tiles are drawn: the map keeps its markers, lines, camera and
// listeners, and its view turns a tap on a marker or a long press into the listeners' calls.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    /** How near, in pixels, a tap must be to a marker to hit it. */
    private static final int TOUCH_SLOP = 48;

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private FrameLayout view;
    private View infoWindow;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    /** Binds the map to the view MapFragment shows it in. */
    void attach(FrameLayout view) {
        this.view = view;
        final GestureDetector detector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        onTap(new Point((int) e.getX(), (int) e.getY()));
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (onMapLongClickListener != null) {
                            onMapLongClickListener.onMapLongClick(
                                    getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
                        }
                    }
                });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfoWindow();
    }

    /** The markers and lines now on the map. */
    public List<Marker> getMarkers() {
        // getMarkers and getPolylines exist only in this stub; Google's GoogleMap has no method
        // that lists what was added.
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        return new Projection(camera, width, height);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Ignored: no location dot is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Ignored: markers here cannot be dragged. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    /**
     * A tap on a marker goes to the marker click listener; unless it consumes the tap, the camera
     * centres on the marker and the info window adapter's view opens over it. A tap elsewhere
     * closes the info window.
     */
    private void onTap(Point point) {
        Projection projection = getProjection();
        Marker hit = null;
        double best = TOUCH_SLOP;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - point.x, p.y - point.y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        hideInfoWindow();
        if (hit == null || (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(hit))) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), camera.zoom));
        showInfoWindow(hit);
    }

    private void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // With no adapter, or when both adapter methods return null, no window opens here;
        // Google's map then shows its default window with the marker's title and snippet.
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        Point p = getProjection().toScreenLocation(marker.getPosition());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, p.x - view.getWidth() / 4);
        params.topMargin = Math.max(0, p.y - TOUCH_SLOP * 2);
        // The window is added as a live view, so views inside it take their own clicks; Google's
        // map draws the window as an image and reports only a click on the whole window.
        view.addView(window, params);
        infoWindow = window;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && view != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
