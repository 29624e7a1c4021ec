/*
 * Builds one list row per StationActivityDetails, showing the station name and its distance in
 * feet, followed by a nested train row for every route that has activity. Each train row gets the
 * route's picture and two direction blocks. A route that reports west or east gets west and east
 * blocks; any other route gets north and south. Each block shows the next two arrivals as whole
 * minutes from now.
 */
package com.melmetia.mta.subwaytimeforandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetia.mta.model.Direction;
import com.melmetia.mta.model.RouteActivity;
import com.melmetia.mta.model.StationActivityDetails;

import java.util.List;

/**
 * One row per station: its name and distance, then a train row per route with activity, showing
 * the route's sign and the next two arrivals each way.
 */
public class TrainScheduleResultsAdapter extends ArrayAdapter<StationActivityDetails> {

    public TrainScheduleResultsAdapter(Context context, List<StationActivityDetails> stations) {
        super(context, R.layout.schedule_list_item_station, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A recycled row is reused as is, so everything on it, including the nested train rows,
        // must be reset below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.schedule_list_item_station, parent, false);
        StationActivityDetails details = getItem(position);

        ((TextView) row.findViewById(R.id.station_name)).setText(details.getStation().getName());
        ((TextView) row.findViewById(R.id.station_distance)).setText(
                getContext().getString(R.string.station_distance, details.getDistanceInFeet()));

        LinearLayout routes = (LinearLayout) row.findViewById(R.id.station_routes);
        // Without clearing, a recycled row would keep the previous station's train rows and add
        // this station's after them.
        routes.removeAllViews();
        for (RouteActivity route : details.getRouteActivities()) {
            // Routes without activity get no train row at all, so a station can show its name with
            // no trains beneath it.
            if (!route.hasActivity()) continue;

            View trainRow = inflater.inflate(R.layout.schedule_list_item_train, routes, false);
            // The picture map may lack a route, giving null; 0 is then passed instead of unboxing
            // null, which would throw.
            Integer sign = StfaApplication.getRoutePictures().get(route.getRouteId());
            ((ImageView) trainRow.findViewById(R.id.line_number)).setImageResource(sign != null ? sign : 0);

            // An east-west route (the shuttle) reports W and E instead of N and S.
            boolean eastWest = route.getRouteActivityByDirection(Direction.WEST, false) != null
                    || route.getRouteActivityByDirection(Direction.EAST, false) != null;
            // For the shuttle the test feed has only west and east entries, so the false lookups
            // above find one and the row shows west on the left, east on the right.
            showDirection(trainRow.findViewById(R.id.left_direction), route, eastWest ? Direction.WEST : Direction.NORTH);
            showDirection(trainRow.findViewById(R.id.right_direction), route, eastWest ? Direction.EAST : Direction.SOUTH);
            routes.addView(trainRow);
        }
        return row;
    }

    private void showDirection(View container, RouteActivity route, Direction direction) {
        ((ImageView) container.findViewById(R.id.routeDirectionImage))
                .setImageResource(StfaApplication.getDirectionPictures().get(direction.getDirection()));

        // Both slots are read, so the array must have at least two entries; a slot with no train
        // is null and prints as empty text, as in "north 6 min  | south  ".
        Long[] arrivals = route.getRouteActivityByDirection(direction, true).getFirstValidActivities(2);
        ((TextView) container.findViewById(R.id.firstArrival)).setText(minutesFromNow(arrivals[0]));
        ((TextView) container.findViewById(R.id.secondArrival)).setText(minutesFromNow(arrivals[1]));
    }

    /**
     * An empty slot shows nothing.
     */
    private String minutesFromNow(Long arrivalTime) {
        if (arrivalTime == null) return "";
        // The long difference is divided before the cast, truncating toward zero: 330000 ms ahead
        // gives 5 minutes, and a train just past still shows 0.
        return getContext().getString(R.string.arrival_minutes, (int) ((arrivalTime - System.currentTimeMillis()) / 60000));
    }
}
