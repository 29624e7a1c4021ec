/*
 * A display row for one station, route and destination with one or more train schedules and an
 * optional distance in whole meters. Arrival time and direction come from the first schedule, so
 * callers building rows put the earliest first and must supply at least one schedule.
 */
package com.lorlevan.elements;

import java.util.ArrayList;
import java.util.List;

public class StationRouteBoundSchedule
{
    /**
     * Zero until setDistance is called.
     */
    private int distanceInMeters;
    private Station station;
    private String route;
    private String destination;
    private List<TrainSchedule> trainSchedules;

    public StationRouteBoundSchedule(Station station, String route, String destination, TrainSchedule trainSchedule)
    {
        this.station = station;
        this.route = route;
        this.destination = destination;
        trainSchedules = new ArrayList<TrainSchedule>();
        trainSchedules.add(trainSchedule);
    }

    /**
     * Keeps the caller's list itself rather than copying it.
     */
    public StationRouteBoundSchedule(Station station, String route, String destination, List<TrainSchedule> list)
    {
        this.station = station;
        this.route = route;
        this.destination = destination;
        trainSchedules = list;
    }

    public String getDistanceInMeter()
    {
        return distanceInMeters + " meters";
    }

    /**
     * Truncates after converting: 100 m gives 328.084, shown as 328 feet.
     */
    public String getDistanceInFeet()
    {
        return ((int)(distanceInMeters * 3.28084)) + " feet";
    }

    /**
     * Truncates too: 5000 m gives 3.10685, shown as 3 miles, and anything under about 1610 m shows
     * 0.
     */
    public String getDistanceInMile()
    {
        return ((int)(distanceInMeters * 0.00062137)) + " miles";
    }

    public String getStationName()
    {
        return station.getName();
    }

    public long getArrivalTime()
    {
        return trainSchedules.get(0).getScheduledArrivalDate().getTime();
    }

    /**
     * Reads each schedule's long scheduledArrivalTime, a field separate from the Date used by
     * getArrivalTime.
     */
    public List<Long> getArrivalTimes()
    {
        List<Long> result = new ArrayList<Long>();

        for (TrainSchedule ts : trainSchedules)
        {
            result.add(ts.getScheduledArrivalTime());
        }

        return result;
    }

    public Station getStation()
    {
        return station;
    }

    public void setStation(Station station)
    {
        this.station = station;
    }

    public String getRoute()
    {
        return route;
    }

    public void setRoute(String route)
    {
        this.route = route;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    @Override
    public String toString()
    {
        String text = "Station: %s - %s away, Route: %s Bound: %s, Time %d";
        return String.format(text, getStationName(), getDistanceInMile(), getRoute(), getDestination(), getArrivalTime());
    }

    /**
     * Drops the fraction, so 12.9 becomes 12.
     */
    public void setDistance(double distanceInMeters)
    {
        this.distanceInMeters = (int) distanceInMeters;
    }

    public String getDirection()
    {
        return trainSchedules.get(0).getDirection();
    }
}
