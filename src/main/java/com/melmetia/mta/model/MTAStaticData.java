/*
 * Holds the routes, trips and stations as one mutable bundle; each field starts as an empty
 * instance, so a getter returns a non-null object unless a setter has stored null.
 */
package com.melmetia.mta.model;

import com.lorlevan.elements.Routes;
import com.lorlevan.elements.Stations;
import com.lorlevan.elements.Trips;

public class MTAStaticData {

    private Routes routes = new Routes();
    private Trips trips = new Trips();
    private Stations stations = new Stations();

    public Routes getRoutes() {
        return routes;
    }

    public void setRoutes(Routes routes) {
        this.routes = routes;
    }

    public Trips getTrips() {
        return trips;
    }

    public void setTrips(Trips trips) {
        this.trips = trips;
    }

    public Stations getStations() {
        return stations;
    }

    public void setStations(Stations stations) {
        this.stations = stations;
    }
}
