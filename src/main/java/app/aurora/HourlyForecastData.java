/*
 * Turns an hourly forecast into aligned string lists for an hourly view, plus click listeners that
 * reveal photography tips. Two constructors fill the same lists from two forecast models. The
 * view-based one also reads the user's tag string from WeatherDatabase and builds one
 * RevealClickListener per distinct icon. The listeners read the outer object's context, rootView
 * and indexes, so indexes must be set before any listener is built, which the constructor's order
 * ensures. Callers read the public lists by index and fetch a listener from buttonsByIcon by icon
 * string.
 */
package app.aurora;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import app.astro.IconMapper;
import app.data.CompleteForecast;
import app.database.WeatherDatabase;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.google.android.gms.maps.model.LatLng;
import com.pa.appleweatherkit.model.Hours;
import com.pa.paforecast.model.DSHour;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.helpers.TimeUtils;
import com.pa.weatherapps.helpers.WeatherTextHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Builds parallel per-hour display lists for up to the first 24 hourly items; every list gets
 * exactly one entry per hour, so an index is the same hour in all of them.
 */
public class HourlyForecastData {


    /**
     * Holds the raw hour objects from whichever model built this instance, including any hours
     * past the 24 that are listed.
     */
    public List hours=new ArrayList();

    /**
     * Also used inside the listeners, for tip strings and for finding strings to show.
     */
    Context context;
    /**
     * The view that the listeners reveal. The MyForecast constructor never sets it, so onClick
     * there returns at once.
     */
    View rootView;

    /**
     * Maps an icon string to its RevealClickListener. Only the view-based constructor fills it.
     */
    public HashMap buttonsByIcon;
    public ArrayList<String> times;
    public ArrayList<String> temperatures;
    public ArrayList<String> precipitations;
    public ArrayList<String> precipitationChances;
    public ArrayList<String> windLabels;
    public ArrayList<String> cloudCovers;
    public ArrayList<String> windSpeeds;
    /**
     * Holds Integer bearings taken as given, with no unit conversion, unlike the formatted string
     * lists.
     */
    public ArrayList<Integer> windDirections;
    public ArrayList<String> icons;
    /**
     * Tag numbers split from the stored photographer_types string. Each tag becomes one tip in
     * every listener.
     */
    String[] indexes;

    /**
     * Counts icons, which grow in step with every other per-hour list.
     */
    public int getItemCount() {
        return icons.size();
    }

    /**
     * The same lists from a Dark Sky forecast (the almanac's past days): "N/A" where an hour lacks
     * a value, -1 for a missing wind direction, and the hour's Dark Sky icon code.
     */
    public HourlyForecastData(Context context, MyForecast forecast) {
        this.context = context;
        buttonsByIcon = new HashMap();
        times = new ArrayList();
        temperatures = new ArrayList();
        precipitations = new ArrayList();
        precipitationChances = new ArrayList();
        windLabels = new ArrayList();
        cloudCovers = new ArrayList();
        windSpeeds = new ArrayList();
        windDirections = new ArrayList();
        icons = new ArrayList();
        // A missing forecast or hourly block leaves every list empty, so getItemCount returns 0.
        if (forecast == null || forecast.getHourly() == null || forecast.getHourly().getData() == null) return;

        // Times are shown in the forecast's own zone, not the device's. An id that TimeZone does
        // not know gives GMT.
        TimeZone tz = TimeZone.getTimeZone(forecast.getTimezone());
        hours = forecast.getHourly().getData();
        // One calendar is reused for every hour, and only its instant changes.
        Calendar forecastTimeCal = Calendar.getInstance();
        forecastTimeCal.setTimeZone(tz);
        for (int i = 0; i < hours.size() && i < 24; i++) {
            DSHour hour = (DSHour) hours.get(i);
            icons.add(hour.getIcon() != null ? hour.getIcon() : "");
            windLabels.add("");
            // Hour times here are epoch seconds, so they are scaled to milliseconds.
            forecastTimeCal.setTimeInMillis(hour.getTime() * 1000L);
            times.add(WeatherUtilities.formatTimeForDisplay(context, forecastTimeCal, tz));
            temperatures.add(hour.getTemperature() != null ? String.valueOf(hour.getTemperature()) : "N/A");
            // Locale.US keeps a dot as the decimal separator, so a converted 0.126 shows as "0.13"
            // in any locale.
            precipitations.add(hour.getPrecipIntensity() != null
                    ? String.format(Locale.US, "%.2f", WeatherUtilities.convertDistance(context, hour.getPrecipIntensity())) : "N/A");
            // The probability is scaled to percent, so 0.45 becomes "45".
            precipitationChances.add(hour.getPrecipProbability() != null ? String.valueOf(Math.round(hour.getPrecipProbability() * 100)) : "N/A");
            // intValue truncates rather than rounds, so a converted 12.9 shows as "12".
            windSpeeds.add(hour.getWindSpeed() != null ? String.valueOf(WeatherUtilities.convertSpeed(context, hour.getWindSpeed()).intValue()) : "N/A");
            windDirections.add(hour.getWindBearing() != null ? hour.getWindBearing() : -1);
            cloudCovers.add(hour.getCloudCover() != null ? String.valueOf(Math.round(hour.getCloudCover() * 100)) : "N/A");
        }
    }

    public HourlyForecastData(Context context, CompleteForecast forecast, View view) {

        this.context=context;
        this.rootView = view;
        buttonsByIcon = new HashMap();
        times = new ArrayList();


        temperatures = new ArrayList();
        precipitations = new ArrayList();
        precipitationChances = new ArrayList();
        windLabels = new ArrayList();
        cloudCovers = new ArrayList();
        windSpeeds = new ArrayList();
        windDirections = new ArrayList();
        icons =new ArrayList();



        // Classifies each hour's start time. Only types 2 and 3 get a label in the switch below.
        WeatherTextHelper helper = new WeatherTextHelper(context);

        // Null or empty hourly data returns with all lists empty, before the database is read, so
        // indexes stays null and no buttons are made.
        if (forecast == null || forecast.getForecastHourlyHours() == null || forecast. getForecastHourlyHours().isEmpty()) {
            return;
        }

 // Every calendar below uses this zone, so day boundaries are those of the forecast's place.
 TimeZone tz = TimeZone.getTimeZone( forecast.getTimezone());

        LatLng latLng = new LatLng(forecast.getLatitude(), forecast.getLongitude());
        hours = forecast.getForecastHourlyHours();


        // Current start time of each hour item
        Calendar forecastTimeCal = Calendar.getInstance();
        // Holds the hour that each item's day of month is compared against.
        Calendar previousForecastTimeCal = Calendar.getInstance();
        forecastTimeCal.setTimeZone(tz);
        previousForecastTimeCal.setTimeZone(tz);

        // Caps the output at 24 hours even when the forecast holds more.
        for (int i = 0; (    i < hours.size() ) && (i < 24); i++) {
            // Items are cast from the raw list, so the list must hold Hours objects.
            Hours hour = (Hours)hours.get(i);


            // Passes null, so every hour gets the same icon string and buttonsByIcon ends up with
            // a single entry.
            String iconString = IconMapper.getIcon(context,null);

            icons.add(iconString);

            // requireNonNull throws out of the constructor when an hour has no start time; unlike
            // the value fields below, it is not caught.
            switch (helper.getTimeType(forecast,    Objects.requireNonNull(hour.getForecastStart()))) {
                case 2 -> {
                    windLabels.add(context.getString(ResourceIds2.typeTwoHourLabel) + " ->");
                }
                case 3 -> {
                    windLabels.add(context.getString(ResourceIds2.typeThreeHourLabel) + "  ->");
                }
                default -> {
                    windLabels.add("");
                }
            }

                // Start time of this hour item
                long forecastTime=TimeUtils.toEpochMillis(Objects.requireNonNull(hour.getForecastStart()),forecast.getTimezone());
                // The start instant is converted with the forecast's zone id, and the day check
                // and the displayed text both use it.
                forecastTimeCal.setTimeInMillis(forecastTime);


                // The comparison hour is two items back, not one; for i of 0 and 1 the previous
                // calendar still holds the time it was created with.
                if (i > 1) {


               // Reading item i - 2 also needs a start time, and a null there throws out of the
               // constructor just as one for the current hour does.
               long fc=     TimeUtils.toEpochMillis(Objects.requireNonNull(((Hours) hours.get(i - 2)).getForecastStart()),forecast.getTimezone());

                    previousForecastTimeCal.setTimeInMillis(fc) ;
                }

                // Display the time string
                if ((( i != 0)) && (forecastTimeCal.get(Calendar.DAY_OF_MONTH) == previousForecastTimeCal.get(Calendar.DAY_OF_MONTH))) {

                    times.add (WeatherUtilities .formatTimeForDisplay(context, forecastTimeCal, tz));
                }
                else
                {
                    times.add ( WeatherUtilities .formatTimeForDisplay(context,forecastTimeCal, tz));
                }



                // Each field has its own try so one bad value adds a placeholder instead of
                // dropping the hour, keeping the lists aligned.
                try {
                    temperatures.add ( String.valueOf(  hour.getTemperature()));
                } catch (Exception exception) {

                    Log.e("HFDataHelper1", "temperatureValues:" + exception.getLocalizedMessage());
                    temperatures.add ( "N/A");
                }


                try {



                    // This format uses the device's default locale, so the decimal separator
                    // follows the device, unlike the Locale.US format in the other constructor.
                    String precipitationValue =   String.format("%.2f",WeatherUtilities.convertDistance(context,hour.getPrecipitationIntensity()));



                    precipitations.add ( precipitationValue);
                } catch (Exception exception) {




                    Log.e("HFDataHelper1", "precipitationValues:" + exception.getLocalizedMessage());
                    precipitations.add ( "N/A");
                }

                try {
                    // The chance is scaled by 100 and rounded, so 0.356 becomes "36".
                    precipitationChances.add ( String.valueOf(Math.round(  Objects.requireNonNull(hour.getPrecipitationChance())*100)));
                } catch (Exception exception) {






                    Log.e("HFDataHelper1", "precipitationValues:" + exception.getLocalizedMessage());
                    precipitationChances.add ( "N/A");
                }

                try {
                    // Any exception from the speed conversion puts "N/A" in this hour's slot.
                    windSpeeds.add ( String.valueOf(WeatherUtilities.convertSpeed(context,  hour.getWindSpeed()).intValue()) );
                } catch (Exception exception) {
                    Log.e("HFDataHelper1", "precipitationValues:" + exception.getLocalizedMessage());
                    windSpeeds.add ( "N/A");
                }

                try {
                    // A direction that does not parse as an integer falls back to 0, an Integer
                    // rather than a string like the other lists.
                    windDirections.add ( Integer.valueOf(String.valueOf(hour.getWindDirection())) );
                } catch (Exception exception) {

                    Log.e("HFDataHelper1", "precipitationValues:" + exception.getLocalizedMessage());
                    windDirections.add ( 0);
                }

                try {
                    // Cloud cover is scaled like the chance, so 0.8 becomes "80".
                    cloudCovers.add ( String.valueOf(Math.round(   Objects.requireNonNull(hour.getCloudCover())*100)));
                }
                catch (Exception exception) {

                    Log.e("HFDataHelper1", "precipitationValues:" + exception.getLocalizedMessage());
                    cloudCovers.add ( "N/A");
                }
        }



          // Gather user data from DB
        WeatherDatabase weatherDatabase = new WeatherDatabase(context);
        // The cursor and database are closed before any listener is built, so the listeners keep
        // only the split tags.
        Cursor cursor = weatherDatabase.getUserDataCursor();
        String tags = null;

        // Only the last row of user data is used; with no rows, tags stays null.
        if (cursor.moveToLast()) {


            // Reads the column by name from the final row.
            tags= cursor.getString(cursor.getColumnIndex("photographer_types"));

        }
        cursor.close();
        weatherDatabase.close();


        // An empty or missing tag list becomes "0", so indexes always has at least one entry
        // before the listeners read it.
        if( tags  == null || tags.isEmpty()) {
            tags = String.valueOf (0);
        }

        indexes =WeatherUtilities.splitTags(tags);



             // Set up an info button listener for each distinct icon
        for (String weatherIcon : new  HashSet<String>(icons)) {

            // The HashSet drops duplicate icons, so each distinct icon gets one listener. Set
            // order is not the order of the hours.
            Log.e("HFDataHelper1", "weatherIcon:" + weatherIcon);
            // Each listener gets the forecast's single daylight flag, so its tips are the same for
            // every hour that shows that icon. "this." ties the inner listener to this object's
            // fields.
            buttonsByIcon.put(weatherIcon,  this. new RevealClickListener(weatherIcon, forecast. getDaylight()));}



    }


    /**
     * Shows a circular reveal of rootView with tips for one icon, one tip per tag index.
     */
    private class RevealClickListener implements View.OnClickListener {
        /**
         * Kept on the listener so the hide animation's end callback can start the same reveal.
         */
        private Animator revealAnimator;
        /**
         * Found again on every click, so cycleText needs onClick to have run first.
         */
        private TextView label;
        /**
         * Tips are built once at construction, in the order of indexes, and index 0 is the one
         * shown first.
         */
        private final  ArrayList texts= new   ArrayList();

        RevealClickListener(String iconName, boolean isDaylight) {
            String tagList[] = indexes;
            for ( String now : tagList) {
                // parseInt throws if a tag is not numeric, aborting the adapter constructor.
                texts.add( WeatherUtilities.getPhotographyTip(context, iconName, Integer.parseInt(now), isDaylight));
            }
        }

        private void cycleText(View view) {
            // Wraps around, so after the last tip the first one is shown again.
            int nextIndex = ((Integer) label.getTag() + 1) % texts.size();
            label.setText((CharSequence) texts.get(nextIndex));
            label.setTag(nextIndex);
        }

        @Override
        public void onClick(View view) {
            if (rootView == null) return;

            label = rootView.findViewById(ResourceIds.tipText);
            final ImageButton reset =  rootView.findViewById(ResourceIds.nextTipButton);

            // The next button is only shown when there is more than one tip to cycle.
            if (texts.size() > 1) {
                // Setting the listener again on each click replaces the old one, so only one
                // handler is attached at a time.
                reset.setOnClickListener(v -> cycleText(v));
                reset.setVisibility(View.VISIBLE);
            } else {
                reset.setVisibility(View.GONE);
            }

            // For a 1080 by 1920 view the centre is 540, 960, and the end radius below comes to
            // about 1101.
            int centerX = rootView.getWidth() / 2;
            int centerY = rootView.getHeight() / 2;
            float startRadius = 0;
            // The end radius is the half-diagonal from the centre to a corner, so the reveal
            // covers the whole view.
            float endRadius = (float) Math.hypot(centerX, centerY);

            revealAnimator = ViewAnimationUtils.createCircularReveal(rootView, centerX, centerY, startRadius, endRadius);
            // Opening takes 250 ms. When the view is already open, the 200 ms close runs first, so
            // the whole change takes about 450 ms.
            revealAnimator.setDuration(250);

            // A visible view first shrinks closed, then resets to the first tip and reopens; a
            // hidden view resets and opens at once.
            if (rootView.getVisibility() == View.VISIBLE) {
                Animator hideAnimator = ViewAnimationUtils.createCircularReveal(rootView, centerX, centerY, endRadius, startRadius);
                hideAnimator.setDuration(200);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        label.setText((CharSequence) texts.get(0));
                        label.setTag(0);
                        // The isRunning check keeps a reveal that has already started from being
                        // started twice.
                        if (!revealAnimator.isRunning()) revealAnimator.start();
                    }
                });
                hideAnimator.start();
            } else {
                label.setText((CharSequence) texts.get(0));
                label.setTag(0);
                // The view is made visible before the reveal starts, so the reveal is drawn as it
                // grows.
                rootView.setVisibility(View.VISIBLE);
                revealAnimator.start();
            }
        }
    }
}
