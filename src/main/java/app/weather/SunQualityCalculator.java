/*
 * Adds nothing to KeyValue; the constructor only passes icon and temperature up.
 */
package app.weather;

/**
 * Marker data of a map observation: the condition icon name as key and the temperature as value.
 */
public class SunQualityCalculator extends KeyValue {

  public SunQualityCalculator(String icon, String temp) {
    super(icon, temp);
  }
}
