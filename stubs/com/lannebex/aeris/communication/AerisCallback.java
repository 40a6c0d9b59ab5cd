// Stand-in for the weather-maps SDK (com.lannebex.aeris), written from its callers in this project.
package com.lannebex.aeris.communication;

import com.lannebex.aeris.model.AerisResponse;

public interface AerisCallback {
    void onResult(EndpointType endpointType, AerisResponse response);
}
