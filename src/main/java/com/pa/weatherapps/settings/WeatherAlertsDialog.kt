/*
 * Builds and shows a dialog for editing weather alert conditions for each location and saving them
 * to the weather database. showDialog inflates the layout and fills a location list from the
 * locations and custom-alerts cursors. It keeps one AlertData per location in a list that every
 * listener here shares by reference. A row click sends the row's position through the adapter's
 * clickEvents to SettingsRowObserver, which loads that row into the editor and puts the position
 * in the settings button's tag. The seek listeners write ranges into the AlertData at that tag,
 * and SaveClickListener copies modes, on/off flags and fog from the other controls, then saves the
 * row.
 */
package com.pa.weatherapps.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Point
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.log.DebugLog
import app.res.ArrayRes
import app.res.DimenRes
import app.res.LayoutRes
import app.res.ResourceIds
import res.StringIds
import app.ui.LocationSelectAdapter
import app.database.WeatherDatabase
import app.weather.AlertData

import com.pa.weatherapps.helpers.WeatherUtilities
import com.pa.weatherapps.receiver.ServicesAlarmBroadcastReceiverT

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Holds only the Context. showDialog does nothing unless that context is an Activity, because it
 * needs the activity's assets, resources and window service.
 */
class WeatherAlertsDialog(private val context: Context) {

    /**
     * maxChecks is passed unchanged to LocationSelectAdapter. onOkClickListener may be null and is
     * only invoked from the neutral button.
     */
    fun showDialog(maxChecks: Int, onOkClickListener: View.OnClickListener?) {
        // Returning early for a non-Activity context is what lets the later casts to Activity in
        // this method succeed.
        if (context !is Activity) {
            return
        }

        // Captured so the button lambdas can hand this instance to the private helpers.
        val alertsDialog: WeatherAlertsDialog = this
        val alertView = View.inflate(context, LayoutRes.dialog_weather_alerts, null)
        // Every lookup uses !!, so the layout must contain each of these ids, or the method throws
        // before the dialog is built.
        val gpsUrlList = alertView.findViewById<ListView>(ResourceIds.location_list)!!
        val editor = alertView.findViewById<View>(ResourceIds.alert_settings_editor)!!
        val precipChanceSeekBar = alertView.findViewById<SeekBar>(ResourceIds.precip_chance_seekbar)!!
        val precipIntensitySeekBar = alertView.findViewById<SeekBar>(ResourceIds.precip_intensity_seekbar)!!
        val temperatureSeekBar = alertView.findViewById<SeekBar>(ResourceIds.temperature_seekbar)!!
        val windSpeedSeekBar = alertView.findViewById<SeekBar>(ResourceIds.wind_speed_seekbar)!!
        val cloudCoverSeekBar = alertView.findViewById<SeekBar>(ResourceIds.cloud_cover_seekbar)!!
        val precipChanceCheckBox = alertView.findViewById<CheckBox>(ResourceIds.precip_chance_checkbox)!!
        val precipIntensityCheckBox = alertView.findViewById<CheckBox>(ResourceIds.precip_intensity_checkbox)!!
        val temperatureCheckBox = alertView.findViewById<CheckBox>(ResourceIds.temperature_checkbox)!!
        val windSpeedCheckBox = alertView.findViewById<CheckBox>(ResourceIds.wind_speed_checkbox)!!
        val cloudCoverCheckBox = alertView.findViewById<CheckBox>(ResourceIds.cloud_cover_checkbox)!!
        val fogCheckBox = alertView.findViewById<CheckBox>(ResourceIds.fog_checkbox)!!
        val settingsButton = alertView.findViewById<Button>(ResourceIds.settings_button)!!
        val precipChanceSpinner = alertView.findViewById<Spinner>(ResourceIds.precip_chance_spinner)!!
        val precipIntensitySpinner = alertView.findViewById<Spinner>(ResourceIds.precip_intensity_spinner)!!
        val temperatureSpinner = alertView.findViewById<Spinner>(ResourceIds.temperature_spinner)!!
        val windSpeedSpinner = alertView.findViewById<Spinner>(ResourceIds.wind_speed_spinner)!!
        val cloudCoverSpinner = alertView.findViewById<Spinner>(ResourceIds.cloud_cover_spinner)!!
        val precipChanceValueText = alertView.findViewById<TextView>(ResourceIds.precip_chance_value_text)!!
        val precipChanceIconText = alertView.findViewById<TextView>(ResourceIds.precip_chance_icon_text)!!
        val precipIntensityValueText = alertView.findViewById<TextView>(ResourceIds.precip_intensity_value_text)!!
        val precipIntensityIconText = alertView.findViewById<TextView>(ResourceIds.precip_intensity_icon_text)!!
        val temperatureLowText = alertView.findViewById<TextView>(ResourceIds.temperature_low_text)!!
        val temperatureHighText = alertView.findViewById<TextView>(ResourceIds.temperature_high_text)!!
        val windSpeedLowText = alertView.findViewById<TextView>(ResourceIds.wind_speed_low_text)!!
        val windSpeedHighText = alertView.findViewById<TextView>(ResourceIds.wind_speed_high_text)!!
        val cloudCoverValueText = alertView.findViewById<TextView>(ResourceIds.cloud_cover_value_text)!!
        val cloudCoverIconText = alertView.findViewById<TextView>(ResourceIds.cloud_cover_icon_text)!!

        // The end labels of the temperature and wind bars come from fixed inputs (120.0 and 70.0
        // for the high ends, 0.0 for the low ends) run through the unit helpers, so they follow
        // the user's scale and speed unit. The temperature result goes to a string and back to Int
        // before formatting, which leaves the number unchanged.
        val temperatureHighDisplay = (WeatherUtilities.getTemperatureInt(context, 120.0).toString() + "").toInt().toString() + " " + WeatherUtilities.getTemperatureScale(context)
        temperatureHighText.text = temperatureHighDisplay
        val windSpeedHighDisplay = WeatherUtilities.getDistanceRounded(context, 70.0).toInt().toString() + " " + WeatherUtilities.getSpeedUnit(context)
        windSpeedHighText.text = windSpeedHighDisplay
        val temperatureLowDisplay = (WeatherUtilities.getTemperatureInt(context, 0.0).toString() + "").toInt().toString() + " " + WeatherUtilities.getTemperatureScale(context)
        temperatureLowText.text = temperatureLowDisplay
        val windSpeedLowDisplay = WeatherUtilities.getDistanceRounded(context, 0.0).toInt().toString() + " " + WeatherUtilities.getSpeedUnit(context)
        windSpeedLowText.text = windSpeedLowDisplay
        // One typeface, loaded from the app's assets, is shared by all ten value, icon and end
        // labels set below.
        val weatherIconsTypeface = Typeface.createFromAsset((context as Activity).assets, "fonts/weathericons-regular-webfont.ttf")
        temperatureLowText.setTypeface(weatherIconsTypeface)
        temperatureHighText.setTypeface(weatherIconsTypeface)
        precipChanceValueText.setTypeface(weatherIconsTypeface)
        precipChanceIconText.setTypeface(weatherIconsTypeface)
        windSpeedLowText.setTypeface(weatherIconsTypeface)
        windSpeedHighText.setTypeface(weatherIconsTypeface)
        cloudCoverValueText.setTypeface(weatherIconsTypeface)
        cloudCoverIconText.setTypeface(weatherIconsTypeface)
        precipIntensityValueText.setTypeface(weatherIconsTypeface)
        precipIntensityIconText.setTypeface(weatherIconsTypeface)
        // A single adapter over the alert_mode_options array backs all five mode spinners. A
        // spinner's selected position is therefore an index into that array, and it is stored as
        // the condition's mode.
        val spinnerAdapter = ArrayAdapter(this@WeatherAlertsDialog.context, android.R.layout.simple_spinner_item, (this@WeatherAlertsDialog.context as Activity).resources.getStringArray(ArrayRes.alert_mode_options))
        precipChanceSpinner.setAdapter(spinnerAdapter)
        precipIntensitySpinner.setAdapter(spinnerAdapter)
        temperatureSpinner.setAdapter(spinnerAdapter)
        windSpeedSpinner.setAdapter(spinnerAdapter)
        cloudCoverSpinner.setAdapter(spinnerAdapter)
        // The positive button schedules the alarm, and the neutral button runs onNeutralClick.
        // Cancel by back press or outside touch is allowed and runs neither helper.
        val dialogBuilder = AlertDialog.Builder(this@WeatherAlertsDialog.context)
                .setView(alertView)
                .setPositiveButton(context.getString(StringIds.alerts_dialog_positive_button)) { dialogInterface, which -> scheduleAlarm(alertsDialog, dialogInterface, which) }
                .setNeutralButton(context.getString(StringIds.alerts_dialog_neutral_button)) { dialogInterface, which -> onNeutralClick(onOkClickListener, alertsDialog, dialogInterface, which) }
                .setCancelable(true)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
        // The window width is set after show(), once the dialog's window exists. It becomes the
        // screen width minus marginInPx, for example 1080 - 144 = 936 pixels.
        val windowManager = (context as Activity).getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val marginInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (context as Activity).resources.getDimension(DimenRes.dialog_horizontal_margin), (context as Activity).resources.displayMetrics).toInt()
        val alertWindow = alertDialog.window!!
        val windowLayoutParams = alertWindow.attributes
        windowLayoutParams.width = screenWidth - marginInPx
        alertDialog.window!!.attributes = windowLayoutParams
        // Locations are read first and fix the row order; every list built below is indexed by
        // that same position.
        val weatherDatabase = WeatherDatabase(this@WeatherAlertsDialog.context)
        val locationCursor = weatherDatabase.getLocationsCursor()
        val locationIds = ArrayList<Int>()
        val locationNames = ArrayList<String>()
        val locationSelections = ArrayList<Int>()
        val alertRowDefaults = ArrayList<AlertData>()

        // Each location starts with selection 0 and all-zero AlertData, so a location without a
        // stored alert still has an entry. Zero is not the -1 "off" marker, so such a row opens
        // with all five bar conditions checked at mode 0 and range 0, and fog unchecked.
        while (locationCursor.moveToNext()) {
            locationIds.add(locationCursor.getInt(locationCursor.getColumnIndex("location_id")))
            locationNames.add(locationCursor.getString(locationCursor.getColumnIndex("location_name")))
            locationSelections.add(0)
            alertRowDefaults.add(AlertData(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        }

        locationCursor.close()
        val alertCursor = weatherDatabase.getCustomAlertsCursor()

        // Stored alerts replace the defaults at their location's position. A location_id not among
        // the loaded locations gives index -1 and the row is skipped. If two alert rows share a
        // location, the later one wins.
        while (alertCursor.moveToNext()) {
            val index = locationIds.indexOf(alertCursor.getInt(alertCursor.getColumnIndex("location_id")))
            if (index > -1) {
                locationSelections.set(index, alertCursor.getInt(alertCursor.getColumnIndex("selected")))
                // Columns are passed as value, mode and range for each of the five conditions,
                // then fog; this order has to match AlertData's constructor.
                alertRowDefaults.set(index, AlertData(
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_chance")),
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_chance_mode")),
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_chance_range")),
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_intensity")),
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_intensity_mode")),
                        alertCursor.getInt(alertCursor.getColumnIndex("precip_intensity_range")),
                        alertCursor.getInt(alertCursor.getColumnIndex("temperature")),
                        alertCursor.getInt(alertCursor.getColumnIndex("temperature_mode")),
                        alertCursor.getInt(alertCursor.getColumnIndex("temperature_range")),
                        alertCursor.getInt(alertCursor.getColumnIndex("wind_speed")),
                        alertCursor.getInt(alertCursor.getColumnIndex("wind_speed_mode")),
                        alertCursor.getInt(alertCursor.getColumnIndex("wind_speed_range")),
                        alertCursor.getInt(alertCursor.getColumnIndex("cloud_coverage")),
                        alertCursor.getInt(alertCursor.getColumnIndex("cloud_coverage_mode")),
                        alertCursor.getInt(alertCursor.getColumnIndex("cloud_coverage_range")),
                        alertCursor.getInt(alertCursor.getColumnIndex("fog"))
                ))
            }
        }

        alertCursor.close()
        weatherDatabase.close()
        // alertRowDefaults is the same list instance given to the observer, the save listener and
        // every seek listener, so an edit made through one is seen by the others.
        val locationSelectAdapter = LocationSelectAdapter(context, locationNames, locationIds, locationSelections, alertRowDefaults, maxChecks)
        gpsUrlList.setAdapter(locationSelectAdapter)
        // Row clicks reach the editor only through this subscription. The observer reads each
        // emitted item as a row position.
        locationSelectAdapter.clickEvents.subscribe(SettingsRowObserver(settingsButton, gpsUrlList, precipChanceSeekBar, precipIntensitySeekBar, temperatureSeekBar, windSpeedSeekBar, cloudCoverSeekBar, precipChanceCheckBox, precipIntensityCheckBox, cloudCoverCheckBox, temperatureCheckBox, windSpeedCheckBox, fogCheckBox, alertRowDefaults, precipChanceSpinner, precipIntensitySpinner, temperatureSpinner, windSpeedSpinner, cloudCoverSpinner, editor))
        // The settings button acts as save for whichever row its own tag names at click time.
        val okButtonOnClickListener = SaveClickListener(editor, this, settingsButton, alertRowDefaults, precipChanceSpinner, precipIntensitySpinner, temperatureSpinner, windSpeedSpinner, cloudCoverSpinner, precipChanceCheckBox, precipIntensityCheckBox, temperatureCheckBox, windSpeedCheckBox, cloudCoverCheckBox, fogCheckBox, locationIds, weatherDatabase, locationSelectAdapter, gpsUrlList)
        settingsButton.setOnClickListener(okButtonOnClickListener)
        // Labels are indexed by the intensity bar's progress. A progress above 5 falls into the
        // listener's catch, so neither the label nor the stored range changes.
        val precipIntensityValues = arrayOf("zero", "low", "medium", "high", "very high", "violent")

        // Each listener updates its label first and then, if the button tag holds a row position,
        // that row's range. With a null tag the cast throws after the label is set, and only the
        // label changes.
        precipChanceSeekBar.setOnSeekBarChangeListener(PrecipChanceSeekListener(precipChanceValueText, settingsButton, alertRowDefaults))
        cloudCoverSeekBar.setOnSeekBarChangeListener(CloudCoverSeekListener(cloudCoverValueText, settingsButton, alertRowDefaults))
        precipIntensitySeekBar.setOnSeekBarChangeListener(PrecipIntensitySeekListener(precipIntensityValueText, precipIntensityValues, settingsButton, alertRowDefaults))
        // The temperature and wind listeners write into the low-end labels, replacing the fixed
        // low values set above as the bar moves.
        temperatureSeekBar.setOnSeekBarChangeListener(TemperatureSeekListener(temperatureLowText, this, settingsButton, alertRowDefaults))
        windSpeedSeekBar.setOnSeekBarChangeListener(WindSpeedSeekListener(windSpeedLowText, this, settingsButton, alertRowDefaults))
    }

    /**
     * Shows the bar's progress as a percentage and stores it as precipChanceRange of the row in
     * the button's tag.
     */
    class PrecipChanceSeekListener(val precipChanceText: TextView, val rowSettingsButton: Button, val rowAlertSettings: ArrayList<AlertData>) : OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                precipChanceText.text = progress.toString() + "%"
                // The cast throws when the tag is null, and the catch absorbs it; this is the
                // mechanism by which the resets in showRowSettings leave stored rows alone.
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                // Example: progress 40 shows "40%" and sets precipChanceRange to 40; the string
                // round trip yields the same number.
                rowSettings.precipChanceRange = (progress.toString() + "").toInt()
            } catch (e: Exception) {
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Logs, then sets the custom-alerts service alarm from the application context, passing
     * 21600000L and true unchanged.
     */
    private fun scheduleAlarm(alertsDialog: WeatherAlertsDialog, dialogInterface: DialogInterface, m: Int) {
        DebugLog.log("NotiHelper1", "onCreatePreferences", ":")
        ServicesAlarmBroadcastReceiverT.setCustomAlertsServiceAlarm((alertsDialog.context as Activity).applicationContext, 21600000L, true)
    }

    /**
     * Dismisses first, then calls the caller's listener with a new View built on the dialog's
     * context, because no real view was clicked. With a null listener only the dismiss happens.
     */
    private fun onNeutralClick(onOkClickListener: View.OnClickListener?, alertsDialog: WeatherAlertsDialog, dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()

        if (onOkClickListener != null) {
            onOkClickListener.onClick(View(alertsDialog.context))
        }
    }

    /**
     * Carries every control and shared list the save needs, and forwards all of them unchanged to
     * saveLocationSettings on each click.
     */
    private class SaveClickListener(private val settingsEditor: View, private val alertsDialog: WeatherAlertsDialog,
                                    private val rowSettingsButton: Button, private val rowAlertSettings: ArrayList<AlertData>,
                                    private val precipChanceSpinner: Spinner, private val precipIntensitySpinner: Spinner, private val temperatureSpinner: Spinner,
                                    private val windSpeedSpinner: Spinner, private val cloudCoverSpinner: Spinner,
                                    private val precipChanceCheckBox: CheckBox, private val precipIntensityCheckBox: CheckBox,
                                    private val temperatureCheckBox: CheckBox, private val windSpeedCheckBox: CheckBox,
                                    private val cloudCoverCheckBox: CheckBox, private val fogCheckBox: CheckBox,
                                    private val locationIds: ArrayList<Int>, private val weatherDatabase: WeatherDatabase,
                                    private val locationSelectAdapter: LocationSelectAdapter, private val gpsUrlList: ListView) : View.OnClickListener {

        override fun onClick(v: View) {
            saveLocationSettings(settingsEditor, alertsDialog, rowSettingsButton, rowAlertSettings, precipChanceSpinner, precipIntensitySpinner, temperatureSpinner, windSpeedSpinner, cloudCoverSpinner, precipChanceCheckBox, precipIntensityCheckBox, temperatureCheckBox, windSpeedCheckBox, cloudCoverCheckBox, fogCheckBox, locationIds, weatherDatabase, locationSelectAdapter, gpsUrlList)
        }

        companion object {

            /**
             * Hides the editor, then writes the modes, on/off flags and fog into the row named by
             * the button tag. It saves that row for its location, marks it selected and shows the
             * list again. Ranges are not read here, because the seek listeners have already stored
             * them in the same AlertData object.
             */
            private fun saveLocationSettings(settingsEditor: View, alertsDialog: WeatherAlertsDialog, rowSettingsButton: Button,
                                             rowAlertSettings: ArrayList<AlertData>, precipChanceSpinner: Spinner, precipIntensitySpinner: Spinner, temperatureSpinner: Spinner,
                                             windSpeedSpinner: Spinner, cloudCoverSpinner: Spinner,
                                             precipChanceCheckBox: CheckBox, precipIntensityCheckBox: CheckBox,
                                             temperatureCheckBox: CheckBox, windSpeedCheckBox: CheckBox,
                                             cloudCoverCheckBox: CheckBox, fogCheckBox: CheckBox,
                                             locationIds: ArrayList<Int>, weatherDatabase: WeatherDatabase,
                                             locationSelectAdapter: LocationSelectAdapter, gpsUrlList: ListView) {

                settingsEditor.visibility = View.GONE
                val saveDatabase = WeatherDatabase(alertsDialog.context)
                // The tag must hold a position set by showRowSettings. A null tag makes this cast
                // throw, and nothing here catches it, so the click ends before anything is
                // written.
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                // Modes are spinner positions, that is, indexes into alert_mode_options.
                rowSettings.precipChanceMode = precipChanceSpinner.selectedItemPosition
                rowSettings.precipIntensityMode = precipIntensitySpinner.selectedItemPosition
                rowSettings.temperatureMode = temperatureSpinner.selectedItemPosition
                rowSettings.windSpeedMode = windSpeedSpinner.selectedItemPosition
                rowSettings.cloudCoverMode = cloudCoverSpinner.selectedItemPosition
                // Each condition value is first set to 0, meaning on, then to -1 below if its box
                // is unchecked. The stored value is only this flag, never a bar reading. Example:
                // with only temperature checked, temperature is 0 and the other four are -1.
                rowSettings.precipChance = 0
                rowSettings.precipIntensity = 0
                rowSettings.temperature = 0
                rowSettings.windSpeed = 0
                rowSettings.cloudCoverage = 0

                // -1 marks a condition that is switched off
                if (!precipChanceCheckBox.isChecked) {
                    rowSettings.precipChance = -1
                }

                if (!precipIntensityCheckBox.isChecked) {
                    rowSettings.precipIntensity = -1
                }

                if (!temperatureCheckBox.isChecked) {
                    rowSettings.temperature = -1
                }

                if (!windSpeedCheckBox.isChecked) {
                    rowSettings.windSpeed = -1
                }

                if (!cloudCoverCheckBox.isChecked) {
                    rowSettings.cloudCoverage = -1
                }

                // Fog has no bar or mode. It is stored as 1 or 0, and showRowSettings treats only
                // 1 as on.
                if (fogCheckBox.isChecked) {
                    rowSettings.fog = 1
                } else {
                    rowSettings.fog = 0
                }

                rowAlertSettings[rowPosition] = rowSettings
                // locationIds shares row order with rowAlertSettings, so the same position gives
                // this row's location.
                val locationId = locationIds[rowPosition]
                // Arguments follow value, mode and range for each condition, then fog; the final
                // true is passed through unchanged.
                saveDatabase.saveCustomAlerts(locationId, rowSettings.precipChance, rowSettings.precipChanceMode, rowSettings.precipChanceRange, rowSettings.precipIntensity, rowSettings.precipIntensityMode, rowSettings.precipIntensityRange, rowSettings.temperature, rowSettings.temperatureMode, rowSettings.temperatureRange, rowSettings.windSpeed, rowSettings.windSpeedMode, rowSettings.windSpeedRange, rowSettings.cloudCoverage, rowSettings.cloudCoverMode, rowSettings.cloudCoverRange, rowSettings.fog, true)
                weatherDatabase.close()
                // Sets the adapter's selection for this row to 1, the value the selected column
                // holds. The list is then refreshed, so every saved row shows as selected.
                locationSelectAdapter.selections[rowPosition] = 1
                locationSelectAdapter.notifyDataSetChanged()
                // Shows the list that showRowSettings hid, so the list and the editor swap
                // visibility on each open and save.
                gpsUrlList.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Receives row positions from LocationSelectAdapter.getClickSubject() and fills the editor from that
     * row's AlertData.
     */
    class SettingsRowObserver(private val rowSettingsButton: Button, private val gpsUrlList: ListView, private val precipChanceSeekBar: SeekBar,
                              private val precipIntensitySeekBar: SeekBar, private val temperatureSeekBar: SeekBar,
                              private val windSpeedSeekBar: SeekBar, private val cloudCoverSeekBar: SeekBar,
                              private val precipChanceCheckBox: CheckBox, private val precipIntensityCheckBox: CheckBox,
                              private val cloudCoverCheckBox: CheckBox, private val temperatureCheckBox: CheckBox,
                              private val windSpeedCheckBox: CheckBox, private val fogCheckBox: CheckBox,
                              private val rowAlertSettings: ArrayList<AlertData>, private val precipChanceSpinner: Spinner,
                              private val precipIntensitySpinner: Spinner, private val temperatureSpinner: Spinner,
                              private val windSpeedSpinner: Spinner, private val cloudCoverSpinner: Spinner, private val settingsEditor: View) : Observer<Any> {

        /**
         * Resets every control before applying the row, so nothing from the previously edited row
         * carries over to the next one.
         */
        fun showRowSettings(rowPosition: Int) {
            // This tag is the only link from the shared listeners back to the row being edited, so
            // it is cleared while the controls are reset and set before the stored values are applied.
            rowSettingsButton.tag = null
            gpsUrlList.visibility = View.GONE
            // Setting progress here calls the seek listeners. With the tag cleared, resetting to 0
            // changes no row's stored ranges.
            precipChanceSeekBar.progress = 0
            precipIntensitySeekBar.progress = 0
            temperatureSeekBar.progress = 0
            windSpeedSeekBar.progress = 0
            cloudCoverSeekBar.progress = 0
            rowSettingsButton.tag = rowPosition
            // Check boxes and spinners are reset after the tag is set. No listeners are attached
            // to them in this file, so these resets write nothing to the row.
            precipChanceCheckBox.isChecked = false
            precipIntensityCheckBox.isChecked = false
            cloudCoverCheckBox.isChecked = false
            temperatureCheckBox.isChecked = false
            windSpeedCheckBox.isChecked = false
            fogCheckBox.isChecked = false
            // The position comes from the adapter's row list, which is built from the same
            // locations, so it indexes this list directly.
            val rowSettings = rowAlertSettings[rowPosition]
            precipChanceSpinner.setSelection(0)
            precipIntensitySpinner.setSelection(0)
            temperatureSpinner.setSelection(0)
            windSpeedSpinner.setSelection(0)
            cloudCoverSpinner.setSelection(0)

            // A value above -1 means the condition is on: its box is checked, its bar shown, and
            // the stored mode and range applied. Because the tag is already set, setting progress
            // makes the seek listener write the same range back, for example range 30 stores 30
            // again.
            if (rowSettings.precipChance > -1) {
                precipChanceCheckBox.isChecked = true
                precipChanceSeekBar.visibility = View.VISIBLE
                precipChanceSpinner.setSelection(rowSettings.precipChanceMode)
                precipChanceSeekBar.progress = rowSettings.precipChanceRange
            }

            if (rowSettings.precipIntensity > -1) {
                precipIntensityCheckBox.isChecked = true
                precipIntensitySeekBar.visibility = View.VISIBLE
                precipIntensitySpinner.setSelection(rowSettings.precipIntensityMode)
                precipIntensitySeekBar.progress = rowSettings.precipIntensityRange
            }

            if (rowSettings.temperature > -1) {
                temperatureCheckBox.isChecked = true
                temperatureSeekBar.visibility = View.VISIBLE
                temperatureSpinner.setSelection(rowSettings.temperatureMode)
                temperatureSeekBar.progress = rowSettings.temperatureRange
            }

            if (rowSettings.windSpeed > -1) {
                windSpeedCheckBox.isChecked = true
                windSpeedSeekBar.visibility = View.VISIBLE
                windSpeedSpinner.setSelection(rowSettings.windSpeedMode)
                windSpeedSeekBar.progress = rowSettings.windSpeedRange
            }

            if (rowSettings.cloudCoverage > -1) {
                cloudCoverCheckBox.isChecked = true
                cloudCoverSeekBar.visibility = View.VISIBLE
                cloudCoverSpinner.setSelection(rowSettings.cloudCoverMode)
                cloudCoverSeekBar.progress = rowSettings.cloudCoverRange
            }

            // Only exactly 1 checks fog; any other stored value leaves it unchecked.
            if (rowSettings.fog == 1) {
                fogCheckBox.isChecked = true
            }

            settingsEditor.visibility = View.VISIBLE
        }

        /**
         * Positions arrive as Any; any Number is accepted and converted with toInt, and a
         * non-number makes the cast throw.
         */
        override fun onNext(clickPosition: Any) {
            showRowSettings((clickPosition as Number).toInt())
        }

        override fun onSubscribe(d: Disposable) {}

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Shows a word from precipIntensityValues for the progress, for example progress 2 shows
     * "medium", and stores the raw progress as precipIntensityRange.
     */
    private class PrecipIntensitySeekListener(private val precipIntensityText: TextView, private val precipIntensityValues: Array<String>,
                                              private val rowSettingsButton: Button, private val rowAlertSettings: ArrayList<AlertData>) : OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                precipIntensityText.text = precipIntensityValues[progress]
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                rowSettings.precipIntensityRange = (progress.toString() + "").toInt()
            } catch (e: Exception) {
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Same pattern as the precipitation-chance listener: progress 75 shows "75%" and sets
     * cloudCoverRange to 75.
     */
    private class CloudCoverSeekListener(private val cloudCoverText: TextView, private val rowSettingsButton: Button, private val rowAlertSettings: ArrayList<AlertData>) : OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                cloudCoverText.text = progress.toString() + "%"
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                rowSettings.cloudCoverRange = (progress.toString() + "").toInt()
            } catch (e: Exception) {
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * The label shows the progress converted to the user's temperature scale, but temperatureRange
     * stores the raw progress, so the saved range is the same whatever the unit setting.
     */
    private class TemperatureSeekListener(private val temperatureText: TextView, private val alertsDialog: WeatherAlertsDialog, private val rowSettingsButton: Button, private val rowAlertSettings: ArrayList<AlertData>) : OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                val convertedProgress = WeatherUtilities.getTemperatureInt(alertsDialog.context, progress.toDouble())
                val temperature = (convertedProgress.toString() + "").toInt().toString() + " " + WeatherUtilities.getTemperatureScale(alertsDialog.context)
                temperatureText.text = temperature
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                rowSettings.temperatureRange = (progress.toString() + "").toInt()
            } catch (ex: Exception) {
                // Here failures are printed, including the throw from the null tag while
                // showRowSettings resets the bars.
                ex.printStackTrace()
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * The label converts the progress with getDistanceRounded and appends the speed unit. As with
     * temperature, windSpeedRange stores the raw progress, not the converted figure.
     */
    private class WindSpeedSeekListener(private val windSpeedText: TextView, private val alertsDialog: WeatherAlertsDialog, private val rowSettingsButton: Button, private val rowAlertSettings: ArrayList<AlertData>) : OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                val convertedProgress = WeatherUtilities.getDistanceRounded(alertsDialog.context, progress.toDouble()).toInt()
                val windSpeed = "$convertedProgress ${WeatherUtilities.getSpeedUnit(alertsDialog.context)}"
                windSpeedText.text = windSpeed
                val rowPosition = rowSettingsButton.tag as Int
                val rowSettings = rowAlertSettings[rowPosition]
                rowSettings.windSpeedRange = (progress.toString() + "").toInt()
            } catch (e: Exception) {
            }

        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

}
