// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication;

import com.aerisweather.aeris.communication.parameter.Parameter;
import com.aerisweather.aeris.model.AerisError;
import com.aerisweather.aeris.model.AerisResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** One request to an endpoint; the parsed response goes to the callback on the UI thread. */
public class AerisRequest {
    private final EndpointType endpoint;
    private final String action;
    private final Parameter[] parameters;

    public AerisRequest(EndpointType endpoint, String action, Parameter... parameters) {
        this.endpoint = endpoint;
        this.action = action;
        this.parameters = parameters;
    }

    public String getPath() {
        // The query carries no client id or secret, unlike the real SDK, which adds the account's
        // credentials to each request.
        StringBuilder path = new StringBuilder("/").append(endpoint.getCode()).append('/').append(action);
        char separator = '?';
        for (Parameter parameter : parameters) {
            path.append(separator).append(parameter.toQuery());
            separator = '&';
        }
        return path.toString();
    }

    /** Blocking: a failed call answers an unsuccessful response carrying the error. */
    public AerisResponse fetch() {
        try {
            return AerisResponse.fromJson(new String(AerisServer.fetch(getPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return AerisResponse.failed(new AerisError("request_failed", String.valueOf(e.getMessage())));
        }
    }

    public void execute(AerisCallback callback) {
        AerisServer.runAsync(this::fetch, response -> callback.onResult(endpoint, response));
    }
}
