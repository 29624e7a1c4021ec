/*
 * Builds the static data set by parsing three bundled raw resources (routes, trips, stops), each
 * with its own row parser.
 */
package com.melmetia.mta.data.local;

import android.content.Context;

import com.melmetia.mta.data.exception.StreamReadException;
import com.melmetia.mta.data.parser.RouteDataParser;
import com.melmetia.mta.data.parser.StationDataParser;
import com.melmetia.mta.data.parser.TripDataParser;
import com.melmetia.mta.data.stream.StreamReader;
import com.melmetia.mta.model.MTAStaticData;
import com.melmetia.mta.subwaytimeforandroid.R;

public class LocalMTADataReader {
	private StreamReader streamReader;
	
	public LocalMTADataReader(Context context) {
		streamReader = new StreamReader(context);
	}
	
	public MTAStaticData read()	throws StreamReadException {
		MTAStaticData data = new MTAStaticData();
		// Each call to read() parses all three resources again into a new MTAStaticData.
		data.getRoutes().add(this.streamReader.read(R.raw.routes, new RouteDataParser(), true));
		// Trips use addList because each trips row gives a list of Trip entries, not a single one.
		data.getTrips().addList(this.streamReader.read(R.raw.trips, new TripDataParser(), true));
		data.getStations().add(this.streamReader.read(R.raw.stops, new StationDataParser(), true));
		return data;
	}

}
