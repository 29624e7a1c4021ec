/*
 * Builds a Station from columns 0, 2, 4 and 5, where 4 and 5 must parse as doubles.
 */
package com.melmetia.mta.data.parser;

import com.lorlevan.elements.Station;

public class StationDataParser implements IDataParser<Station> {
	public StationDataParser() {
		
	}
	
	public Station read(String[] data) {
		// The third argument is column 9 for 10-column rows; for any other row length it is column
		// 0.
		return new Station(data[0], data[2], data[data.length==10?9:0], Double.parseDouble(data[4]), Double.parseDouble(data[5]));
	}
}
