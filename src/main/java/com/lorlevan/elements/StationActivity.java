/*
 * Holds one station's train schedules and turns them into display rows. Schedules are grouped by
 * stripped route id and destination after dropping those whose scheduled arrival is not in the
 * future. The rows either list the next two trains per group or give one row per group carrying
 * all its trains, and both kinds are ordered by first arrival. Filtering by route returns a new
 * activity for the same station rather than changing this one.
 */
package com.lorlevan.elements;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationActivity
{
    private Station station;
    private List<TrainSchedule> schedules = new ArrayList<TrainSchedule>();

    public StationActivity(Station station)
    {
        setStation(station);
    }

    public void add(TrainSchedule schedule)
    {
        getSchedules().add(schedule);
    }

    public Station getStation()
    {
        return station;
    }

    public void setStation(Station station)
    {
        this.station = station;
    }

    /**
     * Sorts the stored list in place by scheduled arrival date on every call and returns that same
     * list, so the caller sees, and can change, the live list.
     */
    public List<TrainSchedule> getSchedules()
    {
        Collections.sort(schedules, new Comparator<TrainSchedule>()
        {
            @Override
            public int compare(TrainSchedule o1, TrainSchedule o2)
            {
                return o1.getScheduledArrivalDate().compareTo(o2.getScheduledArrivalDate());
            }
        });
        return schedules;
    }

    /**
     * Matches against getRouteId, the id with X removed, so route 6 also picks up schedules stored
     * as 6X.
     */
    public StationActivity getSchedulesByRoute(Route route)
    {
        List<TrainSchedule> list = new ArrayList<TrainSchedule>();

        for (TrainSchedule schedule : schedules)
        {
            if (schedule.getRouteId().equals(route.getKey()))
            {
                list.add(schedule);
            }
        }

        StationActivity stationActivity = new StationActivity(station);
        stationActivity.add(list);

        return stationActivity;
    }

    /**
     * Rows hold one train each: with future trains at 10:00, 10:05 and 10:10 for one route and
     * destination, only the first two give rows, since groups keep the arrival order from
     * getSchedules.
     */
    public List<StationRouteBoundSchedule> getStationRouteBoundSchedules()
    {
        int limit = 2;
        Map<String, Map<String, List<TrainSchedule>>> map = groupSchedules();

        List<StationRouteBoundSchedule> result = new ArrayList<StationRouteBoundSchedule>();

        for (String route : map.keySet())
        {
            for (String destination : map.get(route).keySet())
            {
                List<TrainSchedule> list = map.get(route).get(destination);

                for (int i = 0; i < list.size() && i < limit; i++)
                {
                    result.add(new StationRouteBoundSchedule(station, route, destination, list.get(i)));
                }
            }
        }

        sortByTime(result);

        return result;
    }

    /**
     * One row per route and destination, each holding that group's whole future list, earliest
     * first.
     */
    public List<StationRouteBoundSchedule> getStationUniqueRouteBoundSchedules()
    {
        Map<String, Map<String, List<TrainSchedule>>> map = groupSchedules();

        List<StationRouteBoundSchedule> result = new ArrayList<StationRouteBoundSchedule>();

        for (String route : map.keySet())
        {
            for (String destination : map.get(route).keySet())
            {
                result.add(new StationRouteBoundSchedule(station, route, destination, map.get(route).get(destination)));
            }
        }

        sortByTime(result);

        return result;
    }

    /**
     * Compares the first arrival millis with explicit tests rather than subtracting, since casting
     * a long difference to int could give the wrong sign.
     */
    private void sortByTime(List<StationRouteBoundSchedule> result)
    {
        Collections.sort(result, new Comparator<StationRouteBoundSchedule>()
        {
            @Override
            public int compare(StationRouteBoundSchedule o1, StationRouteBoundSchedule o2)
            {
                return o1.getArrivalTime() > o2.getArrivalTime() ? 1 : o1.getArrivalTime() < o2.getArrivalTime() ? -1 : 0;
            }
        });
    }

    /**
     * Nests route id, then destination, then the schedules in arrival order; the sorting inside
     * getSchedules happens before grouping.
     */
    private Map<String, Map<String, List<TrainSchedule>>> groupSchedules()
    {
        Map<String, Map<String, List<TrainSchedule>>> map = new HashMap<String, Map<String, List<TrainSchedule>>>();

        for (TrainSchedule schedule : filterOld(getSchedules()))
        {
            if (!map.containsKey(schedule.getRouteId()))
            {
                map.put(schedule.getRouteId(), new HashMap<String, List<TrainSchedule>>());
            }
            if (!map.get(schedule.getRouteId()).containsKey(schedule.getDestination()))
            {
                map.get(schedule.getRouteId()).put(schedule.getDestination(), new ArrayList<TrainSchedule>());
            }

            map.get(schedule.getRouteId()).get(schedule.getDestination()).add(schedule);
        }
        return map;
    }

    /**
     * Keeps only schedules whose scheduled date is strictly after the current time; delay is not
     * counted, and the current time is read again for each schedule.
     */
    private List<TrainSchedule> filterOld(List<TrainSchedule> schedules)
    {
        List<TrainSchedule> list = new ArrayList<TrainSchedule>();

        for (TrainSchedule trainSchedule : schedules)
        {
            if (trainSchedule.getScheduledArrivalDate().after(Calendar.getInstance().getTime()))
            {
                list.add(trainSchedule);
            }
        }

        return list;
    }

    /**
     * Appends without sorting; order is restored on the next getSchedules call.
     */
    public void add(List<TrainSchedule> list)
    {
        schedules.addAll(list);
    }

    /**
     * Splits this route's schedules by destination, each destination getting its own activity for
     * the same station.
     */
    public Map<String, StationActivity> getDestinationSchedulesByRoute(Route route)
    {
        Map<String, StationActivity> map = new HashMap<String, StationActivity>();

        StationActivity activity = getSchedulesByRoute(route);

        for (TrainSchedule trainSchedule : activity.getSchedules())
        {
            if (!map.containsKey(trainSchedule.getDestination()))
            {
                map.put(trainSchedule.getDestination(), new StationActivity(activity.getStation()));
            }

            map.get(trainSchedule.getDestination()).add(trainSchedule);
        }

        return map;
    }

    public void setSchedules(List<TrainSchedule> schedules)
    {
        this.schedules = schedules;
    }
}
