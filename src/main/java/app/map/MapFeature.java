/*
 * Holds one public, mutable text field, version, which is null until assigned.
 */
package app.map;

/**
 * The light-pollution tile set's version.json: the version the tiles on the server carry.
 */
public class MapFeature
{
    public String version;
}
