// Stand-in for the Google Cloud Messaging client's GCMRegistrar: written for this project from
// the app's calls, no Google code. It keeps the registration id in the app's SharedPreferences;
// Google's push service is not reached, so register makes the id here.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Light check that the device can run the client: a package manager is there. */
    public static void checkDevice(Context context) {
        // No Google Services Framework check, unlike the GCM client.
        if (context.getPackageManager() == null) {
            throw new UnsupportedOperationException("Device has no package manager");
        }
    }

    /** Light check that the app's manifest can be read. */
    public static void checkManifest(Context context) {
        try {
            // No permission or receiver check, unlike the GCM client.
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not read the manifest of " + context.getPackageName(), e);
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /**
     * Makes and stores a new registration id, then hands it to the app's GCMIntentService as the
     * push service's registration answer would.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id given");
        }
        String regId = UUID.randomUUID().toString().replace("-", "");
        setRegistrationId(context, regId);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
