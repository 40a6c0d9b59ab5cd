// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;

public class LightningResponse extends AerisDataResponse {
    public LightningResponse(AerisDataJSON data) {
        super(data);
    }

    public LightningObservation getLightningObservation() {
        return data.get("ob", LightningObservation.class);
    }

    /** timestamp: seconds since the epoch. */
    public static class LightningObservation {
        public Long timestamp;
    }
}
