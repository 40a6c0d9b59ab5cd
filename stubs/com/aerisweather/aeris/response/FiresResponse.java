// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;

public class FiresResponse extends AerisDataResponse {
    public FiresResponse(AerisDataJSON data) {
        super(data);
    }

    public Report getReport() {
        return data.get("report", Report.class);
    }

    public static class Report {
        public String id;
        public String dateTimeISO;
        public String location;
    }
}
