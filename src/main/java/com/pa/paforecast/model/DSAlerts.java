package com.pa.paforecast.model;

/**
 * One Dark Sky weather alert.
 */
public class DSAlerts {
}
