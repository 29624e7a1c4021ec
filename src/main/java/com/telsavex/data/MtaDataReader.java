/*
 * Builds an MtaNewYorkSubway from text tables passed in a Properties object, then fills it with
 * train schedules from a remote protobuf feed. read parses the routes, stops and trips tables
 * first, because readEntity matches each feed trip against the trips already stored. Only after
 * that does loadRemoteData fetch the feed, retrying on failure, and turn each stop time update
 * into a TrainSchedule. The url field is overwritten on every fetch attempt.
 */
package com.telsavex.data;

import android.util.Log;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.google.transit.realtime.Mta;
import com.lorlevan.elements.MtaNewYorkSubway;
import com.lorlevan.elements.Routes;
import com.lorlevan.elements.Stations;
import com.lorlevan.elements.TrainSchedule;
import com.lorlevan.elements.Trip;
import com.lorlevan.elements.Trips;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class MtaDataReader {

	private URL url;

	public MtaNewYorkSubway read(Properties props) throws IOException, MtaConnectionFailedException {
		MtaNewYorkSubway subwayData = new MtaNewYorkSubway();
		// Each property value is the whole table's text, not a path, since it is read through a
		// StringReader; only the feed value is a URL. A missing key fails with a
		// NullPointerException from toString.
		subwayData.setRoutes(readRoutes(props.get("routes").toString()));
		subwayData.setStations(readStations(props.get("stops").toString()));
		subwayData.setTrips(readTrips(props.get("trips").toString()));
		loadRemoteData(subwayData, props.get("feed").toString());
		return subwayData;
	}

	public void loadRemoteData(MtaNewYorkSubway subwayData, String path) throws MtaConnectionFailedException {
		for(Mta.FeedEntity feed: readMtaData(path, 0)) {
			try {
				// A failing entity is logged and skipped while the rest still load; one whose trip
				// id has no underscore throws on its first stop, so it adds no schedules.
				readEntity(subwayData, feed);
			} catch(Exception e) {
				Log.i("MTAReadEntity", feed.toString());
			}
		}
	}

	private List<Mta.FeedEntity> readMtaData(String path, int retry) throws MtaConnectionFailedException  {
		List<Mta.FeedEntity> entityList;
		try {
			url = new URL(path);
			try (InputStream stream = url.openStream()) {
				Mta.FeedMessage feed = Mta.FeedMessage.parseFrom(stream);
				entityList = feed.getEntityList();
			}
		} catch(Exception ex) {
			// Each failure waits 300 ms and recurses with a higher count. Attempts run with retry
			// 0 through 5, so six tries in all, and the sixth failure throws with its cause
			// attached.
			if(++retry > 5)
				throw new MtaConnectionFailedException("Couldn't load MTA remote data! ", ex);
			sleep();
			entityList = readMtaData(path, retry);
		}
		return entityList;
	}

	private void sleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {}
	}

	private void readEntity(MtaNewYorkSubway subwayData, Mta.FeedEntity feedEntity) {
		List<Mta.TripUpdate.StopTimeUpdate> stopTimeUpdates = feedEntity.getTripUpdate().getStopTimeUpdateList();
		for(Mta.TripUpdate.StopTimeUpdate stopTimeUpdate : stopTimeUpdates) {
			TrainSchedule trainSchedule = new TrainSchedule();
			trainSchedule.setKey(feedEntity.getId());
			trainSchedule.setRouteId(feedEntity.getTripUpdate().getTrip().getRouteId());
			trainSchedule.setTripId(feedEntity.getTripUpdate().getTrip().getTripId());
			// Direction is the fourth character of the trip id's second underscore-separated part;
			// a shorter part throws, and loadRemoteData then skips the entity.
			trainSchedule.setDirection(feedEntity.getTripUpdate().getTrip().getTripId().split("_")[1].charAt(3) + "");
			trainSchedule.setStationId(stopTimeUpdate.getStopId());
			// Feed times are seconds, and a zero arrival falls back to departure; the value is
			// multiplied by 1000 for milliseconds, so 90 becomes 90000. The delay always comes
			// from the arrival.
			trainSchedule.setScheduledArrivalDate(new Date((stopTimeUpdate.getArrival().getTime() != 0 ? stopTimeUpdate.getArrival().getTime() : stopTimeUpdate.getDeparture().getTime()) * 1000));
			trainSchedule.setScheduledArrivalTime((stopTimeUpdate.getArrival().getTime() != 0 ? stopTimeUpdate.getArrival().getTime() : stopTimeUpdate.getDeparture().getTime()) * 1000);
			trainSchedule.setDelayInSeconds(stopTimeUpdate.getArrival().getDelay());
			// associate train schedule with alert message
			Mta.TranslatedString description = feedEntity.getAlert().getDescriptionText();
			trainSchedule.setAlertMessage(description.getTranslationCount() > 0 ? description.getTranslation(0).getText() : "");
			// associate schedule with trip
			Trip trip = subwayData.getTrips().get(trainSchedule.getTripId());
			// Three keys are tried in turn: the full trip id, its second underscore part, then
			// that part's first four characters. If none is found, or the trip's key is empty, the
			// schedule is dropped.
			if(trip == null) {
				trip = subwayData.getTrips().get(trainSchedule.getTripId().split("_")[1]);
			}
			if(trip == null) {
				trip = subwayData.getTrips().get(trainSchedule.getTripId().split("_")[1].substring(0, 4));
			}
			if(trip == null || trip.getKey() == null || trip.getKey().equals(""))
				continue;
			// associate schedule with end station
			trainSchedule.setDestination(trip.getEndStationName());
			subwayData.addTrainSchedule(trainSchedule);
		}
	}

	private Routes readRoutes(String input) throws IOException {
		Routes routes = new Routes();
		BufferedReader br = new BufferedReader(new StringReader(input));
		br.readLine();
		String line = br.readLine();
		while (line != null) {
			// Every line after the header adds the text before its first comma.
			routes.add(line.split(",")[0]);
			line = br.readLine();
		}
		br.close();
		return routes;
	}

	private Trips readTrips(String input) throws IOException {
		Trips trips = new Trips();
		BufferedReader br = new BufferedReader(new StringReader(input));
		br.readLine();
		String line = br.readLine();
		while (line != null) {
			// Each row is stored under three keys: everything after trip_id's first underscore,
			// its third underscore part, and that part's first four characters. A trip_id with
			// fewer than two underscores aborts the whole read.
			String[] parts = line.split(",");
			// 0=route_id, 2=trip_id, 3=trip_headsign
			trips.add(parts[2].split("_", 2)[1], parts[0], parts[3]);
			trips.add(parts[2].split("_")[2], parts[0], parts[3]);
			trips.add(parts[2].split("_")[2].substring(0, 4), parts[0], parts[3]);
			line = br.readLine();
		}
		br.close();
		return trips;
	}

	private Stations readStations(String input) throws IOException {
		Stations stations = new Stations();
		BufferedReader br = new BufferedReader(new StringReader(input));
		br.readLine();
		String line = br.readLine();
		while (line != null) {
			String[] parts = line.split(",");
			// 0=stop_id, 2=stop_name, 9=parent_station
			stations.add(parts[0], parts[2], parts[parts.length == 10 ? 9 : 0], parts[4], parts[5]);
			line = br.readLine();
		}
		br.close();
		return stations;
	}

}
