// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.Period;

import java.util.Arrays;
import java.util.List;

public class AirQualityResponse extends AerisDataResponse {
    public AirQualityResponse(AerisDataJSON data) {
        super(data);
    }

    public List<Period> getPeriods() {
        return Arrays.asList(data.get("periods", Period[].class));
    }
}
