/*
 * A trip element keyed by its id that records the route id it runs on and the name of its end
 * station, all set through the constructor or the setters.
 */
package com.lorlevan.elements;

public class Trip extends ElementBase
{
    private String routeId;
    private String endStationName;

    public Trip(String key, String routeId, String endStationName)
    {
        setKey(key);
        setRouteId(routeId);
        setEndStationName(endStationName);
    }

    public String getRouteId()
    {
        return routeId;
    }

    public void setRouteId(String routeId)
    {
        this.routeId = routeId;
    }

    public String getEndStationName()
    {
        return endStationName;
    }

    public void setEndStationName(String endStationName)
    {
        this.endStationName = endStationName;
    }
}
