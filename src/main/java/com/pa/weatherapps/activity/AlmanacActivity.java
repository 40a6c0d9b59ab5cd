/*
 * Shows an almanac screen for one place with two parts: a day-of-year summary and the hourly
 * history of one past day. The summary asks ForecastHelper for the forecasts of the month and day
 * held in selectedDate, then merges them on a worker thread in ForecastSummary into one set of
 * hourly values, a label and an icon. The history asks ForecastHelper2 for the day held in
 * currentDate and shows its hours through HourlyAdapter. The place comes from the last stored user
 * row at start-up or from PickLocationActivity later. The location, both calendars and the shared
 * cancel flag tie the loaders, dialogs and handlers together, and neither loader runs until the
 * user picks a date or a place.
 */
package com.pa.weatherapps.activity;

import app.api.ForecastFetcher;
import app.activity.BaseActivity;
import app.database.WeatherDatabase;
import app.aurora.HourlyForecastData;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.HourlyAdapter;
import app.ui.HourlyForecastAdapter;
import app.astro.IconMapper;
import app.astro.TimeZoneLookup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.pa.paforecast.model.DSHour;
import com.pa.paforecast.model.DSHourly;
import com.pa.paforecast.model.MyForecast;
import com.pa.weatherapps.data.network.ProgressListener;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.ForecastHelper;
import com.pa.weatherapps.helpers.ForecastHelper2;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.upgrade.UpgradeActivity;
import com.pa.weatherapps.view.CustomLinerLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.DateFormatTitleFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the bottom navigation's listener for both selection and reselection, so navigation taps
 * reach onNavigationItemSelected.
 */
public class AlmanacActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {

    private TextView summaryView;
    private TextView iconView;
    private TextView emptyView;
    private RecyclerView dailyList;
    /**
     * Day used by the summary, starting as tomorrow; only its month, day and time zone are changed
     * later, so its year stays the one set at creation.
     */
    private Calendar selectedDate;
    private TextView selectedDateView;
    private AlertDialog loadingDialog;
    private Toolbar toolbar;
    private ActivityResultLauncher<Intent> locationLauncher;
    /**
     * Stays null until a stored location or a picked one is found; both loaders then show their
     * empty state instead of fetching.
     */
    private LatLng location;
    private String locationName;
    /**
     * Shared between the UI thread and worker threads: the loading dialog's cancel button sets it,
     * loadForecast clears it, and ForecastSummary polls it between merge stages.
     */
    private AtomicBoolean cancelled;
    private RecyclerView hourlyList;
    private TextView summaryText;
    private TextView hourlyIconView;
    private TextView emptyHourlyView;
    private TextView messageView;
    private CardView dateCard;
    /**
     * Past day used by the hourly history, starting as yesterday; onDatePicked only accepts dates
     * that are not later than now.
     */
    private Calendar currentDate;
    private TextView currentDateView;
    private Context context;
    private CardView forecastCard;
    private CardView weatherCard;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(LayoutRes.activityAlmanac);
        context = this;
        // The launcher is registered during onCreate because result launchers must exist before
        // the activity is started.
        locationLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLocationResult);

        setupToolbar();
        initViews();

        setupDailyList();
        applyThemeColors();
        loadUserLocation();
        setupClickListeners();

        updateCardVisibility();
    }
    /**
     * Hides premium cards if user is NOT premium and shows upgrade prompt.
     */
    private void updateCardVisibility() {
        // For non-premium users the weather card, which opens the calendar, and the forecast card
        // are hidden, and a dialog that cannot be dismissed by tapping outside offers the upgrade.
        boolean isPremium = WeatherUtilities.isPremium(this);
        if (isPremium) {
            weatherCard.setVisibility(View.VISIBLE);
            forecastCard.setVisibility(View.VISIBLE);
        } else {

            weatherCard.setVisibility(View.GONE);
            forecastCard.setVisibility(View.GONE);

            // Show upgrade prompt to the user
            showUpgradePrompt();
        }
    }


    // --- Setup Methods ------------------------------------------------------

    private void initViews() {
        weatherCard = findViewById(ResourceIds.weatherCard);
        forecastCard = findViewById(ResourceIds.forecastCard);
        messageView = findViewById(ResourceIds.messageText);
        cancelled = new AtomicBoolean(false);

        selectedDate = Calendar.getInstance();
        // Starts one day ahead of now, so if today is the 14th the first summary date is the 15th.
        selectedDate.add(Calendar.DAY_OF_MONTH, 1);

        selectedDateView = findViewById(ResourceIds.selectedDateText);
        currentDateView = findViewById(ResourceIds.currentDateText);
        summaryView = findViewById(ResourceIds.summaryText);
        emptyView = findViewById(ResourceIds.emptyText);
        iconView = findViewById(ResourceIds.iconText);
        // One typeface object serves both icon views, which show glyph strings produced by
        // IconMapper.
        Typeface weatherFont = Typeface.createFromAsset(getAssets(), "fonts/weathericons-regular-webfont.ttf");
        iconView.setTypeface(weatherFont);

        currentDate = Calendar.getInstance();
        // Starts one day back, and the label is filled at once so the card shows yesterday before
        // any history is loaded.
        currentDate.add(Calendar.DAY_OF_MONTH, -1);

        hourlyIconView = findViewById(ResourceIds.hourlyIconText);
        summaryText = findViewById(ResourceIds.hourlySummaryText);
        hourlyIconView.setTypeface(weatherFont);
        currentDateView.setText(WeatherUtilities.formatCalendarWithPattern(currentDate, currentDate.getTimeZone()));

        hourlyList = findViewById(ResourceIds.hourlyList);
        dateCard = findViewById(ResourceIds.dateCard);

        CustomLinerLayout cll1 = new CustomLinerLayout(this, RecyclerView.VERTICAL, 1, false);
        hourlyList.setLayoutManager(cll1);
        hourlyList.setNestedScrollingEnabled(false);
        // Installed with no data so later updates can cast getAdapter() to HourlyAdapter and just
        // swap the data.
        HourlyAdapter adapter = new HourlyAdapter(context, null);
        hourlyList.setAdapter(adapter);
    }

    private void setupDailyList() {
        dailyList = findViewById(ResourceIds.dailyList);
        CustomLinerLayout cll = new CustomLinerLayout(this, RecyclerView.VERTICAL, 1, false);
        dailyList.setLayoutManager(cll);
        dailyList.setNestedScrollingEnabled(false);
        // Empty adapter for the same reason; updateDailyForecast replaces its data instead of the
        // adapter.
        HourlyForecastAdapter a = new HourlyForecastAdapter(this, null);
        dailyList.setAdapter(a);

    }

    private void setupClickListeners() {
        // Date button
        dateCard.setOnClickListener(this::onDateButtonClicked);

        // Calendar button
        findViewById(ResourceIds.weatherCard).setOnClickListener(this::onCalendarButtonClicked);

    }
    /** Applies color scheme for UI elements */
    private void applyThemeColors() {
        int primary = ColorPrefs.getPrimaryColor(this);
        int secondary = ColorPrefs.getSecondaryColor(this);

        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback; pressed, checked and selected items get the primary colour, all others the
        // default text colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                primary,primary,primary,
                ContextCompat.getColor(this, ColorRes.defaultTextColor)
        };
        ColorStateList navColor = new ColorStateList(states, colors);

        BottomNavigationView nav = findViewById(ResourceIds.bottomNavigation);
        nav.setOnItemSelectedListener(this);
        nav.setOnItemReselectedListener(this);
        nav.setItemTextColor(navColor);
        nav.setItemIconTintList(navColor);

        summaryView.setTextColor(primary);
        emptyView.setTextColor(primary);


        findViewById(ResourceIds.mainLayout).setBackgroundColor(secondary);
        // The toolbar uses the background colour scaled by 0.9 so it stands apart from the main
        // layout.
        toolbar.setBackgroundColor(WeatherUtilities.scaleColor(secondary, 0.9f));
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This view is first looked up here rather than in initViews, so updateHourlyForecast
        // depends on this method having run.
        emptyHourlyView = findViewById(ResourceIds.emptyHourlyText);
        emptyHourlyView.setTextColor(primary);
        summaryText.setTextColor(primary);

    }

    /** Configures the toolbar with logo and navigation */
    private void setupToolbar() {
        toolbar = findViewById(ResourceIds.toolbar);
        setSupportActionBar(toolbar);
        Drawable d = ContextCompat.getDrawable(this, DrawableRes.toolbarLogo);
        // requireNonNull throws at once if the logo drawable cannot be loaded, rather than failing
        // later in setLogo.
        Objects.requireNonNull(d).setColorFilter(ColorPrefs.getPrimaryColor(this), PorterDuff.Mode.SRC_ATOP);
        toolbar.setLogo(d);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The two toolbar children are reached by index after the action bar and logo are set, and
        // both open the same location picker.
        toolbar.getChildAt(1).setOnClickListener(this::onLocationClicked);
        toolbar.getChildAt(0).setOnClickListener(this::onLocationPickClicked);
    }

    // --- Event Handlers -----------------------------------------------------

    /** Called when user selects a date from the picker */
    private void onDatePicked(DatePicker dp, DialogInterface d, int w) {
        // Shows the hourly card with its historical title, then builds the picked day in
        // currentDate's zone, keeping the current time of day.
        TextView title = findViewById(ResourceIds.hourlyTitleText);
        CardView card= findViewById(ResourceIds.hourlyCard);
        title.setText(getString(ResourceIds2.historicalTitle));
        title.setTextColor(ContextCompat.getColor(this, ColorRes.defaultTextColor));
        summaryText.setVisibility(View.VISIBLE);
        hourlyIconView.setVisibility(View.VISIBLE);
        card.setVisibility(View.VISIBLE);
        Calendar current = Calendar.getInstance();
        current.setTimeZone(currentDate.getTimeZone());
        current.set(Calendar.YEAR, dp.getYear());
        current.set(Calendar.MONTH, dp.getMonth());
        current.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
        // Because the time of day comes from now, picking today gives an instant just before now
        // and is accepted, while any later day shows the error toast and leaves currentDate
        // unchanged.
        if (current.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
            Toast.makeText(context, getString(ResourceIds2.futureDateError), Toast.LENGTH_SHORT).show();
        } else {
            // Only an accepted date is copied into currentDate, and the history is then reloaded
            // for the stored location.
            currentDate.setTimeInMillis(current.getTimeInMillis());
            currentDateView.setText(WeatherUtilities.formatCalendarWithPattern(currentDate, currentDate.getTimeZone()));
            loadHistoricalForecast(location, locationName, currentDate.getTimeZone());
        }
    }

    /** Called when date picker is cancelled */
    private static void onPickerCancelled(DialogInterface d, int w) { d.cancel(); }

    /**
     * Opens a spinner-style date picker that starts on currentDate and cannot go past yesterday.
     */
    private void onDateButtonClicked(View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        DatePicker dp = new DatePicker(context);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeZone(currentDate.getTimeZone());
        yesterday.set(Calendar.YEAR, dp.getYear());
        yesterday.set(Calendar.MONTH, dp.getMonth());
        // The picker starts on today, so this copy of now with the picker's year and month, moved
        // back one day, is yesterday; on the 14th the latest choice is the 13th.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        dp.setMaxDate(yesterday.getTimeInMillis());
        dp.setCalendarViewShown(false);
        dp.updateDate(
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        );
        b.setView(dp);

        // The OK button hands the picker itself to onDatePicked, which reads the chosen year,
        // month and day from it.
        b.setPositiveButton(getString(android.R.string.ok), (d, w) -> onDatePicked(dp, d, w));
        b.setCancelable(true);
        b.setNegativeButton(getString(android.R.string.cancel), AlmanacActivity::onPickerCancelled);
        b.show();
    }

    private void onCalendarButtonClicked(View v) { showCalendarDialog(); }

    private void onLocationClicked(View v) { locationLauncher.launch(new Intent(context, PickLocationActivity.class)); }
    private void onLocationPickClicked(View v) { locationLauncher.launch(new Intent(context, PickLocationActivity.class)); }

    // --- Location Result Handler -------------------------------------------

    private void onLocationResult(ActivityResult r) {
        // Ignores the result unless it is OK and carries data with a location name; missing
        // coordinates read as 0.
        if (r.getResultCode() != RESULT_OK) return;
        Intent data = r.getData();
        if (data == null) return;

        String name = data.getStringExtra("location_name");
        if (name == null) return;

        double lat = data.getDoubleExtra("latitude", 0);
        double lon = data.getDoubleExtra("longitude", 0);

        // The time zone is looked up from the coordinates, so the summary day follows the chosen
        // place.
        String timezone = TimeZoneLookup.getTimeZoneId(lat, lon);
        location = new LatLng(lat, lon);

        // setTimeZone keeps the instant and recomputes the fields, so 23:30 on the 15th could
        // become the 16th in a zone further east; this copy lets the old month and day be
        // restored.
        Calendar old = Calendar.getInstance();
        old.setTimeZone(selectedDate.getTimeZone());
        old.setTimeInMillis(selectedDate.getTimeInMillis());

        selectedDate.setTimeZone(TimeZone.getTimeZone(timezone));
        selectedDate.set(Calendar.DAY_OF_MONTH, old.get(Calendar.DAY_OF_MONTH));
        selectedDate.set(Calendar.MONTH, old.get(Calendar.MONTH));

        // The title shows the new name, and the summary is reloaded for the new place and zone.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(name);
        loadForecast();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results delivered under request code 1 the same way onLocationResult handles
        // results from the launcher.
        if (requestCode != 1 || resultCode != RESULT_OK) return;

        String name = data.getStringExtra("location_name");
        if (name == null) return;

        double lat = data.getDoubleExtra("latitude", 0);
        double lon = data.getDoubleExtra("longitude", 0);

        String timezone = TimeZoneLookup.getTimeZoneId(lat, lon);
        location = new LatLng(lat, lon);

        Calendar old = Calendar.getInstance();
        old.setTimeZone(selectedDate.getTimeZone());
        old.setTimeInMillis(selectedDate.getTimeInMillis());

        selectedDate.setTimeZone(TimeZone.getTimeZone(timezone));
        selectedDate.set(Calendar.DAY_OF_MONTH, old.get(Calendar.DAY_OF_MONTH));
        selectedDate.set(Calendar.MONTH, old.get(Calendar.MONTH));

        if (getSupportActionBar() != null) getSupportActionBar().setTitle(name);
        loadForecast();
    }

    // --- Date / Calendar Helpers -------------------------------------------

    void showCalendarDialog() {
        // Shows a month calendar on selectedDate; taps change only a working copy, which reaches
        // selectedDate when OK is pressed.
        MaterialCalendarView mcv = new MaterialCalendarView(this);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeZone(selectedDate.getTimeZone());
        tomorrow.setTimeInMillis(selectedDate.getTimeInMillis());
        mcv.setCurrentDate(tomorrow);
        mcv.setTitleFormatter(new DateFormatTitleFormatter(new SimpleDateFormat(WeatherUtilities.getAlternateDatePattern(), Locale.getDefault())));
        mcv.setDateSelected(selectedDate, true);
        // Each tapped day writes its month and day into the copy, so the last tap before OK wins
        // and cancelling drops all taps.
        mcv.setOnDateChangedListener((w, d, s) -> onCalendarDaySelected(tomorrow, w, d, s));
        mcv.setSelectionColor(ColorPrefs.getPrimaryColor(this));
        mcv.setArrowColor(ColorPrefs.getPrimaryColor(this));

        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setNegativeButton(getString(android.R.string.cancel), AlmanacActivity::onCalendarCancelled)
                .setPositiveButton(getString(android.R.string.ok), (d, w) -> onCalendarConfirmed(tomorrow, d, w));
        b.setView(mcv);
        b.show();
    }

    private static void onCalendarDaySelected(Calendar m, MaterialCalendarView w, CalendarDay d, boolean s) {
        // Only month and day are copied, so the year stays the one in the copy.
        m.set(Calendar.MONTH, d.getMonth());
        m.set(Calendar.DAY_OF_MONTH, d.getDay());
    }
    private static void onCalendarCancelled(DialogInterface d, int w) {}
    private void onCalendarConfirmed(Calendar d, DialogInterface dd, int w) {
        // Takes only month and day from the confirmed copy, then refreshes the date label and the
        // message before reloading the summary.
        selectedDate.set(Calendar.MONTH, d.get(Calendar.MONTH));
        selectedDate.set(Calendar.DAY_OF_MONTH, d.get(Calendar.DAY_OF_MONTH));
        selectedDateView.setText(WeatherUtilities.formatDateDefault(selectedDate, selectedDate.getTimeZone()));
        messageView.setText(getResources().getString(ResourceIds2.almanacMessage));
        loadForecast();
    }

    // --- Loading Dialog & Forecast Loading ---------------------------------

    private void onLoadingCancelled(DialogInterface d, int w) { cancelled.set(true); }

    /**
     * The title starts at 0% and is replaced by onProgress; back and outside taps cannot close the
     * dialog, only its cancel button, which sets the cancel flag.
     */
    void showLoadingDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("0%");
        b.setMessage(getString(ResourceIds2.loadingMessage));
        b.setNegativeButton(ResourceIds2.cancelLabel, this::onLoadingCancelled);
        b.setCancelable(false);
        // Each call replaces the stored dialog, and updateDailyForecast hides whichever one is
        // stored.
        loadingDialog = b.create();
        loadingDialog.show();
    }

    /** Loads daily forecast in background */
    void loadForecast() {
        // The dialog is shown before the null check so that updateDailyForecast always has a
        // dialog to hide, even for the empty state.
        showLoadingDialog();
        if (location == null) {
            updateDailyForecast(new ForecastSummary(null));
            return;
        }
        // Cleared only after the dialog is shown, so a cancel from an earlier load does not stop
        // this one.
        cancelled.set(false);

        ForecastHelper h = new ForecastHelper(this, location);
        // Forecasts for the month and day of selectedDate are fetched with the cancel flag; the
        // result is merged on a new thread and shown back on the UI thread.
        h.loadTimeMachineAsync(selectedDate, cancelled, new ProgressListener() {
            private void showDailyForecast(ForecastSummary m) {
                updateDailyForecast(m);
            }

            private void postDailyResult(MyForecast[] result) {
                ForecastSummary m = new ForecastSummary(result);
                try { runOnUiThread(() -> showDailyForecast(m)); }
                catch (Exception e) { e.printStackTrace(); }
            }

            // Clears the summary and daily list when fetching starts.
            @Override public void onStart() { updateDailyForecast(new ForecastSummary(null)); }

            // The result array is cast to MyForecast[] before the heavy merge runs off the UI
            // thread.
            @Override public void onResult(Object[] result) { startAggregation((MyForecast[]) result); }

            public void startAggregation(MyForecast[] result) { new Thread(() -> postDailyResult(result)).start(); }

            // The title shows the progress value times 100, truncated: a progress of 0.456 shows
            // as 45%.
            @Override public void onProgress(float progress) { loadingDialog.setTitle((int)(progress * 100) + "%"); }
        });
    }

    /** Loads hourly historical forecast for a given date */
    public void loadHistoricalForecast(LatLng location, String locationName, TimeZone timezone) {
        // Stores the location and name for later date picks and moves currentDate into the given
        // zone before fetching.
        Calendar cd = currentDate;
        if (cd == null) return;
        this.location = location;
        this.locationName = locationName;
        currentDate.setTimeZone(timezone);

        // With no location, the hourly list is emptied instead of fetching.
        if (location == null) {
            updateHourlyForecast(null, new HourlyAdapter.HourlyData(context, null));
            return;
        }

        ForecastHelper2 h = new ForecastHelper2(context, location);
        // The day is passed as currentDate's instant in milliseconds.
        h.fetchAsync(currentDate.getTimeInMillis(), true, new ForecastFetcher.ForecastCallback() {
            private void showHourlyForecast(MyForecast m, HourlyAdapter.HourlyData h) {
                updateHourlyForecast(m, h);
            }

            private void postHourlyResult(MyForecast m) {
                HourlyAdapter.HourlyData h = new HourlyAdapter.HourlyData(context, m);
                try { runOnUiThread(() -> showHourlyForecast(m, h)); }
                catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onForecast(MyForecast forecast) {
                Log.d("ForecastHelperr", "ForecastHelperr:getTimeMachineForecast" + forecast.toString());

                DSHourly hourly = forecast.getHourly();
                // A forecast without an hourly block is shown as the empty state.
                if (hourly == null) { postHourlyResult(null); return; }
                // Each hour's time is written to standard output; this has no effect on what is
                // shown.
                for (DSHour h : hourly.getData()) {
                    System.out.println(h.getTime());
                }
                // The adapter data is built on a new thread, and only the view update runs on the
                // UI thread.
                new Thread(() -> postHourlyResult(forecast)).start();
            }

            @Override
            public void onError(String message) { updateHourlyForecast(null, new HourlyAdapter.HourlyData(context, null)); }

        });
    }


    // --- Forecast Summary Inner Class --------------------------------------

    private class ForecastSummary {
        /**
         * The label and glyph for the most common daily icon, and the merged hourly data that the
         * daily list shows.
         */
        String summaryText, iconGlyph;
        HourlyForecastData model;

        // Combines several forecasts: the most frequent icon wins, and each hourly value is
        // averaged only when more forecasts have it than lack it, otherwise it becomes "N/A".
        ForecastSummary(MyForecast[] forecasts) {
            // A null array gives the empty state used while loading and when there is no location.
            if (forecasts == null) { reset(); return; }
            // Needs at least one forecast: the first one fixes the number of hourly slots, and
            // merged values overwrite its entries in place, so every other forecast must have at
            // least as many slots.
            model = new HourlyForecastData(context, forecasts[0]);
            ArrayList<HourlyForecastData> m = new ArrayList<>();
            ArrayList<String> icons = new ArrayList<>();

            for (int i = 0; i < forecasts.length; i++) {
                MyForecast f = forecasts[i];
                // Only forecasts with an hourly block add a daily icon, but every forecast adds
                // hourly data.
                if (f.getHourly() != null) icons.add(f.getHourly().getIcon());
                m.add(new HourlyForecastData(context, f));
            }

            String ic = null;
            int hc = 0;

            // The first icon to reach the highest count wins ties: for rain, clear, rain, clear
            // the result is rain; with no icons it stays null.
            for (String i : icons) {
                int f = Collections.frequency(icons, i);
                if (f > hc) { ic = i; hc = f; }
            }

            // Each stage checks for cancellation and falls back to the empty state, so a cancelled
            // load never shows partial results.
            if (cancelled.get()) { reset(); return; }
            iconGlyph = ic;
            summaryText = WeatherUtilities.getWeatherLabel(context, iconGlyph);
            iconGlyph = IconMapper.getIconGlyph(context, iconGlyph);

            // With chances 40, N/A and 61 there are two values against one gap, so the result is
            // (40 + 61) / 2 = 50.5, truncated to 50; a tie between values and gaps gives N/A.
            for (int i = 0; i < model.precipitationChances.size(); i++) {
                int p = 0, np = 0; double avg = 0;
                for (HourlyForecastData k : m) {
                    String r = k.precipitationChances.get(i);
                    if (!r.equals("N/A")) { avg += Double.parseDouble(r); p++; } else np++;
                }
                if (p > np) model.precipitationChances.set(i, String.valueOf((int)(avg / p)));
                else model.precipitationChances.set(i, "N/A");
            }
            if (cancelled.get()) { reset(); return; }

            for (int i = 0; i < model.precipitations.size(); i++) {
                int p = 0, np = 0; double avg = 0;
                for (HourlyForecastData k : m) {
                    String r = k.precipitations.get(i);
                    if (!r.equals("N/A")) {
                        // Descriptive amounts are turned into fixed numbers before averaging, and
                        // any other text is parsed as a number.
                        if (r.equals(getString(ResourceIds2.precipVeryLight))) avg += 0.03;
                        else if (r.equals(getString(ResourceIds2.precipLight))) avg += 0.1;
                        else if (r.equals(getString(ResourceIds2.precipModerate))) avg += 0.3;
                        else if (r.equals(getString(ResourceIds2.precipHeavy))) avg += 0.6;
                        else if (r.equals(getString(ResourceIds2.precipVeryHeavy))) avg += 1.2;
                        else if (r.equals(getString(ResourceIds2.precipNone))) avg += 0;
                        else avg += Double.parseDouble(r);
                        p++;
                    } else np++;
                }
                if (p > np) {
                    avg /= p;
                    String u = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString(getString(ResourceIds2.precipUnitKey), getString(ResourceIds2.precipUnitDefault));
                    // The average is shown as a description or truncated to three decimals,
                    // depending on the unit setting: 0.12345 becomes 0.123.
                    if (u.equals(getString(ResourceIds2.precipUnitDescriptive))) {
                        model.precipitations.set(i, WeatherUtilities.getRainDescription(context, avg));
                    } else {
                        model.precipitations.set(i, String.valueOf((int)(avg * 1000) / 1000.0));
                    }
                } else model.precipitations.set(i, "N/A");
            }
            if (cancelled.get()) { reset(); return; }

            for (int i = 0; i < model.temperatures.size(); i++) {
                int p = 0, np = 0; double avg = 0;
                for (HourlyForecastData k : m) {
                    String r = k.temperatures.get(i);
                    if (!r.equals("N/A")) { avg += Double.parseDouble(r); p++; } else np++;
                }
                // The int cast truncates toward zero, so an average of -2.5 shows as -2.
                if (p > np) model.temperatures.set(i, String.valueOf((int)(avg / p)));
                else model.temperatures.set(i, "N/A");
            }
            if (cancelled.get()) { reset(); return; }

            for (int i = 0; i < model.windSpeeds.size(); i++) {
                int p = 0, np = 0; double avg = 0;
                for (HourlyForecastData k : m) {
                    String r = k.windSpeeds.get(i);
                    if (!r.equals("N/A")) { avg += Double.parseDouble(r); p++; } else np++;
                }
                if (p > np) model.windSpeeds.set(i, String.valueOf((int)(avg / p)));
                else model.windSpeeds.set(i, "N/A");
            }
            if (cancelled.get()) { reset(); return; }

            for (int i = 0; i < model.windDirections.size(); i++) {
                // Directions are ints with -1 marking "no data". The average is a circular mean
                // of the angles, rounded to whole degrees, so 350 and 10 average to 0.
                int p = 0, np = 0, avg = 0;
                double sn = 0, cs = 0;
                for (HourlyForecastData k : m) {
                    int r = k.windDirections.get(i);
                    if (r != -1) { sn += Math.sin(Math.toRadians(r)); cs += Math.cos(Math.toRadians(r)); p++; } else np++;
                }
                // atan2 gives -180 to 180 degrees, and adding 360 before the modulo maps this to 0
                // to 359: for 270 and 180 the sums give -135, which becomes 225.
                if (p > np) { avg = ((int) Math.round(Math.toDegrees(Math.atan2(sn, cs))) + 360) % 360; model.windDirections.set(i, avg); }
                else model.windDirections.set(i, -1);
            }
            if (cancelled.get()) { reset(); return; }

            for (int i = 0; i < model.cloudCovers.size(); i++) {
                int p = 0, np = 0; double avg = 0;
                for (HourlyForecastData k : m) {
                    String r = k.cloudCovers.get(i);
                    if (!r.equals("N/A")) { avg += Double.parseDouble(r); p++; } else np++;
                }
                if (p > np) model.cloudCovers.set(i, String.valueOf((int)(avg / p)));
                else model.cloudCovers.set(i, "N/A");
            }

            if (cancelled.get()) { reset(); return; }

            // Each slot's icon is the most common one among all forecasts, with the first to reach
            // the highest count winning ties; the list can't be empty because the first forecast
            // is always in it.
            for (int i = 0; i < model.icons.size(); i++) {
                ArrayList<String> l = new ArrayList<>();
                for (HourlyForecastData k : m) l.add(k.icons.get(i));
                String it = ""; int h = 0;
                for (String k : l) {
                    int f = Collections.frequency(l, k);
                    if (f > h) { it = k; h = f; }
                }
                model.icons.set(i, it);
            }

            // Cloud cover above 90 always gives the cloudy icon, and 26 to 90 turns clear day or
            // night into partly cloudy; precipitation is checked afterwards, so rain replaces
            // either.
            for (int i = 0; i < model.icons.size(); i++) {
                if (!model.cloudCovers.get(i).equals("N/A")) {
                    // These values were written above as whole-number strings, so Integer.parseInt
                    // can read them.
                    int co = Integer.parseInt(model.cloudCovers.get(i));
                    if (co > 90) { model.icons.set(i, getString(ResourceIds2.iconCloudy)); }
                    else if (co > 25) {
                        if (model.icons.get(i).equals(getString(ResourceIds2.iconClearDay))) model.icons.set(i, getString(ResourceIds2.iconPartlyCloudyDay));
                        else if (model.icons.get(i).equals(getString(ResourceIds2.iconClearNight))) model.icons.set(i, getString(ResourceIds2.iconPartlyCloudyNight));
                    }
                }
                if (!model.precipitations.get(i).equals("N/A")) {
                    double pr = 0;
                    String pre = model.precipitations.get(i);
                    if (pre.equals(getString(ResourceIds2.precipVeryLight))) pr = 0.03;
                    else if (pre.equals(getString(ResourceIds2.precipLight))) pr = 0.1;
                    else if (pre.equals(getString(ResourceIds2.precipModerate))) pr = 0.3;
                    else if (pre.equals(getString(ResourceIds2.precipHeavy))) pr = 0.6;
                    else if (pre.equals(getString(ResourceIds2.precipVeryHeavy))) pr = 1.2;
                    else if (pre.equals(getString(ResourceIds2.precipNone))) pr = 0;
                    else pr = Double.parseDouble(pre);
                    // Any merged amount above 0.004, including any descriptive label other than
                    // none, gives the rain icon.
                    if (pr > 0.004) model.icons.set(i, getString(ResourceIds2.iconRain));
                }
            }
        }

        /**
         * Empty label and glyph plus data built from null, so the adapters and the empty message
         * show no data.
         */
        void reset() {
            summaryText = "";
            iconGlyph = "";
            model = new HourlyForecastData(context, null);
        }
    }

    // --- UI Update Methods --------------------------------------------------

    /** Updates UI with hourly forecast for the selected day */
    public void updateHourlyForecast(MyForecast forecast, HourlyAdapter.HourlyData m) {
        // Summary text and icon are replaced only when the forecast has an hourly block; otherwise
        // the previous values stay on screen.
        if (selectedDate == null) return;
        String f = WeatherUtilities.formatCalendarWithPattern(currentDate, currentDate.getTimeZone());
        if (forecast == null || forecast.getHourly() == null) { } else {
            DSHourly b = forecast.getHourly();
            String daily = b.getSummary() != null ? b.getSummary() : "";
            String iconDaily = b.getIcon() != null ? IconMapper.getIconGlyph(context, b.getIcon()) : "";
            summaryText.setText(daily);
            hourlyIconView.setText(iconDaily);
        }
        currentDateView.setText(f);
        HourlyAdapter a = (HourlyAdapter) hourlyList.getAdapter();
        // The adapter is recreated if missing, so the cast and the data update can't act on
        // nothing.
        if (a == null) { a = new HourlyAdapter(context, null); hourlyList.setAdapter(a); }
        a.setForecastData(m);
        // Empty hourly data also clears the daily icon and summary views and shows the hourly
        // empty message.
        if (m.getCount() == 0) {
            iconView.setText("");
            summaryView.setText("");
            emptyHourlyView.setVisibility(View.VISIBLE);
        } else emptyHourlyView.setVisibility(View.GONE);
    }

    /** Updates UI with daily forecast */
    void updateDailyForecast(ForecastSummary forecast) {
        // Must run on the UI thread; it also hides the stored loading dialog, so showLoadingDialog
        // must have run first.
        summaryView.setText(forecast.summaryText);
        iconView.setText(forecast.iconGlyph);
        HourlyForecastAdapter a = (HourlyForecastAdapter) dailyList.getAdapter();
        if (a == null) { a = new HourlyForecastAdapter(context, null); dailyList.setAdapter(a); }
        a.setForecastData(forecast.model);
        if (forecast.model.getItemCount() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.GONE);
        loadingDialog.hide();
    }

    // --- Navigation / Menu Handling ----------------------------------------

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem i) {
        int id = i.getItemId();

        HourlyForecastAdapter a = (HourlyForecastAdapter) dailyList.getAdapter();
        HourlyAdapter adapter = (HourlyAdapter) hourlyList.getAdapter();

        // The daily adapter is asked first; when it accepts the mode, or is missing, the hourly
        // adapter's answer decides whether the item shows as selected.
        if (a == null || a.requestMode(id)) {
            if (adapter != null) {
                return adapter.setMode(id);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem i) {
        // The toolbar's up arrow goes through the back dispatcher, so it acts like the back
        // button.
        if (i.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(i);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Reselecting the current item does nothing.
     */
    @Override public void onNavigationItemReselected(@NonNull MenuItem item) {}

    private void goBack() { getOnBackPressedDispatcher().onBackPressed(); }


    // --- User Location Loading ---------------------------------------------

    private void loadUserLocation() {
        // Defaults are the built-in name, empty coordinates and the device's time zone, used when
        // no stored user row or location row exists.
        locationName = getString(ResourceIds2.defaultLocationName);
        String lat = "", lon = "";
        TimeZone z = TimeZone.getDefault();
        WeatherDatabase weatherDatabase = new WeatherDatabase(this);
        Cursor u = weatherDatabase.getUserDataCursor();
        Log.d("AlmanacActivity1","getUserLocation"+u);

        // Only the last user row counts; its location id selects the stored place, name,
        // coordinates and zone.
        if (u.moveToLast()) {
            Cursor l = weatherDatabase.getLocationCursor(u.getInt(u.getColumnIndex("location_id")));
            if (l.moveToFirst()) {
                locationName = l.getString(l.getColumnIndex("location_name"));
                lat = l.getString(l.getColumnIndex("latitude"));
                lon = l.getString(l.getColumnIndex("longitude"));
                z = TimeZone.getTimeZone(l.getString(l.getColumnIndex("timezone")));
            }
            l.close();
        }
        u.close();
        weatherDatabase.close();

        // The summary day takes the stored place's zone, or the device zone when none was found.
        selectedDate.setTimeZone(z);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(locationName);

        // A location is set only when both coordinates are present; otherwise it stays null and
        // loaders show empty states.
        if (!lat.isEmpty() && !lon.isEmpty()) location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    // -- showUpgradePrompt for dialog ------------------

    private void showUpgradePrompt() {
        // The upgrade button closes the dialog and opens UpgradeActivity, while the cancel button
        // only closes it, leaving the premium cards hidden.
        View dialogView = getLayoutInflater().inflate(LayoutRes.dialogUpgrade, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setCancelable(false);
        AlertDialog dialog = builder.show();

        TextView title = dialogView.findViewById(ResourceIds.dialogTitle);
        TextView body = dialogView.findViewById(ResourceIds.dialogMessage);
        ImageView iconView = dialogView.findViewById(ResourceIds.dialogIcon);

        title.setText(getString(ResourceIds2.upgradeTitle));
        body.setText(ResourceIds2.upgradeMessage);
        iconView.setImageResource(DrawableRes.upgradeIcon);

        dialogView.findViewById(ResourceIds.upgradeButton).setOnClickListener(v -> {
            dialog.dismiss();
            startActivity(new Intent(context, UpgradeActivity.class));

        });

        dialogView.findViewById(ResourceIds.cancelButton).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();

    }

}
