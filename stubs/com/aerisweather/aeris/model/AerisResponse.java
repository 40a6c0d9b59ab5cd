// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A server answer of the form {"success": bool, "error": {"code", "description"} or null,
 * "response": [ {...}, ... ]} (a single object in "response" counts as a list of one).
 */
public class AerisResponse {
    private boolean success;
    private AerisError error;
    private List<AerisDataJSON> response;

    public static AerisResponse fromJson(String text) {
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        AerisResponse result = new AerisResponse();
        result.success = root.has("success") && root.get("success").getAsBoolean();
        if (root.has("error") && root.get("error").isJsonObject()) {
            result.error = AerisDataJSON.GSON.fromJson(root.get("error"), AerisError.class);
        }
        JsonElement body = root.get("response");
        if (body != null && !body.isJsonNull()) {
            result.response = new ArrayList<>();
            if (body.isJsonArray()) {
                for (JsonElement element : body.getAsJsonArray()) {
                    result.response.add(AerisDataJSON.fromJson(element.getAsJsonObject()));
                }
            } else {
                result.response.add(AerisDataJSON.fromJson(body.getAsJsonObject()));
            }
        }
        return result;
    }

    public static AerisResponse failed(AerisError error) {
        AerisResponse result = new AerisResponse();
        result.error = error;
        return result;
    }

    public boolean isSuccessful() {
        return success;
    }

    public boolean isSuccessfulWithResponses() {
        return success && response != null && !response.isEmpty();
    }

    public AerisError getError() {
        return error;
    }

    public List<AerisDataJSON> getListOfResponse() {
        return response;
    }

    public AerisDataJSON getFirstResponse() {
        return response == null || response.isEmpty() ? null : response.get(0);
    }
}
