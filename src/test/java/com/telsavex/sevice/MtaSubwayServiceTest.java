/*
 * Tests MtaSubwayService against the bundled raw route, stop and trip data and a local FeedServer
 * that serves train arrivals from a temporary CSV. Before each test, serveFeed writes seven
 * arrival rows, starts the server, and fills properties with the raw data texts and the feed URL.
 * Each test then builds its own service from those properties, and stopFeed shuts the server down
 * afterwards. A test that changes the trains rewrites the CSV through trains(), which the server
 * rereads on every request, and then calls softReset so the service fetches again.
 */
package com.telsavex.sevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorlevan.elements.Line;
import com.lorlevan.elements.Route;
import com.lorlevan.elements.Station;
import com.lorlevan.elements.StationActivity;
import com.lorlevan.elements.StationRouteBoundSchedule;
import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.stubs.FeedServer;
import com.melmetia.mta.subwaytimeforandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MtaSubwayServiceTest {
    // 59 St - Columbus Circle (125), beside A24 of the same name; then 124, then 123.
    private static final double LAT = 40.768247, LON = -73.981929;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Properties properties = new Properties();
    private File csv;
    private FeedServer feed;

    @Before
    public void serveFeed() throws Exception {
        csv = folder.newFile();
        // Rows by the header in trains(): three northbound 1 trains and one southbound 1 train at
        // 123, one northbound 2 train at 123 with an alert as its seventh field, one northbound 1
        // train at 125 and one northbound A train at A24; every row has feed_id 1.
        trains("1,036000_1..N01R,1,123N,3,0", "1,036000_1..N01R,1,123N,5,0", "1,036000_1..N01R,1,123N,7,0",
                "1,036300_1..S01R,1,123S,4,0", "1,036600_2..N01R,2,123N,6,0,Signal problems",
                "1,036000_1..N01R,1,125N,2,0", "1,039000_A..N01R,A,A24N,8,0");
        feed = new FeedServer(csv);
        properties.put("routes", raw(R.raw.routes));
        properties.put("stops", raw(R.raw.stops));
        properties.put("trips", raw(R.raw.trips));
        // The server answers only rows whose feed_id matches the URL's, so with "1" all seven rows
        // are served.
        properties.put("feed", feed.url("1"));
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    private void trains(String... rows) throws Exception {
        // Overwrites the whole file, header included, and the server skips only its first line, so
        // each call replaces every earlier train rather than adding to them.
        Files.write(csv.toPath(), ("feed_id,trip_id,route_id,stop_id,minutes,delay\n" + String.join("\n", rows)).getBytes());
    }

    private String raw(int id) throws Exception {
        return new String(context.getResources().openRawResource(id).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static List<String> keys(List<Station> stations) {
        List<String> keys = new ArrayList<>();
        for (Station station : stations) keys.add(station.getKey());
        // Natural order sorting, so the assertions below do not depend on the order in which the
        // service lists stations.
        keys.sort(null);
        return keys;
    }

    @Test
    public void answersRouteAndStationQueriesFromItsData() throws Exception {
        MtaSubwayService service = new MtaSubwayService(properties);
        assertEquals(24, service.getAllRoutes().size());
        assertEquals(30, service.getAllStations().size());
        assertEquals(10, service.getAllParentStations().size());
        // The route filter is checked as a set, so the order of the two routes does not matter;
        // get(1) throws if fewer than two routes come back.
        List<Route> filtered = new MtaSubwayService(new Line[]{new Line("1"), new Line("GS")}, properties, context).getAllRoutes();
        assertEquals(new HashSet<>(Arrays.asList("1", "GS")), new HashSet<>(Arrays.asList(filtered.get(0).getKey(), filtered.get(1).getKey())));

        Route one = service.getRouteById("1");
        assertEquals(Arrays.asList("123", "125"), keys(service.getParentStationsByRoute(one)));
        assertEquals(Arrays.asList("123N", "123S", "125N"), keys(service.getStationsByRoute(one)));

        Station station = service.getAllStations().get(0);
        // Picks parent station 123, falling back to the first station if that key is absent.
        for (Station s : service.getAllParentStations()) if (s.getKey().equals("123")) station = s;
        // 5 is every feed row at 123N or 123S: three northbound 1, one southbound 1 and one
        // northbound 2; the rows at 125N and A24N do not count.
        assertEquals(5, service.getStationActivities(station).getSchedules().size());
        // Narrowing to route 2 leaves only the one row carrying the alert text.
        StationActivity two = service.getStationActivitiesByRoute(station, service.getRouteById("2"));
        assertEquals(1, two.getSchedules().size());
        assertEquals("Wakefield - 241 St", two.getSchedules().get(0).getDestination());
        assertEquals("Signal problems", two.getSchedules().get(0).getAlertMessage());
        // By destination, the three northbound 1 rows at 123N fall under Van Cortlandt Park and
        // the single southbound row under South Ferry.
        assertEquals(3, service.getStationActivitiesByRouteWithDestinations(station, one).get("Van Cortlandt Park - 242 St").getSchedules().size());
        assertEquals(1, service.getStationActivitiesByRouteWithDestinations(station, one).get("South Ferry").getSchedules().size());
    }

    @Test
    public void schedulesNearAPointCountOnlyStationsWithTrains() throws Exception {
        MtaSubwayService service = new MtaSubwayService(new Line[]{}, properties, context);

        // The two stations named 59 St - Columbus Circle are one.
        List<StationActivity> nearby = service.getStationActivitiesByLocation(LAT, LON);
        // 9 is one fewer than the 10 parent stations counted in the first test, matching the merge
        // of the two Columbus Circle stations.
        assertEquals(9, nearby.size());
        // The merged Columbus Circle station comes first, holding the 1 train from 125N (2
        // minutes) and the A train from A24N (8 minutes).
        assertEquals(2, nearby.get(0).getSchedules().size());

        List<String> seen = new ArrayList<>();
        // With 2, only the two nearest stations that have trains appear: Columbus Circle at 0 m
        // and 72 St (station 123) at 1134 m. Station 124 lies between them but has no trains. Only
        // two of the three northbound 1 trains at 123N appear in this list.
        for (StationRouteBoundSchedule s : service.getStationRouteBoundSchedules(LAT, LON, 2)) {
            seen.add(s.getStationName() + "|" + s.getRoute() + "|" + s.getDestination() + "|" + s.getDistanceInMeter());
        }
        seen.sort(null);
        assertEquals(Arrays.asList(
                "59 St - Columbus Circle|1|Van Cortlandt Park - 242 St|0 meters",
                "59 St - Columbus Circle|A|Inwood - 207 St|0 meters",
                "72 St|1|South Ferry|1134 meters",
                "72 St|1|Van Cortlandt Park - 242 St|1134 meters",
                "72 St|1|Van Cortlandt Park - 242 St|1134 meters",
                "72 St|2|Wakefield - 241 St|1134 meters"), seen);

        List<StationRouteBoundSchedule> grouped = service.getStationRouteBoundSchedulesGrouped(LAT, LON, 2);
        // 5 = the six entries above with the duplicate 72 St / 1 / Van Cortlandt pair merged into
        // one group, which carries all three arrival times.
        assertEquals(5, grouped.size());
        for (StationRouteBoundSchedule s : grouped) {
            if (s.getStationName().equals("72 St") && s.getRoute().equals("1") && s.getDestination().startsWith("Van")) {
                assertEquals(3, s.getArrivalTimes().size());
            }
        }
    }

    @Test
    public void softResetReadsTheFeedAgain() throws Exception {
        MtaSubwayService service = new MtaSubwayService(new Line[]{}, properties, context);
        // Leaves one southbound 1 train at 124S, so stations 123, 125 and A24 no longer have any
        // trains.
        trains("1,036300_1..S01R,1,124S,5,0");
        service.softReset();

        List<StationActivity> nearby = service.getStationActivitiesByLocation(40.77344, -73.982209);
        assertEquals("124", nearby.get(0).getStation().getKey());
        assertEquals(1, nearby.get(0).getSchedules().size());
        // From Columbus Circle, only the 124 train remains to be listed after the reset.
        assertEquals(1, service.getStationRouteBoundSchedules(LAT, LON).size());
    }

    @Test
    public void anUnreachableFeedFailsConstruction() throws Exception {
        // With the server down, the feed request made during construction fails; fail() runs only
        // if the constructor returns normally.
        feed.stop();
        try {
            new MtaSubwayService(new Line[]{}, properties, context);
            fail();
        } catch (MtaConnectionFailedException expected) {
        }
    }
}
