// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * One entry of a response. The fields the handlers read directly are parsed here; the response
 * classes read their own parts of the entry through get().
 */
public class AerisDataJSON {
    static final Gson GSON = new Gson();

    public String id;
    public AerisLocation loc;
    public Place place;
    public OutlookDetails details;
    public GeoPoly geoPoly;
    public GeoPoly errorCone;
    public List<TropicalCycloneTrack> track;
    public List<TropicalCycloneForecast> forecastTropical;

    private transient JsonObject json;

    public static AerisDataJSON fromJson(JsonObject json) {
        AerisDataJSON data = GSON.fromJson(json, AerisDataJSON.class);
        data.json = json;
        return data;
    }

    /** The member name of this entry parsed as type, or null when the entry has none. */
    public <T> T get(String name, Class<T> type) {
        if (json == null || !json.has(name) || json.get(name).isJsonNull()) return null;
        return GSON.fromJson(json.get(name), type);
    }

    public static class OutlookDetails {
        public Risk risk;
    }

    public static class Risk {
        public String type;
    }

    /** GeoJSON geometry: coordinates is a list of polygons, each a list of rings of [lon, lat]. */
    public static class GeoPoly {
        public String type;
        public Object coordinates;
    }
}
