/*
 * Builds one SolarEventCalculator for a coordinate and time zone when constructed, then answers
 * rise and set queries for any date. Each query passes the ScaleFactor's value as the Zenith. Both
 * public methods go through format, which turns a null result into the fixed marker and otherwise
 * prints the event in the same zone the calculator used.
 */
package app.core;

import app.compass.Coordinate;

import com.luckycatlabs.sunrisesunset.Zenith;
import com.luckycatlabs.sunrisesunset.calculator.SolarEventCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The zenith-based solar event times of a coordinate in a time zone, as 12-hour "hh:mm" texts
 * without a marker ("99:99" when the sun never reaches the zenith that day): formatTime gives the
 * rise, formatValue the set.
 */
public class CalendarFormatter
{
    /**
     * Callers can compare against this text to spot a day with no event. It cannot match a real
     * result, since hh only runs from 01 to 12.
     */
    private static final String NO_EVENT = "99:99";

    private final SolarEventCalculator calculator;
    private final TimeZone timeZone;

    public CalendarFormatter(Coordinate coordinate, String timeZoneId)
    {
        // TimeZone.getTimeZone falls back to GMT for an unknown id, so a misspelt id gives GMT
        // times rather than an error.
        this.timeZone = TimeZone.getTimeZone(timeZoneId);
        this.calculator = new SolarEventCalculator(
                new Location(coordinate.getLatitude().doubleValue(), coordinate.getLongitude().doubleValue()), timeZone);
    }

    public String formatTime(ScaleFactor scale, Calendar calendar)
    {
        return format(calculator.computeSunriseCalendar(new Zenith(scale.getValue().doubleValue()), calendar));
    }

    public String formatValue(ScaleFactor scale, Calendar calendar)
    {
        return format(calculator.computeSunsetCalendar(new Zenith(scale.getValue().doubleValue()), calendar));
    }

    private String format(Calendar event)
    {
        if (event == null) {
            return NO_EVENT;
        }
        // With hh and no AM/PM marker, events at 06:30 and 18:30 both print as 06:30. A new
        // formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm", Locale.US);
        // Without this line the formatter would use the device's default zone, shifting the
        // printed time away from the location's.
        format.setTimeZone(timeZone);
        return format.format(event.getTime());
    }
}
