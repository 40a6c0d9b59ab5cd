// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;

/** An advisory area, outlined by "poly" ("lat,lon,lat,lon,...") or else by "geoPoly". */
public class AdvisoriesResponse extends AerisDataResponse {
    public AdvisoriesResponse(AerisDataJSON data) {
        super(data);
    }

    public AdvisoryDetail getAdvisoryDetail() {
        return data.get("details", AdvisoryDetail.class);
    }

    public String getPolyString() {
        return data.get("poly", String.class);
    }

    public AerisDataJSON.GeoPoly getGeoPoly() {
        return data.geoPoly;
    }

    public static class AdvisoryDetail {
        public String type;
    }
}
