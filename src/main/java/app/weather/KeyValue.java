/*
 * Pairs a string key with a string value, both fixed at construction.
 */
package app.weather;

public class KeyValue {

  public final String key;
  public final String value;

  public KeyValue(String k, String v) {
    key = k;
    value = v;
  }
}
