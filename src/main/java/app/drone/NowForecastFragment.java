/*
 * Fills the "now" tab from a CompleteForecast: current temperature and condition, a grid of
 * parameter items, sun and moon times, a photo-potential score and a minute-by-minute
 * precipitation chart for the next hour. onCreateView inflates the layout once, caches it in
 * rootView, binds every view field, shows sections whose keys are in the visible-sections
 * preference set, and ends with setupChart. bindForecast is the data entry point: a null forecast
 * blanks the text views, otherwise it fills the texts, rebuilds the grid, runs updateSunMoon
 * (which feeds updateSunQuality), redraws the chart and sends package-scoped broadcasts. The view
 * fields are null until onCreateView has run, so bindForecast and clearForecast must come after
 * it. The chart formatters read chartStartTime, chartTimeZone and xAxisMode, which updateChart and
 * toggleAxisMode write.
 */
package app.drone;

import app.astro.WearableSync;
import app.data.CompleteForecast;
import app.log.DebugLog;
import app.res.R;
import app.settings.SettingsEntry;
import app.showcase.ShowcasePresenter;
import app.showcase.ShowcaseStep;
import app.ui.NowParameterAdapter;
import app.weather.FotoScoreModel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.pa.appleweatherkit.model.Days;
import com.pa.appleweatherkit.model.Hours;
import com.pa.appleweatherkit.model.Minutes;
import com.pa.weatherapps.gear_database.GearDatabaseActivity;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.DrawableLoader;
import com.pa.weatherapps.helpers.TimeUtils;
import com.pa.weatherapps.helpers.WeatherTextHelper;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.main.MainActivity;
import com.pa.weatherapps.main.ScrollableFragment;
import com.pa.weatherapps.view.NowParameterView2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

public class NowForecastFragment extends ScrollableFragment {
    private static final String TAG = "NowForecastFragment";

    private NestedScrollView scrollView;
    private TextView temperatureText;
    private TextView apparentTempText;
    private TextView labelText;
    private TextView secondaryText;
    private TextView tertiaryText;
    private TextView conditionText;
    private TextView summaryText;
    private TextView durationText;
    private TextView gearText;
    private NowParameterView2 sunriseView;
    private NowParameterView2 sunsetView;
    private NowParameterView2 moonriseView;
    private NowParameterView2 moonsetView;
    private CardView currentCard;
    private CardView hourlyCard;
    private RecyclerView hourlyRecycler;
    private ImageView conditionIcon;
    private View rootView;
    private LineChart precipChart;
    private TextView labelLow;
    private TextView labelMid;
    private TextView labelHigh;
    private TextView chartTitleText;
    private TextView precipDescText;
    private TextView precipTotalText;
    private ImageButton axisToggleButton;
    private TextView scoreText;
    /**
     * Only stored here; onCreateView attaches it to scrollView, so a listener set after the view
     * exists is never attached.
     */
    private NestedScrollView.OnScrollChangeListener scrollListener;
    /**
     * Zone of the forecast shown in the chart; formatTimeLabel falls back to the device zone while
     * this is null.
     */
    private TimeZone chartTimeZone;
    /**
     * Epoch millis of the chart's minute 0, taken from the forecast's time; 0 makes
     * formatTimeLabel count from the current time instead.
     */
    private long chartStartTime;
    /**
     * X-axis label mode: 0 shows minute offsets through formatUnitLabel, 1 shows clock times
     * through formatTimeLabel; toggleAxisMode cycles it.
     */
    private int xAxisMode;

    /**
     * Y-axis formatter that undoes the ×1000 scaling applied in updateChart, so a value of 1500
     * becomes "1.500". Locale.US keeps a dot as the decimal separator, which Double.parseDouble in
     * updateAxisLabels needs. Zero gives an empty string, so the baseline gets no label.
     */
    private static String formatScaledValue(float value, AxisBase axisBase) {
        float length = value / 1000f;
        if (length == 0)
            return "";
        else
            return String.format(Locale.US, "%.3f", length);
    }

    /**
     * X-axis formatter for clock mode: the axis value is a minute offset added to chartStartTime
     * and printed in the forecast zone. For example, a start of 14:00 and a value of 30 gives the
     * 14:30 label.
     */
    private String formatTimeLabel(float value, AxisBase axis) {
        Calendar calendar = Calendar.getInstance();
        TimeZone zone = this.chartTimeZone;
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        if (this.chartStartTime > 0L) {
            calendar.setTimeInMillis(this.chartStartTime);
        }
        // Field 12 of Calendar is Calendar.MINUTE; the float offset is truncated to whole minutes.
        calendar.add(12, (int) value);
        return WeatherUtilities.formatTimePattern(requireActivity(), calendar, zone);
    }

    public static NowForecastFragment newInstance() {
        return new NowForecastFragment();
    }

    /**
     * Rebuilds the parameter grid from the sections the user has enabled and hides the whole card
     * when the helper returns no items. onCreateView also calls it with two nulls before any
     * forecast exists.
     */
    private void updateHourlyForecast(final CompleteForecast saveLog, final Hours currentForecast) {
        WeatherTextHelper helper = new WeatherTextHelper(requireContext());
        int colorRes = getTextColorRes();
        Set<String> visibleSections = getVisibleSections();
        List parameters = helper.buildNowTabItems(saveLog, currentForecast, visibleSections, colorRes);
        if (!parameters.isEmpty()) {
            // Clearing the adapter first makes the RecyclerView drop the views of the old adapter
            // before the new list is bound.
            hourlyRecycler.setAdapter(null);
            NowParameterAdapter adapter = new NowParameterAdapter(parameters);
            hourlyRecycler.setAdapter(adapter);
            hourlyCard.setVisibility(View.VISIBLE);
        } else
            hourlyCard.setVisibility(View.GONE);
        // Key "5" is the same preference key that makes summaryText visible in onCreateView, so
        // the rain-chance text is only computed when that section is on.
        if (visibleSections.contains("5"))
            updateSummary(helper.describeRainChance(saveLog));
    }

    /**
     * Uses only the first entry of the daily list for today's times; each missing time prints
     * "N/A". When the forecast is null or has no daily entries, nothing is updated here, including
     * the photo score.
     */
    private void updateSunMoon(WeatherTextHelper helper, final CompleteForecast saveLog) {
        if (saveLog != null && !saveLog.getForecastDailyDays().isEmpty()) {
            Days dailyForecast = saveLog.getForecastDailyDays().get(0);
            if (dailyForecast.getMoonset() != null)
                moonsetView.setParameterValue(TimeUtils.formatDateLong(dailyForecast.getMoonset(), saveLog.getTimezone()));
            else
                moonsetView.setParameterValue("N/A");
            if (dailyForecast.getMoonrise() != null)
                moonriseView.setParameterValue(TimeUtils.formatDateLong(dailyForecast.getMoonrise(), saveLog.getTimezone()));
            else
                moonriseView.setParameterValue("N/A");
            // The sun times stay 0 when absent and are passed on in that form to updateSunQuality.
            long sunriseMillis = 0;
            if (dailyForecast.getSunrise() != null) {
                Log.e(TAG, "Timezone: t" + saveLog.getTimezone());
                sunriseMillis = TimeUtils.toEpochMillis(dailyForecast.getSunrise(), saveLog.getTimezone());
                sunriseView.setParameterValue(TimeUtils.formatDateLong(dailyForecast.getSunrise(), saveLog.getTimezone()));
            } else
                sunriseView.setParameterValue("N/A");
            long sunsetMillis = 0;
            if (dailyForecast.getSunset() != null) {
                sunsetMillis = TimeUtils.toEpochMillis(dailyForecast.getSunset(), saveLog.getTimezone());
                sunsetView.setParameterValue(TimeUtils.formatDateLong(dailyForecast.getSunset(), saveLog.getTimezone()));
            } else
                sunsetView.setParameterValue("N/A");
            long noonMillis = 0;
            if (dailyForecast.getSolarNoon() != null)
                noonMillis = TimeUtils.toEpochMillis(dailyForecast.getSolarNoon(), saveLog.getTimezone());
            updateSunQuality(helper, saveLog, sunriseMillis, sunsetMillis, noonMillis);
        }
    }

    /**
     * summary must not be null because isEmpty is called on it. An empty summary uses INVISIBLE,
     * which keeps the line's space, whereas clearForecast uses GONE.
     */
    private void updateSummary(final String summary) {
        if (summary.isEmpty()) {
            summaryText.setText("");
            summaryText.setVisibility(View.INVISIBLE);
        } else {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(summary);
        }
    }

    /**
     * Sets up the precipitation chart once per view: fixed 0–60 minute X range, no zoom or drag,
     * no legend and no right axis. The left Y-axis labels are computed but not drawn, because
     * updateAxisLabels copies them into three separate TextViews.
     */
    private void setupChart() {
        precipChart = rootView.findViewById(R.id.preciphchart);
        precipDescText = rootView.findViewById(R.id.precipitation_desc_text);
        precipTotalText = rootView.findViewById(R.id.total_precipitation_text);
        labelLow = rootView.findViewById(R.id.precip_chart_gig_low);
        labelMid = rootView.findViewById(R.id.precip_chart_gig_mid);
        labelHigh = rootView.findViewById(R.id.precip_chart_gig_high);
        axisToggleButton = rootView.findViewById(R.id.chart_toggle_button);
        axisToggleButton.setOnClickListener(v -> toggleAxisMode(v));
        // Inner padding of the plot area: the left side is 4/3 of the image padding, the top is
        // twice the card top margin, and right and bottom use the image padding.
        precipChart.setViewPortOffsets(4.0F * getResources().getDimension(R.dimen.imageview_padding) / 3.0F, 2 * getResources().getDimension(R.dimen.card_top_margin), getResources().getDimension(R.dimen.imageview_padding), getResources().getDimension(R.dimen.imageview_padding));
        // -1 is the ARGB int for opaque white, the same value as Color.WHITE.
        precipChart.setBackgroundColor(-1);
        precipChart.getDescription().setEnabled(false);
        precipChart.setDragEnabled(false);
        precipChart.setScaleEnabled(false);
        precipChart.setPinchZoom(false);
        precipChart.setGridBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorLightMain));
        precipChart.setDrawGridBackground(false);
        YAxis yAxis = precipChart.getAxisLeft();
        yAxis.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setAxisLineColor(-1);
        yAxis.setDrawLabels(false);
        // With the count forced, the axis gets four evenly spaced values from 0 up to the maximum.
        // For example, a maximum of 150 gives 0, 50, 100 and 150, and label indices 1 to 3 feed
        // labelLow, labelMid and labelHigh.
        yAxis.setLabelCount(4, true);
        yAxis.setAxisMinimum(0.0F);
        yAxis.setTextSize(0.0F);
        yAxis.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorLightMain));
        // The value formatter also produces the strings that updateAxisLabels parses back, so the
        // two methods must agree on the format.
        yAxis.setValueFormatter((value, axis) -> formatScaledValue(value, axis));
        precipChart.getAxisRight().setEnabled(false);
        XAxis xAxis = precipChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextSize(7.0F);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary));
        xAxis.setCenterAxisLabels(false);
        // Seven forced labels over the range 0 to 60 land every ten minutes: 0, 10, 20 … 60.
        xAxis.setLabelCount(7, true);
        xAxis.setDrawLabels(true);
        xAxis.setAxisMaximum(60.0F);
        xAxis.setAxisMinimum(0.0F);
        Legend legend = precipChart.getLegend();
        legend.setEnabled(false);
        precipChart.invalidate();
    }

    /**
     * Counts entries showing real rain, meaning a non-negative x and a positive y. Fewer than
     * three such points would give an almost invisible filled area, so a 1.5 outline is drawn;
     * with three or more, the fill alone shows the curve. The -10 placeholder series counts as
     * zero points and so gets the outline.
     */
    private void updateLineWidth(ArrayList<Entry> values, LineDataSet dataset) {
        int count = 0;
        for (Entry e : values) {
            if (e.getX() >= 0.0F && e.getY() > 0.0F)
                count++;
        }
        if (count < 3)
            dataset.setLineWidth(1.5F);
        else
            dataset.setLineWidth(0.0F);
    }

    /**
     * Must run after the chart has recomputed its axis, because it reads the axis's current label
     * values through getFormattedLabel. Each label from index 3 down to 1 is parsed back to a
     * number and written through formatDistance into its TextView. A label that fails both parses,
     * such as the empty string for zero, is skipped, and that TextView keeps its previous text.
     */
    private void updateAxisLabels() {
        YAxis yAxis = precipChart.getAxisLeft();
        for (int i = 3; i > 0; i--) {
            double length;
            try {
                length = Double.parseDouble(yAxis.getFormattedLabel(i));
            } catch (Exception e) {
                try {
                    // Fallback parse; the exception printed is the one from the first parse
                    // attempt.
                    length = Integer.parseInt(yAxis.getFormattedLabel(i));
                } catch (Exception ex) {
                    e.printStackTrace();
                    continue;
                }

            }
            String label = WeatherUtilities.formatDistance(requireActivity(), length);
            if (i == 3) {
                labelHigh.setText(label);
            } else if (i == 2) {
                labelMid.setText(label);
            } else if (i == 1) {
                labelLow.setText(label);
            }
        }
        // When the axis maximum is small, neighbouring labels can format to the same text; the
        // higher duplicate is blanked so each value appears only once.
        if (labelLow.getText().toString().equals(labelMid.getText().toString())) {
            labelMid.setText("");
        }
        if (labelLow.getText().toString().equals(labelHigh.getText().toString())) {
            labelHigh.setText("");
        }
        if (labelMid.getText().toString().equals(labelHigh.getText().toString())) {
            labelHigh.setText("");
        }
        // The total line is the hour's rain: each minute's intensity (per hour, scaled by 1000) is
        // summed and divided back by 1000 and by the 60 minutes of an hour. Placeholder points
        // below zero add nothing.
        double total = 0.0D;
        for (Entry e : ((LineDataSet) precipChart.getData().getDataSetByIndex(0)).getValues()) {
            if (e.getY() > 0.0F)
                total += e.getY();
        }
        // Example: sixty minutes each at 2000 (2.0 per hour after scaling) sum to 120000, and
        // 120000 / 1000 / 60 = 2.0.
        precipTotalText.setText(WeatherUtilities.formatDistance(requireActivity(), total / 1000.0D / 60.0D));
    }

    /**
     * Swaps the X-axis formatter to match xAxisMode and invalidates the chart so the labels are
     * redrawn at once.
     */
    private void updateAxisFormatter() {
        if (this.xAxisMode == 0) {
            precipChart.getXAxis().setValueFormatter((value, axis) -> formatUnitLabel(value, axis));
        } else {
            precipChart.getXAxis().setValueFormatter((value, axis) -> formatTimeLabel(value, axis));
        }
        precipChart.invalidate();
    }

    /**
     * A null drawable falls back to the app logo so the icon slot is never empty. The int from the
     * helper is applied as the tint colour in either case.
     */
    private void updateConditionIcon(Drawable icon, int colorRes) {
        if (icon != null) {
            conditionIcon.setImageDrawable(icon);
        } else {
            DrawableLoader loader = new DrawableLoader(requireContext());
            conditionIcon.setImageDrawable(loader.loadDrawable(R.drawable.logo_radius_blue));
        }
        conditionIcon.setColorFilter(colorRes);
    }

    /**
     * Redraws the next-hour chart. When the forecast is null or its next-hour flag is "N", only
     * the title changes to an error message, so the previous series stays on screen. Otherwise it
     * builds one entry per minute, rescales the Y axis, reuses or creates the single data set,
     * refreshes both axes and the labels, and writes the title and the rain description.
     */
    private void updateChart(WeatherTextHelper helper, final CompleteForecast saveLog) {
        if (saveLog != null && !saveLog.getIsForecastNextHour().equals("N")) {
            int mmCounter = 0;
            chartStartTime = 0L;
            long maxValue = 0L;
            List<Minutes> minutes = saveLog.getForecastNextHourMinutes();
            TimeZone localTimeZone = TimeZone.getTimeZone(saveLog.getTimezone());
            chartTimeZone = localTimeZone;
            ArrayList<Entry> entryList = new ArrayList<>();
            if (!minutes.isEmpty()) {
                for (Minutes minute : minutes) {
                    if (minute.getPrecipitationIntensity() != null) {
                        // Intensities are scaled by 1000 and rounded to whole numbers, which keeps
                        // small rates visible on the axis. For example, 0.42 becomes 420; a null
                        // minute becomes 0. Entry x is the minute index.
                        double precip1000 = minute.getPrecipitationIntensity() * 1000.0;
                        long precipRounded = Math.round(precip1000);
                        if (precipRounded > maxValue) {
                            maxValue = precipRounded;
                        }
                        entryList.add(mmCounter, new Entry(mmCounter, precipRounded));
                    } else {
                        entryList.add(mmCounter, new Entry(mmCounter, 0.0F));
                    }
                    mmCounter++;
                }
                // The top of the axis is 1.5 times the highest minute, with a floor of 100, which
                // is 0.1 after unscaling. For example, a maximum of 400 gives 600, and a maximum
                // of 50 gives 75, which is raised to 100.
                double adjustedMax = maxValue * 3L / 2.0D;
                if (adjustedMax < 100.0D) {
                    adjustedMax = Math.round(100.0D);
                }
                precipChart.getAxisLeft().setAxisMaximum((float) adjustedMax);
            } else {
                // fill series with 60 placeholder entries when no minute data available
                for (int i = 0; i < 60; i++) {
                    // -10 sits below the axis minimum of 0 and equals the fill level, so the
                    // placeholder line encloses no fill and shows no rain. The axis maximum is
                    // left as the previous forecast set it.
                    entryList.add(i, new Entry(i, -10F));
                }
            }
            // Update the existing data set or create a new one
            if (precipChart.getData() != null && precipChart.getData().getDataSetCount() > 0) {
                // Reusing the existing set keeps the styling from the first build; only the line
                // width is recomputed for the new values.
                LineDataSet set1 = (LineDataSet) precipChart.getData().getDataSetByIndex(0);
                updateLineWidth(entryList, set1);
                set1.setValues(entryList);
            } else {
                LineDataSet set1 = new LineDataSet(entryList, "DataSet 1");
                set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                set1.setLineWidth(0F);
                set1.setDrawCircles(false);
                set1.setDrawFilled(true);
                set1.setColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.precip_chart_background));
                } else {
                    set1.setFillColor(ContextCompat.getColor(requireActivity(), R.color.colorAccentDark));
                }
                set1.setDrawHorizontalHighlightIndicator(false);
                set1.setFillAlpha(255);
                updateLineWidth(entryList, set1);
                // Fills each line down to y = -10 (see fillLevel) rather than to the axis, so the
                // shaded area reaches the bottom of the plot.
                set1.setFillFormatter((dataSet, dataProvider) -> fillLevel(dataSet, dataProvider));
                set1.setHighlightEnabled(true);
                LineData data = new LineData(set1);
                data.setDrawValues(false);
                precipChart.setData(data);
            }

            // Set only now, after any early labels; from here the time labels count from the
            // forecast time.
            chartStartTime = saveLog.getTime();
            updateAxisFormatter();

            // Both notify calls are needed: the first recomputes the data's min and max, and the
            // second recomputes the axes that updateAxisLabels then reads.
            precipChart.getData().notifyDataChanged();
            precipChart.notifyDataSetChanged();

            updateAxisLabels();
            precipChart.animateXY(2000, 2000);


            // The title appends the chosen minutely-precipitation kind from preferences, with the
            // realtime string as the default.
            String chartTitle = requireContext().getResources().getString(R.string.weather_precipitation_title) + " " + PreferenceManager.getDefaultSharedPreferences(requireActivity()).getString(requireContext().getResources().getString(R.string.minutely_precipitation_kind_key), requireContext().getResources().getString(R.string.minutely_precipitation_kind_realtime));


            chartTitleText.setText(chartTitle);
            chartTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));

            // A description needs both minute data and a start time. Without them, the title set
            // above is replaced by the no-data text in the error colour.
            if (!saveLog.getForecastNextHourMinutes().isEmpty() && !saveLog.getForecastNextHourStart().isEmpty()) {
                String description = helper.buildRainForecastText(entryList, saveLog);
                precipDescText.setText(DefaultValues.firstNonNull(description, ""));
            } else {
                chartTitleText.setText(getString(R.string.no_forecast_data_text));
                chartTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError));
                precipDescText.setText("");
            }
        } else {
            chartTitleText.setText(getString(R.string.cant_get_forecast_data_text));
            chartTitleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError));
            precipDescText.setText("");
        }
    }

    private void sendSunQualityBroadcast() {

        // setPackage limits delivery to receivers inside this app's own package.
        Intent intent = new Intent("com.pa.weatherapps.ACTION_DATA_UPDATED_SUN_QUALITY").setPackage(requireContext().getPackageName());
        requireContext().sendBroadcast(intent);
    }

    private void sendDataUpdatedBroadcast() {

        Intent intent = new Intent("com.pa.weatherapps.ACTION_DATA_UPDATED").setPackage(requireContext().getPackageName());
        requireContext().sendBroadcast(intent);
    }

    /**
     * Returns the user's chosen section keys, or the keys from the visible_sections array when the
     * preference has never been saved.
     */
    private Set<String> getVisibleSections() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        Set<String> defaults = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.visible_sections)));
        return preferences.getStringSet(getString(R.string.important_parameters_key), defaults);
    }

    private int getTextColorRes() {
        return R.color.colorNearBlack;
    }

    private void showInfoDialog(View v) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
        dialog.setTitle(getString(R.string.help_text));
        dialog.setMessage(getString(R.string.forecast_updated_info_text));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok_text), (dialogInterface, i) -> dismissInfo(dialogInterface, i));
        dialog.show();
    }

    private void shareForecast(View v) {
        // Shares only when the condition line holds a real forecast: more than two characters and
        // not the no-data message.
        if (conditionText.getText().length() > 2 && !conditionText.getText().equals(getString(R.string.no_forecast_data_text))) {
            // The message includes the action bar title, so the host context must be an
            // AppCompatActivity that has a support action bar.
            String msg = getString(R.string.share_weather_text) + " " + Objects.requireNonNull(((AppCompatActivity) requireContext()).getSupportActionBar()).getTitle() + ": " + conditionText.getText() + "\r\n" + getString(R.string.sent_using_text) + " " + getString(R.string.share_weather_link_text);
            Intent share = new Intent("android.intent.action.SEND");
            share.setType("text/plain");
            share.putExtra("android.intent.extra.TEXT", msg);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_this_text)));
        }
    }

    private void showHelpDialog(View v) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(requireContext());
        alertBuilder.setCancelable(true)
                .setTitle(getString(R.string.summary_title_text))
                .setMessage(getString(R.string.summary_text))
                .setNegativeButton(R.string.ok_action_text, (dialog, which) -> dismissAlert(dialog, which));
        // The dialog is only shown while the fragment is attached to its activity.
        if (isAdded())
            alertBuilder.create().show();
    }

    /**
     * Minute-offset label for mode 0: the float is truncated to an int and the minutes
     * abbreviation is appended, so 10.0 gives "10" plus that suffix.
     */
    private String formatUnitLabel(float value, AxisBase axis) {
        int unitValue;
        unitValue = Float.valueOf(value).intValue();
        return unitValue + getString(R.string.minutes_abr);
    }

    /**
     * Opens the gear database for the equipment type returned by bindEquipment, passed as the
     * EQUIPMENT_TYPE extra.
     */
    private void openGearDatabase(int gear_type, View v) {
        Intent intent = new Intent(requireActivity(), GearDatabaseActivity.class);
        intent.putExtra("EQUIPMENT_TYPE", gear_type);
        startActivity(intent);
    }

    /**
     * Cycles 0 → 1 → 0 and applies the new formatter at once.
     */
    private void toggleAxisMode(View v) {
        this.xAxisMode = this.xAxisMode + 1;
        if (this.xAxisMode == 2)
            this.xAxisMode = 0;
        updateAxisFormatter();
    }

    /**
     * Main update path. A null forecast only blanks the text views through clearForecast; the
     * chart and score keep their old state. The order matters: updateSunMoon computes the photo
     * score, which can send the data-updated broadcast, before updateChart runs, and the
     * sun-quality broadcast and updated-time text come last.
     */
    public void bindForecast(String position, final CompleteForecast saveLog) {
        if (saveLog == null) {
            clearForecast();
        } else {
            WeatherTextHelper helper = new WeatherTextHelper(requireContext());
            SettingsEntry summary = helper.buildWeatherSummary(position, saveLog);
            if (summary != null) {
                WearableSync.sendCurrentWeather(requireContext(), summary);
            }
            // bindEquipment returns the gear type that the click listener captures for this bind;
            // each call replaces the listener.
            int gear_type = helper.bindEquipment(saveLog, gearText, currentCard);
            gearText.setOnClickListener(v -> openGearDatabase(gear_type, v));
            // For temperature, apparent temperature and condition, the hour nearest now is
            // preferred, and the forecast's own top-level values are used when that hour or its
            // field is missing.
            Hours currentForecast = helper.getForecastNearestNow(saveLog);
            Log.e(TAG, "AsOfNow:Comp:" + TimeUtils.toEpochMillis(saveLog.getAsOf(), saveLog.getTimezone()));
            if (currentForecast != null && currentForecast.getForecastStart() != null)
                Log.e(TAG, "AsOfNow:Hours:" + TimeUtils.toEpochMillis(currentForecast.getForecastStart(), saveLog.getTimezone()));
            if (currentForecast != null && currentForecast.getTemperature() != null) {
                temperatureText.setText(helper.formatTemperature(currentForecast.getTemperature()));
            } else {
                temperatureText.setText(helper.formatTemperature(saveLog.getTemperature()));
            }
            if (currentForecast != null && currentForecast.getTemperatureApparent() != null) {
                apparentTempText.setText(helper.formatTemperature(currentForecast.getTemperatureApparent()));
            } else {
                apparentTempText.setText(helper.formatTemperature(saveLog.getTemperatureApparent()));
            }
            // Both unit views use the weather-icons typeface set in onCreateView, so the unit
            // string is drawn as a glyph.
            secondaryText.setText(helper.getTemperatureUnit());
            tertiaryText.setText(helper.getTemperatureUnit());
            updateHourlyForecast(saveLog, currentForecast);
            if (currentForecast != null && currentForecast.getConditionCode() != null) {
                conditionText.setText(helper.describeCondition(currentForecast.getConditionCode()));
                updateConditionIcon(helper.getConditionDrawable(currentForecast.getConditionCode()), helper.getConditionColor(currentForecast.getConditionCode()));
            } else {
                conditionText.setText(helper.describeCondition(saveLog.getConditionCode()));
                updateConditionIcon(helper.getConditionDrawable(saveLog.getConditionCode()), helper.getConditionColor(saveLog.getConditionCode()));
            }
            updateSunMoon(helper, saveLog);
            updateChart(helper, saveLog);
            sendSunQualityBroadcast();
            updateDuration(saveLog.getTime());
        }
    }

    /**
     * String concatenation turns a null argument into the text "null" instead of throwing.
     */
    public void setConditionText(String conditionText2) {
        conditionText.setText("" + conditionText2);
    }

    /**
     * Builds a sample from the forecast's location, time and current conditions plus the three sun
     * times, which are 0 when unknown. It then scores it for the photographer type chosen in
     * MainActivity. A negative score shows "N/A" in black on white; any other score shows the
     * number on the helper's colour for it.
     */
    public void updateSunQuality(WeatherTextHelper helper, final CompleteForecast saveLog, long sunriseMillis, long sunsetMillis, long solarNoonMillis) {
        FotoScoreModel sample = helper.createWeatherSample(
                saveLog.getLatitude(),
                saveLog.getLongitude(),
                saveLog.getTimezone(),
                TimeUtils.toEpochMillis(saveLog.getAsOf(), saveLog.getTimezone()),
                saveLog.getPrecipitationIntensity(),
                saveLog.getWindSpeed(),
                saveLog.getCloudCover(),
                saveLog.getVisibility(),
                sunriseMillis,
                sunsetMillis,
                solarNoonMillis
        );
        int finalRating = helper.scoreActivity(MainActivity.getPhotographerTypeId(), sample);
        int colorQualityArray = helper.getWindColor(finalRating);
        if (finalRating < 0) {
            scoreText.setText(String.format(getString(R.string.foto_potential), "N/A"));
            scoreText.setTextColor(Color.BLACK);
            scoreText.setBackgroundColor(Color.WHITE);
        } else {
            scoreText.setText(String.format(getString(R.string.foto_potential), String.valueOf(finalRating)));
            scoreText.setBackgroundColor(colorQualityArray);
            // Only a valid, non-negative score triggers the data-updated broadcast.
            sendDataUpdatedBroadcast();
        }
    }

    /**
     * Blanks the text and sun/moon values and hides the summary line, but leaves the chart, the
     * score, the grid and the updated-time text as they were.
     */
    public void clearForecast() {
        sunriseView.setParameterValue("");
        sunsetView.setParameterValue("");
        moonriseView.setParameterValue("");
        moonsetView.setParameterValue("");
        conditionText.setText("");
        temperatureText.setText("");
        secondaryText.setText("");
        apparentTempText.setText("");
        labelText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        tertiaryText.setText("");
        summaryText.setVisibility(View.GONE);
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Must be called before onCreateView to take effect; see scrollListener.
     */
    @Override
    public void setOnScrollChangeListener2(NestedScrollView.OnScrollChangeListener scrollListener2) {
        scrollListener = scrollListener2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once per fragment instance, so the view lookups, listeners and
        // preference-driven visibility below run only on the first call.
        if (rootView != null) return rootView;
        DebugLog.log("ACTIONFLOW123", "NowFCFrag", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_hourly_forecast_new, container, false);
        scrollView = rootView.findViewById(R.id.scrollview_now);
        scrollView.setOnScrollChangeListener(scrollListener);
        gearText = rootView.findViewById(R.id.current_forecast_gear_text);
        currentCard = rootView.findViewById(R.id.now_main_card);
        scoreText = rootView.findViewById(R.id.now_foto_score_text);
        CardView sunCard = rootView.findViewById(R.id.sun_card);
        CardView detailsCard = rootView.findViewById(R.id.now_details_card);
        ConstraintLayout colorLayout = rootView.findViewById(R.id.precip_header_layout);

        colorLayout.setBackgroundColor(ColorPrefs.getPrimaryColor(requireContext()));
        chartTitleText = rootView.findViewById(R.id.chart_title_text);
        conditionText = rootView.findViewById(R.id.current_forecast_text);
        summaryText = rootView.findViewById(R.id.current_summary_text);
        apparentTempText = rootView.findViewById(R.id.now_thermometer_text);
        tertiaryText = rootView.findViewById(R.id.now_humidity_text);
        labelText = rootView.findViewById(R.id.now_thermometer_label);
        temperatureText = rootView.findViewById(R.id.now_temperature_text);
        secondaryText = rootView.findViewById(R.id.now_temperature2_text);
        CardView sunMoonCard = rootView.findViewById(R.id.sun_moon_card);
        conditionIcon = rootView.findViewById(R.id.current_forecast_icon);
        // getTextColorRes returns a colour resource id, which is resolved here once and applied to
        // every main text.
        int textColor = getTextColorRes();
        conditionText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        temperatureText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        labelText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        apparentTempText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        secondaryText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        tertiaryText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        sunriseView = rootView.findViewById(R.id.sunrise_text);
        sunriseView.setupWithTitle(getResources().getString(R.string.sunrise_text), R.color.item_parameter_background_morning_sunrise, textColor);
        sunsetView = rootView.findViewById(R.id.sunset_text);
        sunsetView.setupWithTitle(getResources().getString(R.string.sunset_text), R.color.item_parameter_background_evening_sunset, textColor);
        moonriseView = rootView.findViewById(R.id.moonrise_layout);
        moonriseView.setupWithIcon(R.drawable.moon_rising, textColor);
        moonsetView = rootView.findViewById(R.id.moonset_layout);
        moonsetView.setupWithIcon(R.drawable.moon_setting, textColor);
        hourlyCard = rootView.findViewById(R.id.hourly_forecast_card);
        hourlyRecycler = rootView.findViewById(R.id.forecast_RecyclerView_NOW);
        hourlyRecycler.setLayoutManager(new GridLayoutManager(requireContext(), getResources().getInteger(R.integer.recyclerview_span_count)));
        ImageView sharePNG = rootView.findViewById(R.id.share_hourly_image);
        sharePNG.setColorFilter(ColorPrefs.getPrimaryColor(requireContext()), PorterDuff.Mode.SRC_ATOP);

        durationText = rootView.findViewById(R.id.updated_time_text);
        Set<String> prefInfo = getVisibleSections();
        Log.e(TAG, "prefInfos:" + prefInfo.toString());
        // These blocks only ever switch views to VISIBLE. A key missing from the set leaves the
        // view as the layout inflated it, and changing the preference does not reach a view that
        // is already built.
        if (prefInfo.contains("0")) {
            Log.e(TAG, "prefInfos:0");
            currentCard.setVisibility(View.VISIBLE);
        }
        if (prefInfo.contains("1")) {
            Log.e(TAG, "prefInfos:1");
            conditionText.setVisibility(View.VISIBLE);
            detailsCard.setVisibility(View.VISIBLE);
        }
        if (prefInfo.contains("2")) {
            Log.e(TAG, "prefInfos:2");
            conditionIcon.setVisibility(View.VISIBLE);
            temperatureText.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.VISIBLE);
            apparentTempText.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.VISIBLE);
            tertiaryText.setVisibility(View.VISIBLE);
            detailsCard.setVisibility(View.VISIBLE);
            // The summary line needs both key "2" and key "5", because this check is nested inside
            // the block for key "2".
            if (prefInfo.contains("5")) {
                Log.e(TAG, "prefInfos:5");
                summaryText.setVisibility(View.VISIBLE);
                detailsCard.setVisibility(View.VISIBLE);
            }
        }
        if (prefInfo.contains("15")) {
            Log.e(TAG, "prefInfos:15");
            sunriseView.setVisibility(View.VISIBLE);
            sunsetView.setVisibility(View.VISIBLE);
            sunMoonCard.setVisibility(View.VISIBLE);
        }
        if (prefInfo.contains("16")) {
            Log.e(TAG, "prefInfos:16");
            moonriseView.setVisibility(View.VISIBLE);
            moonsetView.setVisibility(View.VISIBLE);
            sunMoonCard.setVisibility(View.VISIBLE);
        }

        if (prefInfo.contains("17")) {
            Log.e(TAG, "prefInfos:17");
            sharePNG.setVisibility(View.VISIBLE);
        }
        if (prefInfo.contains("18")) {
            Log.e(TAG, "prefInfos:18");
            sunCard.setVisibility(View.VISIBLE);
        }
        // Builds the grid with no forecast yet; bindForecast rebuilds it when data arrives.
        updateHourlyForecast(null, null);
        scoreText.setOnClickListener(v -> showInfoDialog(v));
        sharePNG.setOnClickListener(v -> shareForecast(v));
        // The font is loaded from assets on every view creation and applied only to the two unit
        // views.
        Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "fonts/weathericons-regular-webfont.ttf");
        tertiaryText.setTypeface(typeface);
        secondaryText.setTypeface(typeface);
        summaryText.setOnClickListener(v -> showHelpDialog(v));
        setupChart();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toggle button only exists after setupChart has run, so the tint is applied only when
        // the view has been created.
        if (axisToggleButton != null) {
            axisToggleButton.setColorFilter(ColorPrefs.getPrimaryColor(requireActivity()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows tutorial step 3, pointing at the speedometer card in the activity's layout.
     */
    public void showTutorial() {
        ShowcasePresenter presenter = new ShowcasePresenter(requireActivity());
        ShowcaseStep step = new ShowcaseStep();
        step.setId(3);
        step.setText(getString(R.string.tutorial_five_text));
        presenter.showTutorial(new ViewTarget(R.id.now_speedometer_card, requireActivity()), step);
    }

    /**
     * dt == 0 prints "Zero". Otherwise a two-element result is used as date and time, and any
     * other length fills the time slot with "Error" while still reading the first element.
     */
    public void updateDuration(long dt) {
        if (dt == 0L)
            durationText.setText("Zero");
        else {
            String[] timeArray = WeatherUtilities.getDateAndTimeStrings(dt);
            if (timeArray.length == 2)
                durationText.setText(String.format(getResources().getString(R.string.updated_time_text), timeArray[0], timeArray[1]));
            else
                durationText.setText(String.format(getResources().getString(R.string.updated_time_text), timeArray[0], "Error"));
        }
    }

    /**
     * Fill boundary for the precipitation set: it ignores its arguments and always returns -10,
     * the same level as the placeholder entries.
     */
    private static float fillLevel(ILineDataSet iLineDataSet, LineDataProvider lineDataProvider) {
        return -10.0F;
    }

    private static void dismissInfo(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private static void dismissAlert(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
