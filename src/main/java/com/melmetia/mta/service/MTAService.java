/*
 * Builds the station activity list for a location by joining local station and trip data with live
 * schedules from a remote reader. It walks nearby parent stations in the order the data access
 * returns them. For each one it collects the schedules of every child station, groups them by
 * route, fills in destinations, and wraps them in RouteActivity objects sorted by route id.
 * Stations without any scheduled train are skipped, and the loop stops once nResult stations have
 * been kept.
 */
package com.melmetia.mta.service;

import android.content.Context;

import com.melmetia.mta.data.common.IMTADataAccess;
import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.local.LocalMTADataAccess;
import com.melmetia.mta.data.remote.MTARemoteScheduleReader;
import com.melmetia.mta.data.utils.CommonUtils;
import com.melmetia.mta.model.RouteActivity;
import com.melmetia.mta.model.StationActivityDetails;
import com.lorlevan.elements.Station;
import com.lorlevan.elements.TrainSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MTAService implements IMTAService {

    IMTADataAccess dataAccess = null;
    MTARemoteScheduleReader scheduleReader = null;

    /**
     * Both collaborators are created here, and the constructor passes their checked exceptions on
     * to the caller.
     */
    public MTAService(Context context, String[] paths) throws StreamReadException, MtaConnectionFailedException {
        this.dataAccess = new LocalMTADataAccess(context);
        this.scheduleReader = new MTARemoteScheduleReader(paths);
    }

    @Override
    public List<StationActivityDetails> getStationsActivitiesByLocation(double latitude, double longitude, int nResult) throws MtaConnectionFailedException {

        List<StationActivityDetails> result = new ArrayList<StationActivityDetails>();
        List<Station> stations = dataAccess.getParentStationsByLocations(latitude, longitude);
        // Remote schedules are read once per call and shared by all stations; the map is looked up
        // by a child station's key.
        Map<String, List<TrainSchedule>> schedules = scheduleReader.read();

        // iNext walks the candidate stations while iValid counts only the stations kept; with
        // nResult 2, if the first station has no trains, the second and third are checked next.
        for (int iNext = 0, iValid = 0; iValid < nResult && iNext < stations.size(); iNext++) {

            Station parentStation = stations.get(iNext);
            // The distance is computed by CommonUtils.gps2m from the query point to the parent
            // station.
            StationActivityDetails stationActivityDetails =
                    new StationActivityDetails(
                            parentStation,
                            CommonUtils.gps2m(latitude, longitude, parentStation.getLatitude(), parentStation.getLongitude()));

            List<Station> childStations = dataAccess.getChildStations(parentStation);

            // Keyed by route id so that children serving the same route share one RouteActivity,
            // each child adding its own direction to it.
            Map<String, RouteActivity> routes = new LinkedHashMap<String, RouteActivity>();

            // Reads all the routes
            for (Station child : childStations) {
                Map<String, List<TrainSchedule>> activitiesMap = groupByRoute(schedules, child);
                for (String routeId : activitiesMap.keySet()) {
                    if (!routes.containsKey(routeId)) {
                        routes.put(routeId, new RouteActivity(routeId));
                    }
                    // Loads the details for each schedule. Currently it's only the destination!
                    List<TrainSchedule> trainSchedules = activitiesMap.get(routeId);
                    // Sets the destination on the shared TrainSchedule objects themselves, making
                    // one data access lookup by trip id per schedule.
                    loadDestination(trainSchedules);
                    routes.get(routeId).addScheduleActivities(child, trainSchedules);
                }
            }

            // Orders routes with RouteActivity.compareTo, which compares route ids, not arrival
            // times.
            List<RouteActivity> list = sortRoutesActivitiesByArrivalTime(routes);
            stationActivityDetails.setRouteActivities(list);

            // Only stations with at least one schedule in some direction count toward nResult.
            if (stationActivityDetails.hasActivity()) {
                result.add(stationActivityDetails);
                iValid++;
            }
        }

        return result;

    }

    private List<RouteActivity> sortRoutesActivitiesByArrivalTime(Map<String, RouteActivity> routes) {
        ArrayList<RouteActivity> list = new ArrayList<RouteActivity>(routes.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Splits one child station's schedules into per-route lists, keeping the order in which routes
     * first appear; a null child, or a key with no schedules, gives an empty map.
     */
    private Map<String, List<TrainSchedule>> groupByRoute(Map<String, List<TrainSchedule>> schedules, Station child) {

        Map<String, List<TrainSchedule>> routes = new LinkedHashMap<String, List<TrainSchedule>>();

        if (child != null) {

            List<TrainSchedule> list = schedules.get(child.getKey());

            if (list != null) {
                for (TrainSchedule schedule : list) {

                    if (!routes.containsKey(schedule.getRouteId())) {
                        routes.put(schedule.getRouteId(), new ArrayList<TrainSchedule>());
                    }
                    routes.get(schedule.getRouteId()).add(schedule);
                }
            }

        }

        return routes;
    }

    private void loadDestination(List<TrainSchedule> activities) {
        for (TrainSchedule trainSchedule : activities) {
            trainSchedule.setDestination(dataAccess.getDestinationByTripId(trainSchedule.getTripId()));
        }
    }
}
