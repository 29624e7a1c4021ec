/*
 * Turns one real-time feed entity into schedule entries, with one TrainSchedule for each stop-time
 * update in its trip update. A stop that fails to convert is logged and skipped, so the result
 * holds only the stops that converted. The entity ID, route ID and trip ID are copied onto every
 * entry, together with that stop's ID and time.
 */
package com.melmetia.mta.data.parser;

import android.util.Log;

import com.google.transit.realtime.Mta;
import com.lorlevan.elements.TrainSchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedEntityParser {
	private static final String FAILED_TO_PARSE_LOG_MESSAGE = "\r\nERROR:\r\nFailed to parse: %s\r\n------\r\n";

	public FeedEntityParser() {
		
	}
	
	public List<TrainSchedule> read(Mta.FeedEntity entity) {
		List<TrainSchedule> result=new ArrayList<TrainSchedule>();
		// Protobuf getters return default instances for absent fields, so an entity without a trip
		// update gives an empty list and an empty result.
		List<Mta.TripUpdate.StopTimeUpdate> list=entity.getTripUpdate().getStopTimeUpdateList();
		for(Mta.TripUpdate.StopTimeUpdate stopTimeUpdate:list) {
			try {
				TrainSchedule schedule = read(entity,stopTimeUpdate);
				result.add(schedule);
	    	} catch(Exception ex) {
	    		Log.e("Backend",String.format(FAILED_TO_PARSE_LOG_MESSAGE, entity.toString()),ex);
	    	}
		}
		return result;
	}
	
	private TrainSchedule read(Mta.FeedEntity entity, Mta.TripUpdate.StopTimeUpdate stopTimeUpdate) {
		TrainSchedule schedule = new TrainSchedule();
		String tripId=entity.getTripUpdate().getTrip().getTripId();
		schedule.setKey(entity.getId());
	    schedule.setRouteId(entity.getTripUpdate().getTrip().getRouteId());
	    schedule.setTripId(tripId);
	    schedule.setStationId(stopTimeUpdate.getStopId());      
	    // Feed times are in epoch seconds; the arrival time is used unless it is 0, in which case
	    // the departure time is used, and the result is turned into milliseconds. For example,
	    // arrival 0 and departure 1500000000 give 1500000000000.
	    long time = (stopTimeUpdate.getArrival().getTime()!=0?stopTimeUpdate.getArrival().getTime():stopTimeUpdate.getDeparture().getTime())*1000;
	    schedule.setScheduledArrivalDate(new Date(time));
	    schedule.setScheduledArrivalTime(time);
	    // The delay is always taken from the arrival event, even when the time came from the
	    // departure.
	    schedule.setDelayInSeconds(stopTimeUpdate.getArrival().getDelay());
	    // The first translation of the alert's description, or "" when the entity has none.
	    Mta.TranslatedString description = entity.getAlert().getDescriptionText();
	    schedule.setAlertMessage(description.getTranslationCount() > 0 ? description.getTranslation(0).getText() : "");
	    return schedule;
	}

}
