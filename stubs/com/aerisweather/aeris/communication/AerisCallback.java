// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication;

import com.aerisweather.aeris.model.AerisResponse;

public interface AerisCallback {
    void onResult(EndpointType endpointType, AerisResponse response);
}
