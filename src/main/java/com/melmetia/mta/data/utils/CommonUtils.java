/*
 * Orders stations by closeness to a point and converts a pair of coordinates into meters.
 * sortStationsByDistance sorts the caller's list in place, recomputing a planar distance in
 * degrees for both sides of every comparison, so it only ranks. gps2m measures an arc on a sphere
 * in meters.
 */
package com.melmetia.mta.data.utils;

import com.lorlevan.elements.Station;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Distance helpers shared by the services and the data access.
 */
public class CommonUtils {

	/**
	 * Sorts the given list itself, so the caller must pass a modifiable list; the point's
	 * coordinates are final so the anonymous comparator can capture them.
	 */
	public static void sortStationsByDistance(final double latitude, final double longitude, List<Station> stations) {
		Collections.sort(stations, new Comparator<Station>() {
			@Override
			public int compare(Station lhs, Station rhs) {
				double lhsDistance = calculateDistance(latitude, longitude, lhs);
				double rhsDistance = calculateDistance(latitude, longitude, rhs);
				// Ties return 0, and Collections.sort is stable, so equally distant stations keep
				// their input order.
				return lhsDistance > rhsDistance ? 1 : lhsDistance < rhsDistance ? -1 : 0;
			}
		});
	}

	private static double calculateDistance(double latitude, double longitude, Station station) {
		// Planar distance in raw degrees, used only to order stations; it is not meters.
		return Math.sqrt(Math.pow(latitude - station.getLatitude(), 2) + Math.pow(longitude - station.getLongitude(), 2));
	}

	public static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Dividing by pk turns degrees into radians.
		float pk = (float) (180/3.14169);

		// Each coordinate is turned into the angle that the trigonometric calls below take.
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;

		// t1 plus t2 factor to cos(a1)·cos(b1)·cos(a2−b2), the longitude term of the spherical law
		// of cosines, written out through the angle-difference identity; t3 is the latitude term.
		double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
		double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
		double t3 = Math.sin(a1)*Math.sin(b1);
		// Spherical law of cosines gives the central angle in radians. For identical points
		// rounding can push the sum just above 1, and acos then yields NaN.
		double tt = Math.acos(t1 + t2 + t3);

		// Radius in meters times angle gives arc length, e.g. 0.001 rad is 6366 m.
		return 6366000*tt;
	}

}
