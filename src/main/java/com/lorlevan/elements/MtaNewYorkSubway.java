/*
 * Holds the whole model: reference collections of routes, trains, stations and trips, plus three
 * collections built from train schedules. addTrainSchedule feeds each schedule into the schedule
 * collection, the route-to-station index and the per-station activity, looking the route and
 * station up at that moment, so routes and stations must be loaded first or those links are
 * skipped without notice. softClean drops only the schedule-derived collections so a fresh batch
 * of schedules can be added against the same reference data.
 */
package com.lorlevan.elements;

public class MtaNewYorkSubway
{
    private Routes routes = new Routes();
    private Trains trains = new Trains();
    private Stations stations = new Stations();
    private Trips trips = new Trips();
    private TrainSchedules trainSchedules = new TrainSchedules();
    private RouteStations routeStations = new RouteStations();
    private StationActivities stationActivities = new StationActivities();

    public Trains getTrains()
    {
        return trains;
    }

    public void setTrains(Trains trains)
    {
        this.trains = trains;
    }

    public Stations getStations()
    {
        return stations;
    }

    public void setStations(Stations stations)
    {
        this.stations = stations;
    }

    public Routes getRoutes()
    {
        return routes;
    }

    public void setRoutes(Routes routes)
    {
        this.routes = routes;
    }

    public Trips getTrips()
    {
        return trips;
    }

    public void setTrips(Trips trips)
    {
        this.trips = trips;
    }

    public TrainSchedules getTrainSchedules()
    {
        return trainSchedules;
    }

    public void setTrainSchedules(TrainSchedules trainSchedules)
    {
        this.trainSchedules = trainSchedules;
    }

    public RouteStations getRouteStations()
    {
        return routeStations;
    }

    public void setRouteStations(RouteStations routeStations)
    {
        this.routeStations = routeStations;
    }

    public StationActivities getStationActivities()
    {
        return stationActivities;
    }

    public void setStationActivities(StationActivities stationActivities)
    {
        this.stationActivities = stationActivities;
    }

    public void addTrainSchedule(TrainSchedule trainSchedule)
    {
        // A schedule whose key is already stored is not replaced here, yet the steps below still
        // run for it.
        trainSchedules.add(trainSchedule.getKey(), trainSchedule);

        // getRouteId strips X from ids of two or more characters, so a schedule stored as 6X is
        // looked up as route 6.
        Route route = routes.get(trainSchedule.getRouteId());
        Station station = stations.get(trainSchedule.getStationId());

        if (route != null && station != null)
        {
            getRouteStations().add(route, station);
        }

        if (station != null)
        {
            stationActivities.add(station, trainSchedule);
        }
    }

    /**
     * Fresh objects replace the old ones, so references obtained earlier through the getters keep
     * their old contents.
     */
    public void softClean()
    {
        trainSchedules = new TrainSchedules();
        routeStations = new RouteStations();
        stationActivities = new StationActivities();
    }
}
