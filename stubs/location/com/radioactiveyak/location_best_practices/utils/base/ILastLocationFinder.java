/*
 * Stand-in (stubs/): a small replacement of the location utilities the app was written against,
 * which no package registry serves. Written from the app's calls, on Android's LocationManager.
 */
package com.radioactiveyak.location_best_practices.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * Finds the best last known location, and asks for one fresh fix when that one is not good enough.
 */
public interface ILastLocationFinder {

    /**
     * The best of the providers' last known fixes, or null when there is none. When that fix is
     * older than minTime (a timestamp) or less accurate than minDistance meters, one single update
     * is requested and handed to the listener set.
     */
    Location getLastBestLocation(int minDistance, long minTime);

    void setChangedLocationListener(LocationListener listener);

    /**
     * Withdraws a pending single update.
     */
    void cancel();
}
