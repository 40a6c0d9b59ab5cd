// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.StormReport;

public class StormReportsResponse extends AerisDataResponse {
    public StormReportsResponse(AerisDataJSON data) {
        super(data);
    }

    public StormReport getReport() {
        return data.get("report", StormReport.class);
    }
}
