/*
 * Lets the user pick a location and a calendar day, loads an array of MyForecast for that day
 * through ForecastHelper.loadTimeMachineAsync, and merges them slot by slot into one averaged
 * forecast shown in a RecyclerView. onCreate restores the last saved location from WeatherDatabase
 * and sets the date to tomorrow. Picking a location or confirming a date calls loadForecasts.
 * loadForecasts shows a progress dialog and starts the async load. When results arrive, a
 * ForecastSummary is built on a new thread and showSummary is posted back to the UI thread. The
 * AtomicBoolean cancelled is cleared at each load, set by the progress dialog's cancel button, and
 * checked between averaging stages.
 */
package com.pa.weatherapps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.data.network.ProgressListener;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.helpers.ForecastHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import res.R;

import app.activity.BaseActivity;

import ui.HourlyForecastAdapter;

import forecast.HourlyForecastData;

import app.astro.IconMapper;
import app.astro.TimeZoneLookup;

import app.database.WeatherDatabase;

/**
 * Both bottom-navigation listeners are implemented here: a selection forwards the item id to the
 * adapter's requestMode, and a reselection is swallowed.
 */
public class AlmanacAveragerActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener,
        NavigationBarView.OnItemReselectedListener {
    /**
     * Stays null until a location is restored in onCreate or picked; loadForecasts shows an empty
     * summary while it is null.
     */
    private LatLng location;
    /**
     * Written on the UI thread by the cancel button and read by the background thread that builds
     * ForecastSummary, so it is atomic rather than a plain boolean.
     */
    private AtomicBoolean cancelled;
    /**
     * A new dialog is created by every showProgress call; onProgress retitles it and showSummary
     * hides it.
     */
    private AlertDialog progressDialog;
    /**
     * Only MONTH and DATE are ever changed after startup; the year and time of day come from the
     * startup value of now plus one day. Its zone is kept at the location's time zone.
     */
    private Calendar date;
    private RecyclerView forecastList;

    private TextView dayTextView;
    private TextView weatherIconView;
    private TextView emptyView;
    private TextView dateView;

    private ActivityResultLauncher<Intent> locationPicker;

    /**
     * Must run in onCreate, since activity result launchers have to be registered before the
     * activity is started; locationPicker is null until then.
     */
    private void registerLocationResultLauncher() {
        locationPicker = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                        /*
                            This event will be triggered by PickLocationActivity when a location has been picked.
                            The result.getData returns a bundle containing whatever data the activity has passed.
                            The scenarios to handle:
                                1. User presses cancel, return early
                                2. User actually selects a location
                        */
                    if(result.getResultCode() == RESULT_OK) {
                        // A RESULT_OK with no data or no place name is ignored, leaving the
                        // current location and date untouched.
                        Intent data = result.getData();
                        if (data == null)
                            return;
                        String placeName = data.getStringExtra("location_name");
                        if(placeName == null)
                            //This shouldn't happen however
                            return;
                        // Missing coordinates fall back to 0, so a result with a name but no
                        // extras maps to latitude 0, longitude 0.
                        double latitude = data.getDoubleExtra("latitude",0);
                        double longitude = data.getDoubleExtra("longitude",0);
                        String timezone = TimeZoneLookup.getTimeZoneId(latitude,longitude);
                        LatLng location =
                                new LatLng(latitude,longitude);
                        // Copying the old calendar first matters because setTimeZone keeps the
                        // instant, which can move the day: 23:00 on 5 March in one zone can be 6
                        // March in a zone further east. Re-setting DATE and MONTH from the copy
                        // keeps the user's chosen day, e.g. 5 March.
                        Calendar previousDate = Calendar.getInstance();
                        previousDate.setTimeZone(date.getTimeZone());
                        previousDate.setTimeInMillis(date.getTimeInMillis());
                        date.setTimeZone(TimeZone.getTimeZone(timezone));
                        date.set(Calendar.DATE,previousDate.get(Calendar.DATE));
                        date.set(Calendar.MONTH,previousDate.get(Calendar.MONTH));
                        // The field is assigned before loadForecasts, which reads it to build the
                        // ForecastHelper.
                        this.location = location;
                        if(getSupportActionBar() != null)
                            getSupportActionBar().setTitle(placeName);
                        loadForecasts();
                    }
                });
    }

    /**
     * Opens the same picker as onLocationClick; the result is handled by the launcher registered
     * in onCreate.
     */
    private void onSearchClick(View view) {
        Intent intent = new Intent(this, PickLocationActivity.class);
        locationPicker.launch(intent);
    }

    private void onLocationClick(View view) {
        Intent intent = new Intent(this, PickLocationActivity.class);
        locationPicker.launch(intent);
    }

    private void onDateClick(View view) {
        showDatePicker();
    }

    /**
     * Holds the result of averaging: averages keeps per-slot lists of strings where "N/A" marks a
     * missing value, plus a day icon glyph and its text label. All the work happens in the
     * constructor, which runs on a background thread.
     */
    private class ForecastSummary {
        HourlyForecastData averages;
        String weatherIcon;
        String description;

        /**
         * Produces an empty summary, used both for null input and whenever a cancellation is seen
         * mid-way, so showSummary never receives half-averaged lists.
         */
        void reset() {
            description = "";
            weatherIcon = "";
            averages = new HourlyForecastData(AlmanacAveragerActivity.this,null);
        }

        /**
         * averages is first built from forecasts[0], and the sizes of its lists set how many slots
         * every averaging loop fills. Each forecast also becomes an HourlyForecastData in days,
         * whose lists are read at the same indices.
         */
        ForecastSummary(MyForecast[] forecasts) {
            if (forecasts == null) {
                reset();
            }
            else {
                averages = new HourlyForecastData(AlmanacAveragerActivity.this, forecasts[0]);
                ArrayList<String> icons = new ArrayList<>();
                ArrayList<HourlyForecastData> days = new ArrayList<>();

                for (MyForecast forecast : forecasts) {
                    // A forecast with no hourly block adds no icon to the day-icon vote but still
                    // takes part in every per-slot average.
                    if (forecast.getHourly() != null)
                        icons.add(forecast.getHourly().getIcon());
                    days.add(new HourlyForecastData(AlmanacAveragerActivity.this, forecast));
                }

                //Find most common icon
                int count = 0;
                // Only a strictly greater frequency replaces the winner, so ties go to the icon
                // seen first: [rain, sun, rain, sun] gives rain. An empty list leaves weatherIcon
                // unset.
                for (String i: icons) {
                    int frequency = Collections.frequency(icons, i);
                    if (frequency > count) {
                        weatherIcon = i;
                        count = frequency;
                    }
                }

                // Cancellation is checked between stages rather than inside loops, so a cancel
                // takes effect at the next stage boundary.
                if (cancelled.get()) {
                    reset();
                    return;
                }

                // The label must be looked up from the raw icon name before the next line
                // overwrites weatherIcon with its font glyph.
                description = WeatherUtilities.getWeatherLabel(AlmanacAveragerActivity.this, weatherIcon);
                weatherIcon = IconMapper.toWeatherGlyph(AlmanacAveragerActivity.this, weatherIcon);

                //Average chance of precipitation
                int precipitationChance;
                double totalChance;

                // In each slot, a value is averaged only when valid entries outnumber "N/A"
                // entries, and the result is truncated to an int. For 40, 60, N/A: 2 > 1, so the
                // slot gets 100/2 = 50. For 40, N/A: 1 > 1 fails, so the slot gets "N/A".
                for (int i = 0; i < averages.precipitationChances.size(); i++) {
                    precipitationChance = 0;
                    int n = 0;
                    totalChance = 0;

                    for (HourlyForecastData day : days){
                        String chance = day.precipitationChances.get(i);

                        if(!chance.equals("N/A")) {
                            totalChance += Double.parseDouble(chance);
                            precipitationChance++;
                        }
                        else
                            n++;
                    }

                    if (precipitationChance > n)
                        averages.precipitationChances.set(i,String.valueOf((int)(totalChance / precipitationChance)));
                    else
                        averages.precipitationChances.set(i,"N/A");
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Average precipitation amount
                double totalAmount;
                // Unlike the other counters, this one is declared outside the slot loop and has to
                // be reset at the end of each slot.
                int precipitationAmount = 0;

                for (int i = 0; i < averages.precipitations.size(); i++) {
                    int n = 0;
                    totalAmount = 0;

                    for (HourlyForecastData day : days){
                        String amount = day.precipitations.get(i);

                        // Rainfall labels are turned back into approximate amounts. The
                        // rainfall_na label still counts as a valid entry but adds zero. Example:
                        // trace and "0.2" give 0.23 / 2 = 0.115.
                        if(!amount.equals("N/A")) {
                            //Treat trace amounts as approximations
                            if (amount.equals(getString(R.string.trace)))
                                totalAmount += 0.03;
                            else if(amount.equals(getString(R.string.very_light_rainfall)))
                                totalAmount += 0.1;

                            else if(amount.equals(getString(R.string.light_rainfall)))
                                totalAmount += 0.3;
                            else if(amount.equals(getString(R.string.moderate_rainfall)))
                                totalAmount += 0.6;
                            else if(amount.equals(getString(R.string.heavy_rainfall)))
                                totalAmount += 1.2;
                            else if (!amount.equals(getString(R.string.rainfall_na)))
                                totalAmount += Double.parseDouble(amount);
                            precipitationAmount++;
                        }
                        else
                            n++;
                    }

                    if(precipitationAmount > n) {
                        double average = totalAmount / precipitationAmount;

                        // With English units the average becomes a text description from
                        // getRainDescription. Otherwise it is truncated to three decimals: 0.11549
                        // × 1000 = 115.49, cast to 115, giving "0.115".
                        SharedPreferences preferences =
                                PreferenceManager.getDefaultSharedPreferences(AlmanacAveragerActivity.this);
                        if(preferences.getString(
                                getString(R.string.string_pref_precipitation_units_key),
                                getString(R.string.string_pref_precipitation_units_default))
                                .equals(getString(R.string.string_pref_precipitation_units_english)))
                            averages.precipitations.set(i, WeatherUtilities.getRainDescription(
                                    AlmanacAveragerActivity.this, average));
                        else
                            averages.precipitations.set(i,
                                    String.valueOf((int)(average * 1000) / 1000.0));
                    }
                    else
                        averages.precipitations.set(i,"N/A");
                    // Resets the valid count so the next slot's average is not divided by counts
                    // carried over from this one.
                    precipitationAmount = 0;
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Average temperature
                int temperature;
                double totalTemperature;

                // Same majority rule as precipitation chance. The int cast truncates toward zero,
                // so an average of -2.5 shows as -2.
                for (int i = 0; i < averages.temperatures.size(); i++) {
                    temperature = 0;
                    int n = 0;
                    totalTemperature = 0;

                    for (HourlyForecastData day : days){
                        String temp = day.temperatures.get(i);
                        if(!temp.equals("N/A")) {
                            totalTemperature += Double.parseDouble(temp);
                            temperature++;
                        }
                        else
                            n++;
                    }

                    if (temperature > n)
                        averages.temperatures.set(i,String.valueOf((int)(totalTemperature/temperature)));
                    else
                        averages.temperatures.set(i,"N/A");
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Average wind speed
                int windSpeed;
                double totalWindSpeed;

                // Wind speeds follow the same majority-of-valid rule and truncation as
                // temperatures.
                for (int i = 0; i < averages.windSpeeds.size(); i++) {
                    windSpeed = 0;
                    int n = 0;
                    totalWindSpeed = 0;

                    for (HourlyForecastData day : days){
                        String wind = day.windSpeeds.get(i);
                        if(!wind.equals("N/A")) {
                            totalWindSpeed += Double.parseDouble(wind);
                            windSpeed++;
                        }
                        else
                            n++;
                    }

                    if (windSpeed > n)
                        averages.windSpeeds.set(i,String.valueOf((int)(totalWindSpeed/windSpeed)));
                    else
                        averages.windSpeeds.set(i,"N/A");
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Average wind direction
                int windDirection;
                double sn, cs;

                // Directions are ints rather than strings, so missing values are -1 instead of
                // "N/A". Sines and cosines are summed per slot instead of the degrees themselves.
                for (int i = 0; i < averages.windDirections.size(); i++) {
                    windDirection = 0;
                    int n = 0;
                    sn = 0; cs = 0;

                    for (HourlyForecastData day : days){
                        int direction = day.windDirections.get(i);

                        if(direction != -1) {
                            sn += Math.sin(Math.toRadians(direction));
                            cs += Math.cos(Math.toRadians(direction));
                            windDirection++;
                        }
                        else
                            n++;
                    }

                    // Directions are averaged as angles (a circular mean) with -1 meaning
                    // missing, so 350 and 10 average to north (0).
                    if (windDirection > n)
                        averages.windDirections.set(i,((int) Math.round(Math.toDegrees(Math.atan2(sn, cs))) + 360) % 360);
                    else
                        averages.windDirections.set(i,-1);
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Average cloud cover
                int cloudCover;
                double totalCloudCover;

                // Cloud cover follows the same majority rule. Its truncated int strings are what
                // the icon adjustment below parses with Integer.parseInt.
                for (int i = 0; i < averages.cloudCovers.size(); i++) {
                    cloudCover = 0;
                    int n = 0;
                    totalCloudCover = 0;

                    for (HourlyForecastData day : days){
                        String cover = day.cloudCovers.get(i);
                        if(!cover.equals("N/A")) {
                            totalCloudCover += Double.parseDouble(cover);
                            cloudCover++;
                        }
                        else
                            n++;
                    }

                    if (cloudCover > n)
                        averages.cloudCovers.set(i,String.valueOf((int)(totalCloudCover / cloudCover)));
                    else
                        averages.cloudCovers.set(i,"N/A");
                }

                if (cancelled.get()) {
                    reset();
                    return;
                }

                //Most common icon for each hour
                for (int i = 0; i < averages.icons.size(); i++) {
                    String icon;
                    ArrayList<String> iconList = new ArrayList<>();

                    for (HourlyForecastData day : days){
                        iconList.add(day.icons.get(i));
                    }

                    icon = "";
                    count = 0;
                    for (String j: iconList) {
                        int frequency = Collections.frequency(iconList, j);
                        if (frequency > count) {
                            icon = j;
                            count = frequency;
                        }
                    }

                    averages.icons.set(i,icon);
                }

                //Adjust icons based on cloud cover
                for (int i = 0; i < averages.icons.size(); i++) {
                    if (!averages.cloudCovers.get(i).equals("N/A") &&
                            Integer.parseInt(averages.cloudCovers.get(i)) > 90)
                        averages.icons.set(i, getString(R.string.icon_cloudy));
                    else if (!averages.cloudCovers.get(i).equals("N/A") &&
                            Integer.parseInt(averages.cloudCovers.get(i)) > 25) {
                        if (averages.icons.get(i).equals(getString(R.string.icon_sunny)))
                            averages.icons.set(i, getString(R.string.icon_mostly_sunny));
                        else if (averages.icons.get(i).equals(getString(R.string.icon_cloudy_night)))
                            averages.icons.set(i, getString(R.string.icon_mostly_cloudy_night));
                    }

                    // This runs after the cloud adjustment, so rain overrides it. A description
                    // produced for English units is mapped back through the same label table. A
                    // metric "0.005" exceeds 0.004 and sets rain, while "0.003" leaves the icon as
                    // it is.
                    if (!averages.precipitations.get(i).equals("N/A"))
                    {
                        double amount = 0;
                        String rainfall = averages.precipitations.get(i);
                        if (rainfall.equals(getString(R.string.trace)))
                            amount = 0.03;
                        else if(rainfall.equals(getString(R.string.very_light_rainfall)))
                            amount = 0.1;
                        else if(rainfall.equals(getString(R.string.light_rainfall)))
                            amount = 0.3;
                        else if(rainfall.equals(getString(R.string.moderate_rainfall)))
                            amount = 0.6;
                        else if(rainfall.equals(getString(R.string.heavy_rainfall)))
                            amount = 1.2;
                        else if (!rainfall.equals(getString(R.string.rainfall_na)))
                            amount = Double.parseDouble(averages.precipitations.get(i));

                        if (amount > 0.004)
                            averages.icons.set(i,getString(R.string.icon_rain));
                    }
                }
            }
        }
    }

    /**
     * Copies only the picked month and day into the working calendar; the widget and selected flag
     * are ignored and the year is left unchanged.
     */
    private static void applyDateSelection(
            Calendar calendar, MaterialCalendarView widget,
            CalendarDay date, boolean selected) {
        calendar.set(Calendar.MONTH, date.getMonth());
        calendar.set(Calendar.DATE,date.getDay());
    }

    /**
     * Cancel needs no action here, because this.date is only changed by onDateConfirmed.
     */
    private static void ignoreDialogResult(DialogInterface dialog, int which) {

    }

    /**
     * Copies the picked month and day from the working calendar into the real date, then refreshes
     * the label before reloading, so the shown date matches the request.
     */
    private void onDateConfirmed(Calendar date, DialogInterface dialog, int which) {
        this.date.set(Calendar.MONTH, date.get(Calendar.MONTH));
        this.date.set(Calendar.DATE,date.get(Calendar.DATE));
        dateView.setText(WeatherUtilities.formatDateDefault(this.date,this.date.getTimeZone()));

        loadForecasts();
    }

    /**
     * Builds a calendar dialog that edits a copy of date; nothing in this.date changes until OK
     * calls onDateConfirmed.
     */
    void showDatePicker() {
        // This working calendar starts at the chosen date in the location's zone and collects the
        // picker's choice until OK is pressed.
        final Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeZone(date.getTimeZone());
        maxDate.setTimeInMillis(date.getTimeInMillis());
        MaterialCalendarView widget = new MaterialCalendarView(this);
        widget.setCurrentDate(maxDate);

        widget.setTitleFormatter(
                new DateFormatTitleFormatter(
                        new SimpleDateFormat(
                                WeatherUtilities.getAlternateDatePattern(), Locale.getDefault()
                        )
                )
        );

        widget.setDateSelected(date,true);
        widget.setOnDateChangedListener(
                (w, d, s) -> applyDateSelection(maxDate,w,d,s));

        // The selection and arrow colours follow the user's primary colour preference, as the logo
        // and navigation items do.
        widget.setSelectionColor(ColorPrefs.getPrimaryColor(this));
        widget.setArrowColor(ColorPrefs.getPrimaryColor(this));

        AlertDialog.Builder dateSelector = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setNegativeButton(getString(android.R.string.cancel),
                        (d,w) -> ignoreDialogResult(d, w))
                .setPositiveButton(getString(android.R.string.ok),
                        (d,w) -> onDateConfirmed(maxDate, d, w));

        dateSelector.setView(widget);
        dateSelector.show();
    }

    /**
     * Only raises the flag; the running load and ForecastSummary notice it at their next check.
     */
    private void onProgressCancelled(DialogInterface dialog, int which) {
        cancelled.set(true);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the cancel button is the only
     * way to stop a load. Its title starts at "0%" and onProgress updates it.
     */
    void showProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("0%");
        builder.setMessage(getString(R.string.loading_attempt_reset));
        builder.setNegativeButton(R.string.cancel_load,
                (d,w) -> onProgressCancelled(d,w));
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Must run on the UI thread because it touches views. It creates an adapter if the list has
     * none, shows the empty view when the averages hold no items, and hides the progress dialog.
     */
    void showSummary(ForecastSummary forecastSummary) {
        dayTextView.setText(forecastSummary.description);
        weatherIconView.setText(forecastSummary.weatherIcon);
        HourlyForecastAdapter adapter =
                (HourlyForecastAdapter)forecastList.getAdapter();
        if(adapter == null) {
            adapter = new HourlyForecastAdapter(this,null);
            forecastList.setAdapter(adapter);
        }
        adapter.setForecastData(forecastSummary.averages);
        if (forecastSummary.averages.getItemCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
        progressDialog.hide();
    }

    /**
     * The progress dialog is shown before the location check, because showSummary hides
     * progressDialog on both paths.
     */
    void loadForecasts() {
        //Start the progress dialog
        showProgress();

        //Quickly check if location has been set or not
        if(location == null) {
            showSummary(new ForecastSummary(null));
            return;
        }

        // Clears any earlier cancel so it does not abort this new load; the same flag object is
        // passed to the helper.
        cancelled.set(false);
        ForecastHelper forecaster = new ForecastHelper(this, location);

        forecaster.loadTimeMachineAsync(this.date, cancelled, new ProgressListener() {
            @Override
            public void onStart() {
                // Clears the previous averages when loading starts.
                showSummary(new ForecastSummary(null));
            }

            @Override
            public void onResult(Object[] output) {
                // Averaging is moved onto its own thread instead of running in the callback.
                summarizeAsync(
                        (MyForecast[])output
                );
            }

            // Builds the summary off the UI thread, then posts it back, since views may only be
            // changed on the main thread.
            private void summarizeOnBackground(MyForecast[] forecasts) {
                ForecastSummary summary = new ForecastSummary(forecasts);
                try {
                    runOnUiThread(() -> showSummaryOnUi(summary));
                }
                catch (Exception ex) {  //Catch thread UI exceptions
                    ex.printStackTrace();
                }
            }

            public void summarizeAsync(MyForecast[] forecasts) {
                new Thread(() -> summarizeOnBackground(forecasts)).start();
            }

            private void showSummaryOnUi(ForecastSummary s) {
                showSummary(s);
            }

            @Override
            public void onProgress(float progress) {
                // Progress is a fraction: 0.456 × 100 = 45.6, truncated to "45%".
                progressDialog.setTitle((int)(progress * 100) +  "%");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forecast_averager_activity);
        // Registration happens here because result launchers must be registered before the
        // activity reaches STARTED.
        registerLocationResultLauncher();

        Toolbar toolbar = findViewById(R.id.forecasts_toolbar);
        setSupportActionBar(toolbar);
        Drawable logo = ContextCompat.getDrawable(AlmanacAveragerActivity.this,R.drawable.ic_paforecast_logo_resolved);

        if(logo != null)
            logo.setColorFilter(ColorPrefs.getPrimaryColor(this), PorterDuff.Mode.SRC_ATOP);

        toolbar.setLogo(logo);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //We need to add some onClick events to some of the layout elements
        //We need to access toolbar child views by index
        View searchView = toolbar.getChildAt(1);
        searchView.setOnClickListener(this::onSearchClick);

        View locationSelector = toolbar.getChildAt(0);
        locationSelector.setOnClickListener(this::onLocationClick);

        // Created before any click handler can call loadForecasts, which dereferences it.
        cancelled = new AtomicBoolean(false);

        date = Calendar.getInstance();
        date.add(Calendar.DATE,1);

        forecastList = findViewById(R.id.forecasts_weather_list_view);
        LinearLayoutManager forecastLayout = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        forecastList.setLayoutManager(forecastLayout);
        forecastList.setNestedScrollingEnabled(false);

        BottomNavigationView forecastDays = findViewById(R.id.bottom_navigation_bar);

        forecastDays.setOnItemSelectedListener(this);
        //We need to override onNavigationItemReselected as well
        forecastDays.setOnItemReselectedListener(this);

        View currentTab = findViewById(R.id.content_view);

        dateView = findViewById(R.id.date_view);
        dayTextView = findViewById(R.id.daily_view);
        emptyView = findViewById(R.id.weather_inline);
        weatherIconView = findViewById(R.id.weather_icon);
        Typeface weatherFont = Typeface.createFromAsset(this.getAssets(),"fonts/weathericons-regular-webfont.ttf");

        weatherIconView.setTypeface(weatherFont);

        View dateSelector = findViewById(R.id.date_selector);
        dateSelector.setOnClickListener(this::onDateClick);

        String placeName = getString(R.string.place_name_default_v2);

        //Default to the local timezone
        TimeZone forecastLocationTimezone = TimeZone.getDefault();
        String latitude = "";
        String longitude = "";

        //Load the most recent location we looked for from the database
        WeatherDatabase db = new WeatherDatabase(this);
        // The last row of user data is taken as the most recent location; its location_id selects
        // the location row. Both cursors and the database are closed afterwards.
        Cursor dataCursor = db.getUserDataCursor();
        if(dataCursor.moveToLast()) {
            int locationId = dataCursor.getInt(dataCursor.getColumnIndex("location_id"));
            Cursor locationCursor = db.getLocationCursor(locationId);
            if(locationCursor.moveToFirst()) {
                placeName = locationCursor.getString(locationCursor.getColumnIndex("location_name"));
                latitude = locationCursor.getString(locationCursor.getColumnIndex("latitude"));
                longitude = locationCursor.getString(locationCursor.getColumnIndex("longitude"));
                forecastLocationTimezone = TimeZone.getTimeZone(locationCursor.getString(locationCursor.getColumnIndex("timezone")));
            }
            locationCursor.close();
        }
        dataCursor.close();
        db.close();

        date.setTimeZone(forecastLocationTimezone);
        if(getSupportActionBar()!= null)
            getSupportActionBar().setTitle(placeName);
        //Check if latitude and longitude are not empty before attempting to convert them
        if(!latitude.isEmpty() && !longitude.isEmpty()) {
            double latitudeF = Double.parseDouble(latitude);
            double longitudeF = Double.parseDouble(longitude);
            location = new LatLng(latitudeF,longitudeF);
        }

        //Set up colors
        int primaryColor = ColorPrefs.getPrimaryColor(this);
        int secondaryColor = ColorPrefs.getSecondaryColor(this);
        int textColor = primaryColor;

        // The first state set that matches wins: pressed, checked or selected items use the
        // primary colour. The empty set matches anything, so it must stay last as the dark-gray
        // default.
        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        primaryColor,
                        primaryColor,
                        primaryColor,
                        ContextCompat.getColor(this, R.color.dark_gray)
                }
        );

        forecastDays.setItemTextColor(stateList);
        forecastDays.setItemIconTintList(stateList);

        dayTextView.setTextColor(textColor);
        emptyView.setTextColor(textColor);
        currentTab.setBackgroundColor(secondaryColor);
        toolbar.setBackgroundColor(WeatherUtilities.scaleColor(secondaryColor, 0.9f));

        Window window = getWindow();
        // Let the window draw the system bar backgrounds instead of a translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // An adapter is set up front so navigation selections reach requestMode even before any
        // forecast has loaded.
        forecastList.setAdapter(new HourlyForecastAdapter(this, null));
    }

    /**
     * The return value of requestMode decides whether the tapped item is shown as selected; with
     * no adapter the selection is always accepted.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        HourlyForecastAdapter adapter = (HourlyForecastAdapter) forecastList.getAdapter();
        if(adapter != null) {
            return adapter.requestMode(itemId);
        }
        return true;
    }

    /**
     * Having a reselect listener stops the navigation bar from routing a reselection to
     * onNavigationItemSelected, so tapping the current tab does not call requestMode again.
     */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
    }

    /**
     * Routes through the back-press dispatcher so any registered back callbacks run as they would
     * for the system back button.
     */
    private void goBack() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //The action bar's up button
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
