package com.calmezo.wmb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.calmezo.wmb.R;
import com.calmezo.wmb.util.Constants;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shows Google Places autocomplete predictions and keeps only those whose full text contains ",
 * MI,".
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {
    private static final String TAG = PlacesAutoCompleteAdapter.class.getSimpleName();
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * REGION_BOUNDS is not used in this class; queries use mBounds, which comes from the
     * constructor or setBounds.
     */
    private static final LatLngBounds REGION_BOUNDS = new LatLngBounds(
        new LatLng(Constants.SOUTH_WEST_LAT, Constants.SOUTH_WEST_LON),
        new LatLng(Constants.NORTH_EAST_LAT, Constants.NORTH_EAST_LON)
    );
    /**
     * Current results returned by this adapter.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    /**
     * Handles autocomplete requests.
     */
    private GeoDataClient mGeoDataClient;

    /**
     * The bounds used for Places Geo Data autocomplete API requests.
     */
    private LatLngBounds mBounds;

    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    private AutocompleteFilter mPlaceFilter;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Initializes with a resource for text rows and autocomplete query bounds.
     *
     * @see ArrayAdapter#ArrayAdapter(Context, int)
     */
    public PlacesAutoCompleteAdapter(Context context, GeoDataClient geoDataClient,
                                     LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, R.layout.autocomplete_list_item, R.id.text1);
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;

    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        // mResultList is null until the first non-empty result is published.
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        TextView textView1 = (TextView) row.findViewById(R.id.text1);
        textView1.setText(item.getFullText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on every call, unlike the cached filters of the other adapters.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                ArrayList<AutocompletePrediction> resultList = new ArrayList<>();
                // A null constraint gives an empty list without a query; any non-null constraint,
                // even an empty one, is sent to the API.
                if (constraint != null) {

                    // Query the autocomplete API for the (constraint) search string.
                    resultList = getAutocomplete(constraint);


                }

                results.values = resultList;

                // getAutocomplete returns null on failure, so the count falls back to 0.
                if (resultList != null) {
                    results.count = resultList.size();
                } else {
                    results.count = 0;
                }
                
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                	mResultList = new ArrayList<>();
                    ArrayList<AutocompletePrediction> suggestedList = (ArrayList<AutocompletePrediction>)results.values;
                    for(int i = 0; i < suggestedList.size(); i++) {
                    	AutocompletePrediction item = suggestedList.get(i);

            			String address = item.getFullText(null).toString();
                    	
                      	// Keep only addresses in Michigan

                    	
                    	if (address.contains(", MI,")) {
	                    	mResultList.add(item);
	                    }
                    }
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // The full text without styling is what goes into the text box when a
                    // suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as frozen AutocompletePrediction objects, ready to be cached.
     * Returns null if the query did not complete successfully.
     * This method MUST be called off the main UI thread, as it will block until data is returned
     * from the API, which may include a network request.
     *
     * @param constraint Autocomplete query string
     * @return Results from the autocomplete API or null if the query was not successful.
     * @see AutocompletePrediction#freeze()
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and retrieve a Task that will
        // contain the results when the query completes.
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds,
                        mPlaceFilter);

        // This method should have been called off the main UI thread. Block and wait for at most 60s
        // for a result from the API.
    	
		try {
				// On timeout or interruption the exception is only printed, and getResult below
				// then runs on a task that may not be finished.
				Tasks.await(results, 60, TimeUnit.SECONDS);

		} catch (ExecutionException | InterruptedException | TimeoutException e) {
						e.printStackTrace();
		}

        // Confirm that the query completed successfully, otherwise return null
        try {
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();


            Log.i(TAG, "Query compl. Received " + autocompletePredictions.getCount()
                    + " predictions.");


            // Freeze the results immutable representation that can be stored safely.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException e) {
        	// This runs on the filter's background thread, where showing a Toast can fail because
        	// that thread has no Looper.
        	Toast.makeText(getContext(), "An error occurred, Try again", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error getting autocomplete prediction API call", e);
            return null;
        } 
    }
}
