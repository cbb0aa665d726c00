/*
 * Holds the app's custom permission names as string constants for code to reference.
 */
package com.calmezo.wmb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calmezo.wmb.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.calmezo.wmb.permission.MAPS_RECEIVE";
    }
}
