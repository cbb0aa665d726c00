// Stand-in for the Fabric client's entry point: written for this project from the app's calls,
// no vendor code. It keeps the kits it is given; no reporting service is reached.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /** Keeps the kits; a later call adds its kits to the same instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        singleton.kits.addAll(Arrays.asList(kits));
        Log.d("Fabric", "Kits: " + singleton.kits);
        return singleton;
    }
}
