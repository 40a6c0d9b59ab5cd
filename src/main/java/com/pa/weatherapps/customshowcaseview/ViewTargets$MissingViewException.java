/*
 * A checked exception type that adds no fields or behavior to Exception.
 */
package com.pa.weatherapps.customshowcaseview;

public class ViewTargets$MissingViewException extends Exception {
}
