// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;

public class RiversResponse extends AerisDataResponse {
    public RiversResponse(AerisDataJSON data) {
        super(data);
    }

    public RiverObservation getOb() {
        return data.get("ob", RiverObservation.class);
    }

    public static class RiverObservation {
        public String status;
        public String dateTimeISO;
    }
}
