/*
 * Keeps one process-wide wake lock, in a static field, that wakes the screen and keeps it on until
 * release is called. acquire replaces any lock that is already held.
 */
package com.calmezo.wmb;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
	public static void acquire(Context ctx) {
        // The previous lock is released first, so at most one lock is held through the static
        // field.
        if (wakeLock != null) wakeLock.release();

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
         
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | 
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "tag");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null) wakeLock.release();
        // Clearing the field lets a later release call do nothing, and lets acquire start fresh.
        wakeLock = null;
    }
}
