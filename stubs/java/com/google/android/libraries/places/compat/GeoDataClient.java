// Stand-in for the Places compat client (GeoDataClient): written for this project from the app's
// calls, no Google code. Nothing in the app makes one, so no search is written behind it.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

public interface GeoDataClient {

    /** Finds places whose address starts with query, preferring those inside bounds. */
    Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query,
            LatLngBounds bounds, AutocompleteFilter filter);
}
