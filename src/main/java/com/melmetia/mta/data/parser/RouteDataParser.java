/*
 * Builds a Route from the first column of a row only.
 */
package com.melmetia.mta.data.parser;

import com.lorlevan.elements.Route;

public class RouteDataParser implements IDataParser<Route> {
	public RouteDataParser() {
		
	}
	
	public Route read(String[] data) {
		return new Route(data[0]);
	}
}
