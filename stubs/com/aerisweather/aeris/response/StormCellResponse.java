// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.CellLocation;
import com.aerisweather.aeris.model.CellObservation;

import java.util.List;

public class StormCellResponse extends AerisDataResponse {
    public StormCellResponse(AerisDataJSON data) {
        super(data);
    }

    public CellObservation getObservation() {
        return data.get("ob", CellObservation.class);
    }

    public Traits getCellTraits() {
        return data.get("traits", Traits.class);
    }

    public Forecast getCellForecast() {
        return data.get("forecast", Forecast.class);
    }

    public static class Traits {
        public String type;
    }

    public static class Forecast {
        public Cone cone;
        public List<CellLocation> locs;
    }

    /** wide: the cone outline as "lat,lon,lat,lon,...". */
    public static class Cone {
        public String wide;
    }
}
