// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.model;

/** A forecast position of a cyclone; it has the same parts as a past track position. */
public class TropicalCycloneForecast extends TropicalCycloneTrack {
}
