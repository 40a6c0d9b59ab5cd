// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisLocation;
import com.aerisweather.aeris.model.Place;

/** The parts every endpoint's entry has: id, loc and place. */
public class AerisDataResponse {
    protected final AerisDataJSON data;

    public AerisDataResponse(AerisDataJSON data) {
        this.data = data;
    }

    public String getId() {
        return data.id;
    }

    public AerisLocation getLocation() {
        return data.loc;
    }

    public Place getPlace() {
        return data.place;
    }
}
