package com.pa.paforecast.model;

/**
 * The minutely block of a Dark Sky forecast.
 */
public class DSMinutely {
}
