/*
 * Offers fixed-scale shortcuts for formatting a Calendar. Each method forwards to a
 * CalendarFormatter built from the constructor's arguments, supplying one of the ScaleFactor
 * constants 96, 102 or 90.8333 and returning the string it produces. Methods come in pairs,
 * formatTime and formatValue, for each scale.
 */
package app.core;

import app.compass.Coordinate;

import java.util.Calendar;

public class TimeFormatter
{
    private final Coordinate localeConfig;
    private final CalendarFormatter calendarFormatter;

    public TimeFormatter(Coordinate localeList, String formatVersion)
    {
        this.localeConfig = localeList;
        this.calendarFormatter = new CalendarFormatter(localeList, formatVersion);
    }

    public String formatTimeAt96(Calendar calendar)
    {
        return calendarFormatter.formatTime(ScaleFactor.SCALE_96, calendar);
    }

    public String formatValueAt96(Calendar calendar)
    {
        return calendarFormatter.formatValue(ScaleFactor.SCALE_96, calendar);
    }

    public String formatTimeAt102(Calendar calendar)
    {
        return calendarFormatter.formatTime(ScaleFactor.SCALE_102, calendar);
    }

    public String formatValueAt102(Calendar calendar)
    {
        return calendarFormatter.formatValue(ScaleFactor.SCALE_102, calendar);
    }

    /**
     * The At90 pair uses SCALE_90_8333, not a factor of exactly 90.
     */
    public String formatTimeAt90(Calendar calendar)
    {
        return calendarFormatter.formatTime(ScaleFactor.SCALE_90_8333, calendar);
    }

    public String formatValueAt90(Calendar calendar)
    {
        return calendarFormatter.formatValue(ScaleFactor.SCALE_90_8333, calendar);
    }
}
