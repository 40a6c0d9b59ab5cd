// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.response;

import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.AerisLocation;
import com.lannebex.aeris.model.Place;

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
