/*
 * Groups train schedules by station, creating a station's activity on its first schedule and
 * appending every later one to it.
 */
package com.lorlevan.elements;

import java.util.HashMap;
import java.util.Map;

public class StationActivities
{
    Map<Station, StationActivity> map = new HashMap<Station, StationActivity>();

    public void add(Station station, TrainSchedule schedule)
    {
        if (!map.containsKey(station))
        {
            map.put(station, new StationActivity(station));
        }

        map.get(station).add(schedule);
    }

    /**
     * Null for a station that never received a schedule.
     */
    public StationActivity get(Station station)
    {
        return map.get(station);
    }
}
