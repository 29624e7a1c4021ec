/*
 * Stand-in (stubs/): a small replacement of the location utilities the app was written against,
 * which no package registry serves. Written from the app's calls, on Android's LocationManager.
 */
package com.radioactiveyak.location_best_practices.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.radioactiveyak.location_best_practices.utils.base.ILastLocationFinder;

public class PlatformSpecificImplementationFactory {

    public static ILastLocationFinder getLastLocationFinder(Context context) {
        return new LastLocationFinder(context);
    }

    private static class LastLocationFinder implements ILastLocationFinder {
        private final LocationManager locationManager;
        private LocationListener changedLocationListener;

        private final LocationListener singleUpdateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                if (changedLocationListener != null) {
                    changedLocationListener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        LastLocationFinder(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /**
         * Among the fixes newer than minTime the most accurate wins; with none that new, the newest.
         */
        @Override
        public Location getLastBestLocation(int minDistance, long minTime) {
            Location best = null;
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) continue;
                boolean recent = location.getTime() > minTime;
                boolean bestRecent = best != null && best.getTime() > minTime;
                if (best == null
                        || (recent && (!bestRecent || location.getAccuracy() < best.getAccuracy()))
                        || (!recent && !bestRecent && location.getTime() > best.getTime())) {
                    best = location;
                }
            }

            // Requests a single update whenever the fix is stale or coarse, even if no
            // changed-location listener has been set, whereas the library's finders request one
            // only when a listener is set.
            if (best == null || best.getTime() <= minTime || best.getAccuracy() > minDistance) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String provider = locationManager.getBestProvider(criteria, true);
                if (provider != null) {
                    locationManager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper());
                }
            }
            return best;
        }

        @Override
        public void setChangedLocationListener(LocationListener listener) {
            changedLocationListener = listener;
        }

        @Override
        public void cancel() {
            locationManager.removeUpdates(singleUpdateListener);
        }
    }
}
