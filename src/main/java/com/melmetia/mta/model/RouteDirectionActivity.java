/*
 * Wraps one direction's train schedules, sorted on construction by TrainSchedule's natural order,
 * and pulls out upcoming arrival times from them.
 */
package com.melmetia.mta.model;

import com.lorlevan.elements.TrainSchedule;

import java.util.Collections;
import java.util.List;

public class RouteDirectionActivity {

    private List<TrainSchedule> activities;

    public RouteDirectionActivity(List<TrainSchedule> activities) {
        setActivities(activities);
        // Sorts the caller's list in place, so any other holder of the same list sees it
        // reordered; the list must not be null here.
        Collections.sort(activities);
    }

    public List<TrainSchedule> getActivities() {
        return activities;
    }

    public void setActivities(List<TrainSchedule> activities) {
        this.activities = activities;
    }

    public boolean hasActivities() {
        return activities != null && activities.size() > 0;
    }

    /**
     * Collects real arrival times later than now, in list order, up to nResults; unused slots stay
     * null, so nResults 3 with one future train gives [t, null, null].
     */
    public Long[] getFirstValidActivities(int nResults) {
        long currentTime = System.currentTimeMillis();
        int i = 0;
        Long[] result = new Long[nResults];

        if (activities != null) {
            for (TrainSchedule schedule : activities) {
                if (schedule.getRealArrivalTime() > currentTime) {
                    result[i] = schedule.getRealArrivalTime();
                    i++;
                    if (i >= nResults) break;
                }
            }
        }

        return result;
    }

}
