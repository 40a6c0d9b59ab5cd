// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.response;

import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.RecordsReport;

public class RecordsResponse extends AerisDataResponse {
    public RecordsResponse(AerisDataJSON data) {
        super(data);
    }

    public RecordsReport getReport() {
        return data.get("report", RecordsReport.class);
    }
}
