// Stand-in for the Google Maps Android client (UiSettings): written for this project from the
// app's calls, no Google code. The stand-in draws no map controls, so switching them is ignored.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
