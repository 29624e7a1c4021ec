/*
 * Station collection that also indexes child stations under their parent key, updating that index
 * through the elementAdded hook whenever a new station is stored.
 */
package com.lorlevan.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Stations extends CollectionElementsBase<Station>
{
    private Map<String, Set<Station>> parentChildMapping = new HashMap<String, Set<Station>>();

    public void add(String key, String name, String parentKey, String latitude, String longitude)
    {
        // Coordinates arrive as text and are parsed here; unparsable text throws
        // NumberFormatException before anything is stored.
        Station station = new Station(key, name, parentKey, Double.parseDouble(latitude), Double.parseDouble(longitude));
        add(key, station);
    }

    public List<Station> getChildStations(Station parentStation)
    {
        return new ArrayList<Station>(parentChildMapping.get(parentStation.getKey()));
    }

    @Override
    protected void elementAdded(Station element)
    {
        // A set is created for every parent key seen, but only stations that are not parents are
        // put into it.
        if (!parentChildMapping.containsKey(element.getParentKey()))
        {
            parentChildMapping.put(element.getParentKey(), new HashSet<Station>());
        }

        if (!element.isParent())
        {
            parentChildMapping.get(element.getParentKey()).add(element);
        }
    }
}
