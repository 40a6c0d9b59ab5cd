/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pa.weatherapps.inspire;

public abstract class InspireBase {
}
