/*
 * Stand-in (stubs/): a small replacement of the location utilities the app was written against,
 * which no package registry serves. Written from the app's calls.
 */
package com.radioactiveyak.location_best_practices.utils.constants;

import android.os.Build;

public class LocationConstants {
    /** A last known fix less accurate than this many meters asks for a fresh one. */
    public static final int MAX_DISTANCE = 100;
    /** A last known fix older than this many milliseconds asks for a fresh one. */
    public static final long MAX_TIME = 15 * 60 * 1000;
    /** A new fix closer than this many meters to the last one is not worth a new query. */
    public static final int LOCATION_CHECK_MIN_DISTANCE = 100;
    public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
