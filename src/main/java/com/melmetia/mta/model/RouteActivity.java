/*
 * Groups the train schedules of one route at a station by direction, and orders itself against
 * other route activities by route id. Schedules come in through addScheduleActivities, which keys
 * them by the child station's direction, rewritten to W or E for routes listed as east-west.
 * hasActivity then reports whether any direction holds at least one schedule.
 */
package com.melmetia.mta.model;

import com.lorlevan.elements.Station;
import com.lorlevan.elements.TrainSchedule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RouteActivity implements Comparable<RouteActivity> {

    private String routeId;
    private Set<String> eastWestRoutes = new HashSet<String>();
    private Map<String, RouteDirectionActivity> routeActivities = new LinkedHashMap<String, RouteDirectionActivity>();

    public RouteActivity(String routeId) {
        this.setRouteId(routeId);
        eastWestRoutes.add("GS");
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void addScheduleActivities(Station child, List<TrainSchedule> activities) {

        String dir = child.getDirection();

        // For a route in eastWestRoutes, such as GS, N becomes W and any other direction,
        // including S, becomes E; every other route keeps the child's direction unchanged.
        if (eastWestRoutes.contains(routeId)) {
            if (dir.equals("N")) {
                dir = "W";
            } else {
                dir = "E";
            }
        }

        // A second call with the same direction replaces the earlier entry instead of merging the
        // lists, and the RouteDirectionActivity constructor sorts the given list in place.
        getRouteActivities().put(dir, new RouteDirectionActivity(activities));

    }

    public Map<String, RouteDirectionActivity> getRouteActivities() {
        return routeActivities;
    }

    /**
     * Looks up the string from direction.getDirection(); when no entry exists it returns an empty
     * RouteDirectionActivity if noNullResutls is true, otherwise null.
     */
    public RouteDirectionActivity getRouteActivityByDirection(Direction direction, boolean noNullResutls) {
        return
                !routeActivities.containsKey(direction.getDirection()) ?
                        noNullResutls ?
                                new RouteDirectionActivity(new ArrayList<TrainSchedule>()) :
                                null :
                        routeActivities.get(direction.getDirection());
    }

    public void setRouteActivities(Map<String, RouteDirectionActivity> routeActivities) {
        this.routeActivities = routeActivities;
    }

    public boolean hasActivity() {

        // A null map, which setRouteActivities(null) can leave, or an empty map means no activity.
        if (routeActivities == null || routeActivities.size() == 0) return false;

        for (String key : routeActivities.keySet()) {
            if (routeActivities.get(key).hasActivities()) return true;
        }

        return false;
    }

    @Override
    public int compareTo(RouteActivity another) {
        // Compares route ids as plain strings, so "10" sorts before "2".
        return this.routeId.compareTo(another.getRouteId());
    }
}
