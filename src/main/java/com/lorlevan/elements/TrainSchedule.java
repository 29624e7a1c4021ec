/*
 * Carries one train's expected arrival at one station with route, trip, destination, direction,
 * delay and alert text. The arrival is held twice, as a Date and as a separate millisecond value
 * set independently; the countdown and ordering methods here use the millisecond value plus delay,
 * while the other classes sort and filter on the Date.
 */
package com.lorlevan.elements;

import java.util.Date;

public class TrainSchedule extends ElementBase implements Comparable<TrainSchedule>
{
    private String routeId;
    private String tripId;
    private String stationId;
    private Date scheduledArrivalDate;
    private int delayInSeconds;
    private String alertMessage;
    private String destination;
    private long scheduledArrivalTime;
    private String direction;

    public String getOriginalRouteId()
    {
        return routeId;
    }

    /**
     * Ids of two or more characters lose every X, so 6X reads as 6; one-character ids and null
     * pass unchanged.
     */
    public String getRouteId()
    {
        return routeId == null || routeId.length() < 2 ? routeId : routeId.replace("X", "");
    }

    public void setRouteId(String routeId)
    {
        this.routeId = routeId;
    }

    public String getTripId()
    {
        return tripId;
    }

    public void setTripId(String tripId)
    {
        this.tripId = tripId;
    }

    public String getStationId()
    {
        return stationId;
    }

    public void setStationId(String stationId)
    {
        this.stationId = stationId;
    }

    public Date getScheduledArrivalDate()
    {
        return scheduledArrivalDate;
    }

    public void setScheduledArrivalDate(Date scheduledArrivalDate)
    {
        this.scheduledArrivalDate = scheduledArrivalDate;
    }

    public int getDelayInSeconds()
    {
        return delayInSeconds;
    }

    public void setDelayInSeconds(int delayInSeconds)
    {
        this.delayInSeconds = delayInSeconds;
    }

    public String getAlertMessage()
    {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage)
    {
        this.alertMessage = alertMessage;
    }

    public String getDestination()
    {
        return destination;
    }

    public void setDestination(String destination)
    {
        this.destination = destination;
    }

    /**
     * Adds the delay in milliseconds: a 90 s delay adds 90000.
     */
    public long getRealArrivalTime()
    {
        return scheduledArrivalTime + (getDelayInSeconds() * 1000);
    }

    public long getScheduledArrivalTime()
    {
        return scheduledArrivalTime;
    }

    public void setScheduledArrivalTime(long scheduledArrivalTime)
    {
        this.scheduledArrivalTime = scheduledArrivalTime;
    }

    public String getDirection()
    {
        return direction;
    }

    public void setDirection(String direction)
    {
        this.direction = direction;
    }

    /**
     * Integer division truncates toward zero: 150 s ahead gives 2 minutes with getSecondsFromNow
     * 30, and 150 s past gives -2 and -30.
     */
    public int getMinutesFromNow()
    {
        long currentTime = System.currentTimeMillis();
        return (int) (((getRealArrivalTime() - currentTime) / 1000) / 60);
    }

    public int getSecondsFromNow()
    {
        long currentTime = System.currentTimeMillis();
        return (int) (((getRealArrivalTime() - currentTime) / 1000) % 60);
    }

    @Override
    public int compareTo(TrainSchedule another)
    {
        // Orders by real arrival time and places this after a null argument.
        return another != null && this.getRealArrivalTime() <= another.getRealArrivalTime() ? (this.getRealArrivalTime() < another.getRealArrivalTime() ? -1 : 0) : 1;
    }
}
