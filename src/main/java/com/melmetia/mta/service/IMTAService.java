/*
 * Declares the lookup of stations near a latitude and longitude along with their upcoming train
 * activity, limited by nResult.
 */
package com.melmetia.mta.service;

import com.melmetia.mta.data.exception.MtaConnectionFailedException;
import com.melmetia.mta.model.StationActivityDetails;

import java.util.List;

public interface IMTAService {

    public List<StationActivityDetails> getStationsActivitiesByLocation(double latitude, double longitude, int nResult) throws MtaConnectionFailedException;

}
