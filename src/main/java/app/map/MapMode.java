/*
 * Two map modes, General and EditLocation; nothing here gives them behavior.
 */
package app.map;

public enum MapMode
{
    General, EditLocation
}
