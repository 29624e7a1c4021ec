/*
 * Indexes which stations each route serves, gathering each route's stations into a set so a
 * repeated station is stored once.
 */
package com.lorlevan.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteStations
{
    Map<Route, Set<Station>> map = new HashMap<Route, Set<Station>>();

    public void add(Route route, Station station)
    {
        if (!map.containsKey(route))
        {
            map.put(route, new HashSet<Station>());
        }

        if (!map.get(route).contains(station))
        {
            map.get(route).add(station);
        }
    }

    /**
     * Returns a copy of the route's stations in no set order; the route must have had at least one
     * station added.
     */
    public List<Station> getStationsByRoute(Route route)
    {
        return new ArrayList<Station>(map.get(route));
    }
}
