/*
 * Trip collection that builds a trip from its key, route id and end station name.
 */
package com.lorlevan.elements;

public class Trips extends CollectionElementsBase<Trip>
{
    public void add(String key, String routeId, String endStationName)
    {
        add(key, new Trip(key, routeId, endStationName));
    }
}
