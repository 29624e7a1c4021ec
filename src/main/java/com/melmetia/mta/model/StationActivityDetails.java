/*
 * Describes one station relative to a query location: its distance in meters and one RouteActivity
 * per route. hasActivity reports whether any route has a scheduled train. getSchedulesAsStrings
 * merges every route and direction into one ordered list of future arrivals, formatted with a
 * caller-supplied pattern.
 */
package com.melmetia.mta.model;

import com.lorlevan.elements.Station;
import com.lorlevan.elements.TrainSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StationActivityDetails {

    private static String SCHEDULE_TEXT = "Route %s: to %s in %s";

    private List<RouteActivity> routeActivities;
    private Station station;
    private final double distanceInMeters;

    public StationActivityDetails(Station station, double distanceInMeters) {
        this.station = station;
        this.distanceInMeters = distanceInMeters;
    }

    public List<RouteActivity> getRouteActivities() {
        return routeActivities;
    }

    public void setRouteActivities(List<RouteActivity> routeActivities) {
        this.routeActivities = routeActivities;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public boolean hasActivity() {

        if (routeActivities == null || routeActivities.size() == 0) return false;

        for (RouteActivity route : routeActivities) {
            if (route != null && route.hasActivity()) return true;
        }

        return false;
    }

    public int getDistanceInMeters() {
        // The cast truncates toward zero, so 152.9 meters gives 152.
        return (int) this.distanceInMeters;
    }

    public int getDistanceInFeet()  {
        // Converts at 3.28084 feet per meter and truncates, so 100 meters gives 328 feet.
        return (int)(this.distanceInMeters * 3.28084);
    }

    /**
     * Needs setRouteActivities to have run with a non-null list; format receives destination,
     * route id, padded minutes and padded seconds, in that order.
     */
    public List<String> getSchedulesAsStrings(String format) {

        long currentTime = System.currentTimeMillis();
        List<String> result = new ArrayList<String>();
        List<TrainSchedule> activities = new ArrayList<TrainSchedule>();

        for (RouteActivity route : routeActivities) {
            for (RouteDirectionActivity direction : route.getRouteActivities().values()) {
                List<TrainSchedule> schedules = direction.getActivities();
                activities.addAll(schedules);
            }
        }

        // Sorting the merged list orders trains across all routes and directions together, not
        // route by route.
        Collections.sort(activities);

        for (TrainSchedule trainSchedule : activities) {
            // Schedules whose real arrival time is at or before now are dropped.
            if (trainSchedule.getRealArrivalTime() > currentTime) {
                result.add(
                        String.format(format, trainSchedule.getDestination(), trainSchedule.getRouteId(), pad(trainSchedule.getMinutesFromNow()), pad(trainSchedule.getSecondsFromNow())));
            }
        }

        return result;
    }

    /**
     * Left-pads to two digits, so 5 gives "05" and 12 stays "12"; -5 is already two characters and
     * is returned unchanged.
     */
    private String pad(int n) {
        String s = "" + n;
        return (s.length() < 2 ? "0" : "") + s;
    }


}
