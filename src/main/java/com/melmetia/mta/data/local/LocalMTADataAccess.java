/*
 * Answers the data-access queries from static route, trip and station data that is loaded once, in
 * the constructor, from bundled resources. Parent-station lookups filter the stored stations and
 * then order that filtered list by distance. Destination lookups try a trip ID in several
 * shortened forms, and "Unknown" is the answer whenever no match is found or the lookup throws.
 */
package com.melmetia.mta.data.local;

import android.content.Context;
import android.util.Log;

import com.melmetia.mta.data.common.IMTADataAccess;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.utils.CommonUtils;
import com.melmetia.mta.model.MTAStaticData;
import com.lorlevan.elements.Route;
import com.lorlevan.elements.Station;
import com.lorlevan.elements.Trip;

import java.util.ArrayList;
import java.util.List;

public class LocalMTADataAccess implements IMTADataAccess {
	private static final String FALIED_TO_FIND_DESTINATION_MESSAGE = "Failed while trying to locate the final destination of Trip ID:%s";
	private MTAStaticData data = null;
	
	public LocalMTADataAccess(Context context) throws StreamReadException {
		// All static data is read here, so a read failure stops construction with a
		// StreamReadException and no half-loaded instance is left.
		data = new LocalMTADataReader(context).read();
	}
	
	@Override
	public List<Route> getAllRoutes() {
		return data.getRoutes().getList();
	}

	@Override
	public List<Station> getParentStationsByLocations(double latitude, double longitude) {
		// The parents go into a fresh list, so any in-place reordering by the sort call never
		// changes the stored station list.
		List<Station> stations=getParentStations();
		CommonUtils.sortStationsByDistance(latitude, longitude, stations);
		return stations;
	}

	@Override
	public List<Station> getChildStations(Station parentStation) {
		return data.getStations().getChildStations(parentStation);
	}

	private List<Station> getParentStations() {
		// Keeps only stations whose isParent() is true, in stored order; if there are no such
		// stations the result is an empty list.
		List<Station> result = new ArrayList<Station>();
		for (Station station: data.getStations().getList()) 
			if (station.isParent()) 
				result.add(station);
		return result;
	}
	
	@Override
	public String getDestinationByTripId(String tripId) {
		// Tries three keys in turn. For "P_Q12345_R" they are "P_Q12345_R", then "Q12345" (the
		// second underscore segment), then "Q123".
		try {
			Trip trip=data.getTrips().get(tripId);
			if (trip==null) trip=data.getTrips().get(tripId.split("_")[1]);
			if (trip==null) trip=data.getTrips().get(tripId.split("_")[1].substring(0,4));
			// A trip with a null or empty key counts as not found.
			if (trip!=null && trip.getKey()!=null && !trip.getKey().equals("")) return trip.getEndStationName();
		} catch (Exception ex) {
			// An ID with no underscore, or with a second segment shorter than four characters,
			// throws here, and the call then returns "Unknown".
			Log.e("Backend", String.format(FALIED_TO_FIND_DESTINATION_MESSAGE, tripId), ex);
		}
		return "Unknown";
	}
}
