/*
 * Exercises the service and the local data layer under Robolectric against CSV feeds served by a
 * stub server. Each feed row gives feed id, trip id, route id, stop id, minutes and delay,
 * optionally followed by an alert text. The helper writes the header and the given rows to a fresh
 * temporary file. The tests cover nearest-station ordering with per-direction arrivals,
 * destination lookup by trip id with its fallbacks, and the exceptions raised by an unreachable
 * feed or a data file read with its header.
 */
package com.melmetia.mta.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorlevan.elements.Station;
import com.lorlevan.elements.TrainSchedule;
import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.local.LocalMTADataAccess;
import com.melmetia.mta.data.parser.StationDataParser;
import com.melmetia.mta.data.stream.StreamReader;
import com.melmetia.mta.model.Direction;
import com.melmetia.mta.model.RouteActivity;
import com.melmetia.mta.model.StationActivityDetails;
import com.melmetia.mta.stubs.FeedServer;
import com.melmetia.mta.subwaytimeforandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTAServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call gets its own file from the rule, which is removed after the test, so feeds never
     * leak between tests.
     */
    private FeedServer feed(String... rows) throws Exception {
        File csv = folder.newFile();
        // A mutable copy is needed because Arrays.asList returns a fixed-size list that addAll
        // would reject.
        List<String> lines = new ArrayList<>(Arrays.asList("feed_id,trip_id,route_id,stop_id,minutes,delay"));
        lines.addAll(Arrays.asList(rows));
        Files.write(csv.toPath(), lines);
        return new FeedServer(csv);
    }

    @Test
    public void nearbyStationsListTheirRoutesArrivalsInOrderWithDestinations() throws Exception {
        // Feed 1 carries the 1 and shuttle trains, feed 2 the A and R; the two northbound 1 trains
        // are listed 9 then 3 minutes to prove that arrivals get sorted.
        FeedServer feed = feed(
                "1,036000_1..N01R,1,124N,9,0", "1,036000_1..N01R,1,124N,3,0", "1,036300_1..S01R,1,124S,5,60,Signal problems",
                "1,043800_GS.N01R,GS,902N,4,0", "1,044100_GS.S01R,GS,902S,6,0",
                "2,039000_A..N01R,A,A24N,7,0", "2,039300_A..S01R,A,A24S,8,0",
                "2,042600_R..N01R,R,R13N,2,0");
        // Both URLs are passed, so stations whose trains come from different feeds appear in one
        // result.
        MTAService service = new MTAService(context, new String[]{feed.url("1"), feed.url("2")});

        // At 66 St: 124, then 125 and A24 (125 has no trains), then 123, A22 (none), R13, ...
        List<StationActivityDetails> stations = service.getStationsActivitiesByLocation(40.77344, -73.982209, 3);
        // A count of 3 yields exactly three stations, all with trains.
        assertEquals(3, stations.size());
        assertEquals("124", stations.get(0).getStation().getKey());
        assertEquals("A24", stations.get(1).getStation().getKey());
        assertEquals("R13", stations.get(2).getStation().getKey());
        // A range rather than an exact value, since the meters come from the gps2m arc formula.
        assertTrue(stations.get(1).getDistanceInMeters() > 500 && stations.get(1).getDistanceInMeters() < 700);

        RouteActivity one = stations.get(0).getRouteActivities().get(0);
        assertEquals("1", one.getRouteId());
        // Passing true here and false in the shuttle check below shows that only the false form
        // can return null for a direction with no entry.
        List<TrainSchedule> north = one.getRouteActivityByDirection(Direction.NORTH, true).getActivities();
        assertEquals(2, north.size());
        // The row listed second (3 minutes) now comes first, ahead of the 9-minute train.
        assertTrue(north.get(0).getRealArrivalTime() < north.get(1).getRealArrivalTime());
        assertEquals("Van Cortlandt Park - 242 St", north.get(0).getDestination());
        assertEquals("South Ferry", one.getRouteActivityByDirection(Direction.SOUTH, true).getActivities().get(0).getDestination());
        // The feed's delay column, 60, comes back unchanged as seconds.
        assertEquals(60, one.getRouteActivityByDirection(Direction.SOUTH, true).getActivities().get(0).getDelayInSeconds());
        assertEquals("Signal problems", one.getRouteActivityByDirection(Direction.SOUTH, true).getActivities().get(0).getAlertMessage());

        // The shuttle runs west and east.
        List<StationActivityDetails> timesSquare = service.getStationsActivitiesByLocation(40.755983, -73.986229, 1);
        // With a count of 1 near Times Sq the only station is the shuttle's, and its first route
        // is GS.
        RouteActivity shuttle = timesSquare.get(0).getRouteActivities().get(0);
        assertEquals("GS", shuttle.getRouteId());
        assertEquals("Times Sq - 42 St", shuttle.getRouteActivityByDirection(Direction.WEST, true).getActivities().get(0).getDestination());
        assertEquals("Grand Central - 42 St", shuttle.getRouteActivityByDirection(Direction.EAST, true).getActivities().get(0).getDestination());
        // The shuttle has no northbound entry, so the non-creating lookup is null, which the
        // adapter's west/east choice relies on.
        assertEquals(null, shuttle.getRouteActivityByDirection(Direction.NORTH, false));
        feed.stop();
    }

    @Test
    public void destinationsFallBackToShorterTripIds() throws Exception {
        // Reads the bundled raw resources through the Robolectric context, with no feed involved.
        LocalMTADataAccess data = new LocalMTADataAccess(context);
        // 24 routes, matching the 24 route pictures the activity test expects.
        assertEquals(24, data.getAllRoutes().size());
        // Ten parent stations come back for a point, nearest first.
        assertEquals(10, data.getParentStationsByLocations(40.771084, -73.97447).size());
        assertEquals("A22", data.getParentStationsByLocations(40.771084, -73.97447).get(0).getKey());

        // An exact trip id resolves directly.
        assertEquals("South Ferry", data.getDestinationByTripId("036300_1..S01R"));
        // An unknown first part before the underscore still resolves, and so does one whose ending
        // after the route differs too.
        assertEquals("South Ferry", data.getDestinationByTripId("999999_1..S01R"));
        assertEquals("South Ferry", data.getDestinationByTripId("999999_1..S99X"));
        // Another route with the same ending, or an id without an underscore, yields the literal
        // "Unknown" rather than null or an exception.
        assertEquals("Unknown", data.getDestinationByTripId("999999_7..S01R"));
        assertEquals("Unknown", data.getDestinationByTripId("no-underscore"));

        // The nearest parent to this point is 123, whose children carry the direction letter last.
        Station parent = data.getParentStationsByLocations(40.778453, -73.98197).get(0);
        assertEquals("123", parent.getKey());
        List<String> children = new ArrayList<>();
        for (Station child : data.getChildStations(parent)) children.add(child.getDirection());
        // Sorted because the order of children is not part of the contract; only the set {N, S} is
        // checked.
        children.sort(null);
        assertEquals(Arrays.asList("N", "S"), children);
    }

    @Test
    public void unreadableFeedOrDataFails() throws Exception {
        // A header-only feed whose server is stopped before use, so the URL refuses connections.
        FeedServer feed = feed();
        String url = feed.url("1");
        feed.stop();
        try {
            new MTAService(context, new String[]{url}).getStationsActivitiesByLocation(40.77, -73.98, 5);
            fail();
        } catch (MtaConnectionFailedException expected) {
            // The exception message must name the failing URL, so a user or log can tell which
            // feed broke.
            assertTrue(expected.getMessage().contains(url));
        }

        // Read with its header line, the stops file has a line the station parser can't read.
        try {
            // The false flag is what makes the header line reach the parser here.
            new StreamReader(context).read(R.raw.stops, new StationDataParser(), false);
            fail();
        } catch (StreamReadException expected) {
            // The message quotes the unreadable content; "stop_lat" is a header column name.
            assertTrue(expected.getMessage().contains("stop_lat"));
        }
    }
}
