// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.response;

import com.lannebex.aeris.model.AerisDataJSON;
import com.lannebex.aeris.model.RecordsReport;

public class RecordsResponse extends AerisDataResponse {
    public RecordsResponse(AerisDataJSON data) {
        super(data);
    }

    public RecordsReport getReport() {
        return data.get("report", RecordsReport.class);
    }
}
