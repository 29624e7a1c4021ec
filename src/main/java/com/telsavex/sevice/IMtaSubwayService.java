/*
 * Declares the queries the app runs over the loaded subway data: listing routes and stations,
 * resolving a route by id, and gathering schedules per station, per route and destination, or
 * nearest to a coordinate. softReset refreshes the live schedules between queries.
 */
package com.telsavex.sevice;

import com.lorlevan.elements.Route;
import com.lorlevan.elements.Station;
import com.lorlevan.elements.StationActivity;
import com.lorlevan.elements.StationRouteBoundSchedule;

import java.util.List;
import java.util.Map;

public interface IMtaSubwayService {

	void softReset();

	List<Route> getAllRoutes();
	List<Station> getAllStations();
	List<Station> getAllParentStations();
	List<Station> getStationsByRoute(Route route);
	List<Station> getParentStationsByRoute(Route route);

    List<StationActivity> getStationActivitiesByLocation(double latitude, double longitude);
    List<StationRouteBoundSchedule> getStationRouteBoundSchedules(double latitude, double longitude);
    /**
     * In MtaSubwayService, numOfStations counts only stations that contribute at least one
     * schedule.
     */
    List<StationRouteBoundSchedule> getStationRouteBoundSchedules(double latitude, double longitude, int numOfStations);
    List<StationRouteBoundSchedule> getStationRouteBoundSchedulesGrouped(double latitude, double longitude, int numOfStations);
    Route getRouteById(String routeId);
    StationActivity getStationActivities(Station parentStation);
    StationActivity getStationActivitiesByRoute(Station parentStation, Route route);
    Map<String, StationActivity> getStationActivitiesByRouteWithDestinations(Station parentStation, Route route);

}
