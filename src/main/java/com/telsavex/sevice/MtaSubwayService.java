/*
 * Serves subway queries over an MtaNewYorkSubway that the constructor loads once through
 * MtaDataReader. Route listing applies an optional filter of line ids. Station queries resolve a
 * parent station to its child stations and merge each child's StationActivity. Location queries
 * sort parent stations by distance, merge adjacent same-named ones, and collect schedules until
 * enough stations with schedules have been seen. softReset reloads feed data into the same object,
 * so queries after it see the new schedules.
 */
package com.telsavex.sevice;

import android.content.Context;
import android.util.Log;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.local.LocalMTADataAccess;
import com.melmetia.mta.data.utils.CommonUtils;
import com.telsavex.data.MtaDataReader;
import com.lorlevan.elements.Line;
import com.lorlevan.elements.MtaNewYorkSubway;
import com.lorlevan.elements.Route;
import com.lorlevan.elements.Station;
import com.lorlevan.elements.StationActivity;
import com.lorlevan.elements.StationRouteBoundSchedule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MtaSubwayService implements IMtaSubwayService {

	private MtaNewYorkSubway subwayData = null;
	private MtaDataReader mtaDataReader;
	private String feedPath;
	/**
	 * Route keys allowed by getAllRoutes; an empty set means no filter.
	 */
	private Set<String> activeRoutes = new HashSet<>();

	/**
	 * Creates subway service with properties
	 * @throws MtaConnectionFailedException
	 */
	public MtaSubwayService(Properties properties) throws IOException, MtaConnectionFailedException {
		// No lines means every route passes the filter, and the context handed on is null.
		this(new Line[]{}, properties, null);
	}

	/**
	 * Creates subway service with lines list and properties
	 * @param lines filter for lines
	 * @param properties properties list
	 * @throws MtaConnectionFailedException
	 */
	public MtaSubwayService(Line[] lines, Properties properties, Context context) throws IOException, MtaConnectionFailedException {
		for(Line line : lines) {
			activeRoutes.add(line.getId());
		}
		mtaDataReader = new MtaDataReader();
		// Loading is synchronous: the static tables are parsed and the feed fetched, with up to
		// six attempts before MtaConnectionFailedException leaves the constructor.
		subwayData = mtaDataReader.read(properties);
		feedPath = properties.get("feed").toString();
		try {
			// The LocalMTADataAccess object is not kept; a StreamReadException from it is printed
			// and construction still completes.
			new LocalMTADataAccess(context);
		} catch(StreamReadException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the schedules and reads the feed again; a failed read is logged and leaves no
	 * schedules.
	 */
	public void softReset() {
		subwayData.softClean();
		try {
			mtaDataReader.loadRemoteData(subwayData, feedPath);
		} catch(MtaConnectionFailedException e) {
			Log.e("MTAReadEntity", "Couldn't reload MTA remote data", e);
		}
	}

	public List<Route> getAllRoutes() {
		List<Route> result = new ArrayList<>();
		// Only this listing applies activeRoutes; getRouteById and the station queries use the
		// whole data set.
		for(Route route : subwayData.getRoutes().getList()) {
			// process if there is no filter defined or there is a match
			if(activeRoutes.size() == 0 || activeRoutes.contains(route.getKey())) {
				result.add(route);
			}
		}
		return result;
	}

	public Route getRouteById(final String routeId) {
		return subwayData.getRoutes().get(routeId);
	}

	public List<Station> getAllStations() {
		return subwayData.getStations().getList();
	}

	public List<Station> getAllParentStations() {
		return filterParentStations(getAllStations());
	}

	public List<Station> getStationsByRoute(Route route) {
		return subwayData.getRouteStations().getStationsByRoute(route);
	}

	public List<Station> getParentStationsByRoute(Route route) {
		List<Station> stationsByRoute = getStationsByRoute(route);
		// A set merges children that share a parent, so the returned list does not follow the
		// order of the route's stations.
		Set<Station> stationsByRouteParent = new HashSet<>();
		for(Station station : stationsByRoute) {
			stationsByRouteParent.add(subwayData.getStations().get(station.getParentKey()));
		}
		return new ArrayList<>(stationsByRouteParent);
	}

	public StationActivity getStationActivities(Station station) {
		List<Station> childStations = subwayData.getStations().getChildStations(station);
		// StationActivity
		StationActivity stationActivity = new StationActivity(station);
		// Schedules of every child station that has an activity are merged into a fresh activity
		// for the given station. Children without one are skipped, so a station with no active
		// children yields an empty activity.
		for(Station childStation : childStations) {
			if(subwayData.getStationActivities().get(childStation) != null) {
				stationActivity.add(subwayData.getStationActivities().get(childStation).getSchedules());
			}
		}
		return stationActivity;
	}

    public StationActivity getStationActivitiesByRoute(Station station, Route route) {
        StationActivity stationActivity = new StationActivity(station);
        List<Station> childStations = subwayData.getStations().getChildStations(station);
        for(Station childStation : childStations) {
            StationActivity stationActivityRoute = null;
            if(subwayData.getStationActivities().get(childStation) != null) {
                stationActivityRoute = subwayData.getStationActivities().get(childStation);
            }
            if(stationActivityRoute == null) {
                continue;
            }
            // Only the child's schedules for the given route are appended to the new activity's
            // list.
            stationActivity.getSchedules().addAll(stationActivityRoute.getSchedulesByRoute(route).getSchedules());
        }
        return stationActivity;
    }

    public Map<String/*destination*/, StationActivity> getStationActivitiesByRouteWithDestinations(Station station, Route route) {
        return getStationActivitiesByRoute(station, route).getDestinationSchedulesByRoute(route);
    }

    public List<StationRouteBoundSchedule> getStationRouteBoundSchedules(double latitude, double longitude) {
		// Defaults to 20 stations that have schedules.
		return getStationRouteBoundSchedules(latitude, longitude, 20);
	}

	public List<StationRouteBoundSchedule> getStationRouteBoundSchedules(double latitude, double longitude, int numOfStations) {
		List<StationActivity> stationActivities = getStationActivitiesByLocation(latitude, longitude);
		List<StationRouteBoundSchedule> stationRouteBoundSchedules = new ArrayList<StationRouteBoundSchedule>();
		int hitCount = 0;
		// The scan stops once numOfStations activities with schedules have been taken, and empty
		// ones are passed over without counting. With 2 and activities holding 3, 0 and 1
		// schedules, all three are scanned and four schedules are returned.
		for(int i = 0; i < stationActivities.size() && hitCount < numOfStations; i++) {
			StationActivity stationActivity = stationActivities.get(i);
			List<StationRouteBoundSchedule> diffStationRouteBoundSchedules = stationActivity.getStationRouteBoundSchedules();

			stationRouteBoundSchedules.addAll(diffStationRouteBoundSchedules);

			// count stations with schedules to see how many stations shall be processed
			if(diffStationRouteBoundSchedules.size() > 0) {
				hitCount++;
			}
		}
		// add distance to propagate further
		for(StationRouteBoundSchedule stationRouteBoundSchedule : stationRouteBoundSchedules) {
			// The distance is from the query point to each schedule's own station, as computed by
			// CommonUtils.gps2m.
			stationRouteBoundSchedule.setDistance(CommonUtils.gps2m(latitude, longitude, stationRouteBoundSchedule.getStation().getLatitude(), stationRouteBoundSchedule.getStation().getLongitude()));
		}
		return stationRouteBoundSchedules;
	}

	@Override
	public List<StationRouteBoundSchedule> getStationRouteBoundSchedulesGrouped(double latitude, double longitude, int numOfStations) {
        List<StationActivity> stationActivities = getStationActivitiesByLocation(latitude, longitude);
        List<StationRouteBoundSchedule> stationRouteBoundSchedules = new ArrayList<StationRouteBoundSchedule>();
        int hitCount = 0;
        for(int i = 0; i < stationActivities.size() && hitCount < numOfStations; i++) {
            StationActivity stationActivity = stationActivities.get(i);
            // Differs from the ungrouped method only in taking getStationUniqueRouteBoundSchedules
            // from each station.
            List<StationRouteBoundSchedule> diffStationRouteBoundSchedules = stationActivity.getStationUniqueRouteBoundSchedules();

            stationRouteBoundSchedules.addAll(diffStationRouteBoundSchedules);

            // count stations with schedules to see how many stations shall be processed
            if(diffStationRouteBoundSchedules.size() > 0) {
                hitCount++;
            }
        }
        // add distance to propagate further
        for(StationRouteBoundSchedule stationRouteBoundSchedule : stationRouteBoundSchedules) {
            stationRouteBoundSchedule.setDistance(CommonUtils.gps2m(latitude, longitude, stationRouteBoundSchedule.getStation().getLatitude(), stationRouteBoundSchedule.getStation().getLongitude()));
        }
        return stationRouteBoundSchedules;
	}

	public List<StationActivity> getStationActivitiesByLocation(double latitude, double longitude) {
		List<Station> stations = getAllParentStations();
		// The sort works in place on the fresh list from filterParentStations, leaving the stored
		// stations unsorted. The grouping step below relies on this distance order.
		CommonUtils.sortStationsByDistance(latitude, longitude, stations);
		List<StationActivity> stationActivities = new ArrayList<StationActivity>();
		for(Station station : stations) {
			StationActivity stationActivity = getStationActivities(station);
			stationActivities.add(stationActivity);
		}
		// return grouped station activities by name because there are duplicates
		return groupStationActivitiesByStationName(stationActivities);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// private methods
	// --------------------------------------------------------------------------------------------------------------------------------------------------

	private List<Station> filterParentStations(List<Station> stations) {
		List<Station> filteredStations = new ArrayList<Station>();
		for(Station station : stations) {
			if(!station.isParent())
				continue;
			filteredStations.add(station);
		}
		return filteredStations;
	}

	/**
	 * In order to give unique list of stations where there are similar stations
	 */
	private List<StationActivity> groupStationActivitiesByStationName(List<StationActivity> stationActivities) {
		// Null or single-element input is returned as is.
		if(stationActivities == null || stationActivities.size() < 2) {
			return stationActivities;
		}
		// Only runs of equal names are merged, and later schedules go into the first activity of
		// each run, which is mutated. For names A, A, B, A the result is A holding both A schedule
		// sets, then B, then the last A alone.
		List<StationActivity> groupedStations = new ArrayList<>();
		// get the first element
		StationActivity currentStationActivity = stationActivities.get(0);
		// iterate through the entire list
		for(int i = 1; i < stationActivities.size(); i++) {
			// if station names are equal add it to existing element
			if(currentStationActivity.getStation().getName().equals(stationActivities.get(i).getStation().getName())) {
				currentStationActivity.add(stationActivities.get(i).getSchedules());
			} else {
				// if station names are not equal, add current station to grouped list and
				// renew current station activity
				groupedStations.add(currentStationActivity);
				currentStationActivity = stationActivities.get(i);
			}
		}
		// don't forget to add last element
		groupedStations.add(currentStationActivity);
		return groupedStations;
	}

}
