// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.response;

import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.StormReport;

public class StormReportsResponse extends AerisDataResponse {
    public StormReportsResponse(AerisDataJSON data) {
        super(data);
    }

    public StormReport getReport() {
        return data.get("report", StormReport.class);
    }
}
