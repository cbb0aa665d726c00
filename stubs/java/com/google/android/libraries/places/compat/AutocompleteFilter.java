// Stand-in for the Places compat client (AutocompleteFilter): written for this project from the
// app's calls, no Google code. The app only passes a filter through to GeoDataClient.
package com.google.android.libraries.places.compat;

public final class AutocompleteFilter {
}
