// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.Observation;
import com.aerisweather.aeris.model.RelativeTo;

/** An observations entry: "ob" holds the values, "relativeTo" the station's position. */
public class ObservationResponse extends AerisDataResponse {
    public ObservationResponse(AerisDataJSON data) {
        super(data);
    }

    public Observation getObservation() {
        return data.get("ob", Observation.class);
    }

    public RelativeTo getRelativeTo() {
        return data.get("relativeTo", RelativeTo.class);
    }
}
