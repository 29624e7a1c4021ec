/*
 * Stand-in (stubs/): the MTA real-time feed server, which can't be reached here. It serves
 * GTFS-realtime FeedMessages, encoded with the project's Mta classes, on 127.0.0.1. Each request
 * builds its message anew from a CSV file, one entity per row, answering by the request's
 * feed_id:
 *   feed_id,trip_id,route_id,stop_id,minutes_from_now,delay_seconds[,alert_text]
 * (the first line is a header). As the HTTP proxy of the JVM it answers the app's own feed URLs.
 */
package com.melmetia.mta.stubs;

import com.google.transit.realtime.Mta;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
    private static final Pattern FEED_ID = Pattern.compile("(?:^|&)feed_id=([^&]*)");
    private final HttpServer server;
    private final File csv;

    public FeedServer(File csv) throws IOException {
        this.csv = csv;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** This server's URL of one feed. */
    public String url(String feedId) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mta_esi.php?feed_id=" + feedId;
    }

    /** Routes the JVM's plain HTTP requests, the app's feed URLs among them, to this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher matcher = FEED_ID.matcher(query == null ? "" : query);
        if (!matcher.find()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = message(matcher.group(1)).toByteArray();
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Mta.FeedMessage message(String feedId) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        List<String> lines = Files.readAllLines(csv.toPath());
        Mta.FeedMessage.Builder message = Mta.FeedMessage.newBuilder();
        for (int i = 1; i < lines.size(); i++) {
            String[] row = lines.get(i).split(",");
            if (row.length < 6 || !row[0].trim().equals(feedId)) continue;
            Mta.TripUpdate.StopTimeEvent arrival = Mta.TripUpdate.StopTimeEvent.newBuilder()
                    .setTime(now + Math.round(Double.parseDouble(row[4].trim()) * 60))
                    .setDelay(Integer.parseInt(row[5].trim())).build();
            Mta.FeedEntity.Builder entity = Mta.FeedEntity.newBuilder().setId(String.valueOf(i));
            if (row.length > 6) {
                entity.getAlertBuilder().getDescriptionTextBuilder().addTranslationBuilder().setText(row[6].trim());
            }
            message.addEntity(entity
                    .setTripUpdate(Mta.TripUpdate.newBuilder()
                            .setTrip(Mta.TripDescriptor.newBuilder().setTripId(row[1].trim()).setRouteId(row[2].trim()))
                            .addStopTimeUpdate(Mta.TripUpdate.StopTimeUpdate.newBuilder()
                                    .setStopId(row[3].trim()).setArrival(arrival))));
        }
        return message.build();
    }
}
