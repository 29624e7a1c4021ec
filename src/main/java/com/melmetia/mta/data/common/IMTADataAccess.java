/*
 * Declares the data-access contract: list all routes, rank parent stations by a location, list a
 * station's children, and resolve a trip ID to its destination.
 */
package com.melmetia.mta.data.common;

import com.lorlevan.elements.Route;
import com.lorlevan.elements.Station;

import java.util.List;

public interface IMTADataAccess {
	public List<Route> getAllRoutes();
	public List<Station> getParentStationsByLocations(double latitude, double longitude);
	public List<Station> getChildStations(Station parentStation);
	public String getDestinationByTripId(String tripId);
}
