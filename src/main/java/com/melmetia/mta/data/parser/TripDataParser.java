/*
 * Maps one trips row to three Trip entries, each under a different form of the column-2 ID.
 */
package com.melmetia.mta.data.parser;

import com.lorlevan.elements.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripDataParser implements IDataParser<List<Trip>> {
	public TripDataParser() {
		
	}
	
	public List<Trip> read(String[] data) {
		List<Trip> result = new ArrayList<Trip>();
		// For "X_Y_ZZZZZ" the keys are "Y_ZZZZZ", then "ZZZZZ", then "ZZZZ". Fewer than three
		// segments, or a third segment under four characters, throws.
		result.add(new Trip(data[2].split("_",2)[1], data[0], data[3]));
		result.add(new Trip(data[2].split("_")[2], data[0], data[3]));
		result.add(new Trip(data[2].split("_")[2].substring(0,4), data[0], data[3]));
		return result;
	}
}
