/*
 * Fetches all real-time feed entities, converts them into train schedules, and groups those
 * schedules by station ID. read() depends on the retrying reader, so it returns grouped data or
 * propagates its MtaConnectionFailedException.
 */
package com.melmetia.mta.data.remote;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.data.parser.FeedEntityParser;
import com.google.transit.realtime.Mta;
import com.lorlevan.elements.TrainSchedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTARemoteScheduleReader {
	MTARemoteRealTimeDataReader dataReader = null;
	FeedEntityParser parser = new FeedEntityParser();
	
	public MTARemoteScheduleReader(String[] paths) {
		this.dataReader = new MTARemoteRealTimeDataReader(paths);
	}
	
	public Map<String,List<TrainSchedule>> read() throws MtaConnectionFailedException {
		List<TrainSchedule> list=parse(dataReader.read());
		Map<String,List<TrainSchedule>> result=new HashMap<String,List<TrainSchedule>>();
		// Within each station's list the schedules keep feed order, so the same stop seen on
		// several trips gives several entries.
		for(TrainSchedule trainSchedule:list) {
			if (!result.containsKey(trainSchedule.getStationId())) {
				result.put(trainSchedule.getStationId(), new ArrayList<TrainSchedule>());
			}
			result.get(trainSchedule.getStationId()).add(trainSchedule);
		}
		return result;
	}
	
	public List<TrainSchedule> parse(List<Mta.FeedEntity> entities) {
		List<TrainSchedule> result = new ArrayList<TrainSchedule>();
		// Stop-level failures are already dropped inside the entity parser, so one bad stop never
		// stops the whole parse.
		for(Mta.FeedEntity entity : entities) result.addAll(parser.read(entity));
		return result;
	}
}
