// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication.loaders;

import android.content.Context;

import com.aerisweather.aeris.communication.AerisRequest;
import com.aerisweather.aeris.communication.EndpointType;
import com.aerisweather.aeris.communication.parameter.Parameter;
import com.aerisweather.aeris.communication.parameter.PlaceParameter;
import com.aerisweather.aeris.model.AerisDataJSON;
import com.aerisweather.aeris.model.AerisError;
import com.aerisweather.aeris.model.AerisResponse;
import com.aerisweather.aeris.response.ObservationResponse;

import java.util.ArrayList;
import java.util.List;

/** Loads observations off the UI thread; the callback runs on the UI thread. */
public class ObservationsTask {
    private final ObservationsTaskCallback callback;

    public ObservationsTask(Context context, ObservationsTaskCallback callback) {
        this.callback = callback;
    }

    /** The observations nearest the place, nearest first: GET {base}/observations/closest. */
    public void requestClosest(PlaceParameter place, Parameter... parameters) {
        Parameter[] all = new Parameter[parameters.length + 1];
        all[0] = place;
        System.arraycopy(parameters, 0, all, 1, parameters.length);
        new AerisRequest(EndpointType.OBSERVATIONS, "closest", all).execute((type, response) -> deliver(response));
    }

    private void deliver(AerisResponse response) {
        if (!response.isSuccessfulWithResponses()) {
            AerisError error = response.getError();
            callback.onObservationsFailed(error != null ? error : new AerisError("warn_no_data", "No observations"));
            return;
        }
        List<ObservationResponse> list = new ArrayList<>();
        for (AerisDataJSON data : response.getListOfResponse()) {
            list.add(new ObservationResponse(data));
        }
        callback.onObservationsLoaded(list);
    }
}
