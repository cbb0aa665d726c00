// Stand-in for the Google Maps Android client (MapFragment): written for this project from the
// app's calls, no Google code. A plain fragment whose view holds the map; no tiles are fetched.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
        map.attach(view);
        return view;
    }

    /** Hands the map to the callback on the main thread, then lays the map's view out again. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posted at once, whether or not onCreateView has run; Google's fragment waits until its
        // map exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
                if (getView() != null) {
                    getView().requestLayout();
                }
            }
        });
    }
}
