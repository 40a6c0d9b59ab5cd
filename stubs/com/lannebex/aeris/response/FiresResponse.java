// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.response;

import com.lannebex.aeris.model.AerisDataJSON;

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
