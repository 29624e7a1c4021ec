/*
 * Starts a stub feed server over a CSV file and hands the service the raw routes, stops and trips
 * text along with that server's URL for feed 1. It then asks for schedules near a fixed point with
 * a count of 3, and prints each one as station, distance, route, destination and minutes until
 * arrival.
 */
import com.lorlevan.elements.StationRouteBoundSchedule;
import com.melmetia.mta.stubs.FeedServer;
import com.telsavex.sevice.IMtaSubwayService;
import com.telsavex.sevice.MtaSubwayService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class NearbySchedules {
    public static void main(String[] args) throws Exception {
        FeedServer feed = new FeedServer(new File("stubs/feed.csv"));
        Properties properties = new Properties();
        properties.put("routes", Files.readString(Path.of("src/main/res/raw/routes.txt")));
        properties.put("stops", Files.readString(Path.of("src/main/res/raw/stops.txt")));
        properties.put("trips", Files.readString(Path.of("src/main/res/raw/trips.txt")));
        properties.put("feed", feed.url("1"));

        IMtaSubwayService service = new MtaSubwayService(properties);
        for (StationRouteBoundSchedule schedule : service.getStationRouteBoundSchedules(40.7713, -73.9822, 3)) {
            // Truncating division gives whole minutes: an arrival 150000 ms away prints 2, and one
            // already past prints 0 or a negative number.
            long minutes = (schedule.getArrivalTime() - System.currentTimeMillis()) / 60000;
            System.out.println(schedule.getStationName() + ", " + schedule.getDistanceInMeter() + ": "
                    + schedule.getRoute() + " to " + schedule.getDestination() + " in " + minutes + " min");
        }
        // Reached only when every schedule has printed without an exception.
        feed.stop();
    }
}
