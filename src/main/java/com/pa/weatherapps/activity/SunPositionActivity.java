/*
 * Shows a map centred on one chosen location and draws lines and sun icons from it toward the
 * sun's azimuth at a selected moment and at the rise and set times of the shown day, or at the
 * night-mode times from getNightTimes. The location comes from intent extras, the last saved
 * location in WeatherDatabase, device location, a geocoder search or a long press, and each of
 * these sets the time zone and triggers a recompute. updateTimeRange calls computeSunTimes, which
 * fills the rise, set and noon calendars and the azimuths, then maps the rise-to-set span onto the
 * seek bar in seconds. Seek bar drags go to shiftTime, which sets selectedMillis and redraws only
 * the current line and marker. Smoothed accelerometer and magnetometer readings give a true
 * bearing that, in MAP mode, turns the camera at most once a second.
 */
package com.pa.weatherapps.activity;

import app.location.AddressSearcher;
import app.location.LocationHelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.pa.weatherapps.helpers.ColorPrefs;
import com.pa.weatherapps.helpers.ForecastRowBinder;
import com.pa.weatherapps.helpers.WeatherUtilities;
import com.pa.weatherapps.upgrade.UpgradeActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;

import app.activity.ThemedActivity;

import app.ui.AddressAdapter;

import app.astro.SunCalculator;
import app.astro.TimeZoneLookup;

import app.core.DisplayRotation;
import app.core.GeoUtils;

import app.database.WeatherDatabase;

/**
 * Implements the map callbacks itself: onMapReady installs it as long-click and camera-idle
 * listener, and as my-location-button listener only once fine location permission is held.
 */
public class SunPositionActivity extends ThemedActivity
        implements OnMapReadyCallback,GoogleMap.OnMapLongClickListener,GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener {



    private ImageButton locateButton;
    private Button modeButton;
    private Button mapTypeButton;

    private SensorManager sensorManager;

    /**
     * Start angle of the next compass rotation, in degrees; holds the negated true bearing from
     * the previous sensor event.
     */
    private float bearingOffset;

    /**
     * Time zone of the selected location, looked up through TimeZoneLookup whenever the location
     * changes; every calendar and time text uses it, and it stays the device default until a
     * location is known.
     */
    private TimeZone timeZone = TimeZone.getDefault();


    /**
     * Tinted icon copies made in loadIcons and recycled in onDestroy; the Night variants are used
     * while isDayMode is false.
     */
    private Bitmap sunsetIcon = null;
    private Bitmap sunriseIcon = null;
    private Bitmap dayIcon = null;
    private Bitmap sunsetNightIcon = null;
    private Bitmap sunriseNightIcon = null;
    private Bitmap dayNightIcon = null;
    private Marker setMarker;
    private Marker riseMarker;
    private Marker currentMarker;

    /**
     * Seek bar bounds: riseMillis is progress 0 and setMillis the maximum, both built by
     * updateTimeRange on the shown date; selectedMillis is the moment the current-sun line shows.
     */
    private long riseMillis;
    private long setMillis;
    private long selectedMillis;
    private SeekBar timeSeekBar;

    /**
     * Title and snippet for the location pin; the long press and the my-location button reset
     * them.
     */
    private String searchTitle = null;
    private String addressLine = null;
    /**
     * References to the drawn lines so each redraw can remove the previous one before adding a new
     * one.
     */
    private Polyline mapDrawDay = null;
    private Polyline mapDrawSunrise = null;
    private Polyline mapDrawSunset = null;

    /**
     * Set by computeSunTimes and cleared whenever a new location clears the map; each tells
     * updateMarkersAndInfo whether the matching line and marker can be drawn, and hasNoon also
     * gates adjustForTime.
     */
    private boolean hasSun = false;
    private boolean hasNoon = false;
    private boolean hasSunsetFix = false;
    private boolean hasSunriseFix = false;

    /**
     * Registered in onCreate and passed to every LocationHelper so it can ask for permission,
     * start an activity or resolve a settings intent.
     */
    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher activityLauncher;
    private ActivityResultLauncher intentSenderLauncher;

    /**
     * Azimuths in degrees for the two end-of-day lines, meaningful only while hasSunsetFix or
     * hasSunriseFix is true.
     */
    private double sunsetAzimuth;
    private double sunriseAzimuth;

    private LinearLayout infoLayout;
    private TextView headerText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView noonText;
    private TextView durationText;

    private ForecastRowBinder sunInfoPanel;
    /**
     * Pixel distance that addSunMarker pushes each icon past the line end, computed in loadIcons.
     */
    private int sunIconRadius ;

    /**
     * dayCalendar holds the shown date in the location's time zone; the other three are rebuilt by
     * computeSunTimes and are null when the calculator gave no time for that event.
     */
    private Calendar dayCalendar;
    private Calendar noonCalendar;
    private Calendar riseCalendar;
    private Calendar setCalendar;

    private TextView currentTimeText;
    private TextView riseTimeText;
    private TextView setTimeText;

    /**
     * Azimuth in degrees for the selected moment, drawn as the thick current line.
     */
    private double sunAzimuth;
    private Button dateButton;
    private ImageButton hourToggleButton;
    /**
     * True uses sun times; false switches computeSunTimes, icons, colours and marker titles to the
     * night variants.
     */
    private boolean isDayMode=true;

    /**
     * Set in onCreate to now plus three days; nextDay refuses to move past it unless the user is
     * premium.
     */
    private long limitMillis =0;

    // Akselerometer dan Magnetometer
    private float[] accelValues = new float[3];
    private float[] magnetValues = new float[3];
    /**
     * Receives the remapped rotation; 16 entries is the 4x4 form that getRotationMatrix and
     * remapCoordinateSystem both accept.
     */
    private final float[] rotationMatrix = new float[16];

    // Untuk kontrol rate-limit animasi map (supaya tidak terlalu sering)
    private long lastMapMove = 0;



    /**
     * COMPAS keeps rotate gestures on and the map user-controlled; MAP lets the sensor bearing
     * turn the camera and disables rotate gestures.
     */
    private enum ViewMode { COMPAS, MAP }

    private ViewMode viewMode = ViewMode.COMPAS;

    /**
     * Instance peta Google.
     */
    private GoogleMap googleMap = null;

    /**
     * Marker yang saat ini terpilih (ditekan user).
     */
    private Marker selectedMarker = null;

/**
 * Result of the multiple-permission launcher used by LocationHelper; either fine or coarse
 * permission is enough to retry requestLocation, otherwise a long toast reports the denial.
 */
private void onLocationPermissionResult(Map<String, Boolean> isGranted ) {
    boolean fineLocationGranted = false;
    boolean coarseLocationGranted = false;

    for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
        Log.e("LightAngetActivity","initLocationPermission"+entry.getKey());
        if (entry.getKey().equals(Manifest.permission.ACCESS_FINE_LOCATION) && entry.getValue())
            fineLocationGranted = true;
        if (entry.getKey().equals(Manifest.permission.ACCESS_COARSE_LOCATION) && entry.getValue())
            coarseLocationGranted = true;
    }
    if (fineLocationGranted)
        requestLocation();
    else if (coarseLocationGranted)
        requestLocation();
    else {

        showToast(getResources().getString(Strings.location_permission_denied), Toast.LENGTH_LONG);

    }
}


/**
 * Settings activity result: requestLocation is retried whatever the result code, so LocationHelper
 * checks the settings again.
 */
private void onActivityResult(ActivityResult result) {
    requestLocation();
}


/**
 * Same retry after an intent-sender resolution, again ignoring the result code.
 */
private void onIntentSenderResult(ActivityResult result) {
    requestLocation();
}

/**
 * which is the index into the same list shown by AddressAdapter, so the chosen Address is applied
 * before the dialog closes.
 */
private void onAddressSelected(List<Address> addresses, DialogInterface dialog, int which) {
    applyAddress(addresses.get(which));
    dialog.dismiss();
}


private void onUpgradeClicked(AlertDialog dialog, View upgradeView) {
    dialog.dismiss();
    startActivity(new Intent(this, UpgradeActivity.class));
}



private static void dismissDialog(AlertDialog dialog, View deactivateView) {
    dialog.dismiss();
}

/**
 * Low-pass filter that moves each output entry 10% of the way toward the new reading and
 * overwrites output in place; an output of 0 and input of 10 gives 1.0, then 1.9 on the next
 * identical reading. A null output returns input as is.
 */
protected float[] smoothValues(float[] input, float[] output) {
    if (output == null) return input;
    for (int i = 0; i < input.length; i++) {
        output[i] = output[i] + 0.1f * (input[i] - output[i]); // alpha = 0.1
    }
    return output;
}

private final SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // The clone keeps the platform's event array out of the filter state; only one
            // sensor's values change per event, the other keeps its last smoothed value.
            accelValues = smoothValues(event.values.clone(), accelValues);
        } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetValues = smoothValues(event.values.clone(), magnetValues);
        }

        float[] orientation = new float[3];
        float[] R = new float[16];

        // Built from both smoothed vectors, so until a sensor has reported, its side is still the
        // zero-filled start array.
        SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
        int android_rotation = DisplayRotation.getDisplayRotation(SunPositionActivity.this);

        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;

        // Remaps axes so the azimuth follows the screen's top edge when the display is rotated;
        // ROTATION_0 keeps the default X and Y.
        switch (android_rotation) {
            case Surface.ROTATION_90:   axisX = SensorManager.AXIS_Y;     axisY = SensorManager.AXIS_MINUS_X; break;
            case Surface.ROTATION_180:  axisX = SensorManager.AXIS_MINUS_X; axisY = SensorManager.AXIS_MINUS_Y; break;
            case Surface.ROTATION_270:  axisX = SensorManager.AXIS_MINUS_Y; axisY = SensorManager.AXIS_X;      break;
        }
        SensorManager.remapCoordinateSystem(R, axisX, axisY, rotationMatrix);
        SensorManager.getOrientation(rotationMatrix, orientation);

        // Magnetic declination at the selected location turns the magnetic bearing into a true
        // bearing; it stays 0 while no location is known.
        float declination = 0f;
        if (selectedLocation != null) {
            GeomagneticField geomagneticField = new GeomagneticField(
                    Double.valueOf(selectedLocation.latitude).floatValue(),
                    Double.valueOf(selectedLocation.longitude).floatValue(),
                    0f, System.currentTimeMillis());
            declination = geomagneticField.getDeclination();
        }
        // orientation[0] is the azimuth in radians in -pi..pi; adding 360 and taking the remainder
        // maps it to 0..360, so -pi/2 gives -90 + 360 = 270.
        float bearing = (float) (Math.toDegrees(orientation[0]) + 360) % 360;
        float trueBearing = bearing + declination;

        // Only in MAP mode and at most once per 1000 ms since the last move, so SENSOR_DELAY_GAME
        // events do not flood the camera with animations.
        if (viewMode== ViewMode.MAP && googleMap != null && (System.currentTimeMillis() - lastMapMove) > 1000) {
            CameraPosition currentPos = googleMap.getCameraPosition();
            CameraPosition newPos = CameraPosition.builder(currentPos).bearing(trueBearing).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
            lastMapMove = System.currentTimeMillis();
        }

        // Kompas
        Animation anim = new RotateAnimation(
                bearingOffset, trueBearing * (-1),
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setDuration(0);
        anim.setFillAfter(true);
        // Stores the negated bearing so the next rotation starts where this one ended.
        SunPositionActivity.this.bearingOffset = -trueBearing;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
};



/**
 * Popup listing map types; onMenuItemSelected maps the chosen item to a GoogleMap type constant.
 */
private void showPopupMenu( View anchor) {
    PopupMenu popup = new PopupMenu(this, anchor);
    popup.inflate(Menus.map_type);
    popup.setOnMenuItemClickListener(this::onMenuItemSelected);
    popup.show();
}


private void recycleBitmap(Bitmap b) {
    if (b != null) b.recycle();
}


/**
 * Has to run in onCreate, because registerForActivityResult is only allowed before the activity is
 * started.
 */
private void registerLaunchers() {
    permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onLocationPermissionResult
    );
    activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onActivityResult
    );
    intentSenderLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            this::onIntentSenderResult
    );
}

/**
 * Paired with unregisterSensors in onPause, so the listener only runs while the activity is
 * resumed.
 */
private void registerSensors() {
    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
}


/**
 * COMPAS draws the background in the primary colour with normal text; MAP marks the button
 * selected, uses the selected background colour and shows primary-coloured text.
 */
private void updateModeButton() {
    int colorPrimary = ColorPrefs.getPrimaryColor(this);
    int defaultColor = ContextCompat.getColor(this, Colors.button_selected_background);
    int defaultColor2 = ContextCompat.getColor(this, Colors.button_text);

    Drawable buttonBackground = modeButton.getBackground();
    // mutate() gives this button its own drawable state, so the colour filter does not tint other
    // views sharing the same background.
    buttonBackground.mutate();

    if (viewMode == ViewMode.COMPAS) {
        buttonBackground.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        colorPrimary,
                        BlendModeCompat.SRC_ATOP
                )
        );
        modeButton.setSelected(false);
        modeButton.setTextColor(defaultColor2);
    } else {
        buttonBackground.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        defaultColor,
                        BlendModeCompat.SRC_ATOP
                )
        );
        modeButton.setSelected(true);
        modeButton.setTextColor(colorPrimary);
    }
}


/**
 * Default pin at the chosen location, titled with the search title or a generic label, with the
 * address line as snippet when one is known.
 */
private void addSelectedMarker() {
    if (googleMap == null || selectedLocation == null) {
        return;
    }

    MarkerOptions markerOptions = new MarkerOptions()
            .position(selectedLocation)
            .title(searchTitle != null ? searchTitle : getString(Strings.selected_location))
            .icon(BitmapDescriptorFactory.defaultMarker());

    if (addressLine != null) {
        markerOptions.snippet(addressLine);
    }

    googleMap.addMarker(markerOptions);
}


/**
 * Rejects addresses without coordinates; otherwise replaces location and time zone, clears every
 * overlay, re-adds the pin, animates the camera and recomputes all sun data.
 */
private void applyAddress(Address address) {
    if (!address.hasLatitude() || !address.hasLongitude()) {
        showToast(getString(Strings.location_not_found), Toast.LENGTH_LONG);
        return;
    }

    selectedLocation = new LatLng(address.getLatitude(), address.getLongitude());
    timeZone = TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(selectedLocation.latitude, selectedLocation.longitude));

    // Simpan info pencarian
    searchTitle = formatAddress(address);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
        if (i > 0)  sb.append(", ");
        sb.append(address.getAddressLine(i));
    }
    addressLine = sb.toString();

    // Bersihkan map lama
    if (googleMap != null) googleMap.clear();
    // clear() removed all drawn lines and markers, so the flags drop to false; computeSunTimes
    // inside updateTimeRange sets them again.
    hasSun = hasSunsetFix = hasSunriseFix = false;

    // Pindahkan map dan tambah marker
    addSelectedMarker();
    moveCameraToLocation();

    // The argument only labels the log line; updateTimeRange recomputes sun times and seek bar
    // range, and refreshSun(false) redraws every line and marker.
    updateTimeRange(7);
    refreshSun(false);
}


/**
 * An empty result gives a short toast, a single hit is applied directly, and several hits open a
 * single-choice dialog with nothing preselected (-1).
 */
private void showAddressChoices(List<Address> addresses) {
    if (addresses.isEmpty()) {
        showToast(getString(Strings.location_not_found), Toast.LENGTH_SHORT);
    } else if (addresses.size() == 1) {
        applyAddress(addresses.get(0));
    } else {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(Strings.choose_location);
        builder.setSingleChoiceItems(
                new AddressAdapter(this, addresses),
                -1,
                (dialog, which) -> onAddressSelected(addresses, dialog, which)
        );
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }
}

/**
 * Builds a short title: country code first when present, then either the feature name or, without
 * one, locality, admin area and sub-admin area, each joined by ", ". Country code XX with feature
 * name Harbour gives "XX, Harbour".
 */
private static String formatAddress(Address a) {
    String line = "";
    if (a.getCountryCode() != null) {
        line += a.getCountryCode();
    } else if (a.getCountryName() != null) {
        line += line.isEmpty() ? "" : " ";
        line += line.isEmpty() ? "" : " ";
    }

    if (a.getFeatureName() != null) {
        line += (line.isEmpty() ? "" : ", ") + a.getFeatureName();
    } else {
        if (a.getLocality() != null) {
            line += (line.isEmpty() ? "" : ", ") + a.getLocality();
        }
        if (a.getAdminArea() != null) {
            line += (line.isEmpty() ? "" : ", ") + a.getAdminArea();
        }
        if (a.getSubAdminArea() != null) {
            line += (line.isEmpty() ? "" : ", ") + a.getSubAdminArea();
        }
    }
    return line;
}


/**
 * Redraws only when a location exists; keepTime true leaves the end-of-day lines and markers
 * untouched.
 */
private void refreshSun(boolean keepTime) {
    if (selectedLocation == null) {
        return;
    }
    updateMarkersAndInfo(keepTime,0);
}




private void showToast(String message, int duration) {
    Toast.makeText(this, message, duration).show();
}


private void unregisterSensors() {
    sensorManager.unregisterListener(sensorListener);
}

/**
 * Animates to zoom 12 on the selected location; does nothing until both the map and a location
 * exist, which is why onMapReady calls it again.
 */
@SuppressLint("MissingPermission")
private void moveCameraToLocation() {
    Log.e("LightAngetActivity","navigateToLocation:"+selectedLocation);
    Log.e("LightAngetActivity","mMap:"+googleMap);
    if (selectedLocation != null && googleMap != null) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(selectedLocation, Integer.valueOf(12).floatValue());
        googleMap.animateCamera(update);
    }
}


/**
 * Default-locale date format set to the location's time zone, so the button shows the location's
 * date rather than the device's.
 */
private void updateDateText() {

    DateFormat dateFormat = DateFormat.getDateInstance();
    dateFormat.setTimeZone(timeZone); // hanya timezone

    dateButton.setText(dateFormat.format(dayCalendar.getTime()));
}

/**
 * Redraws lines and markers and refreshes the info panel and rise/set labels; fixTime true, used
 * by seek bar moves, updates only the current line and marker, and distanceCurrent only appears in
 * the log.
 */
private void updateMarkersAndInfo(boolean fixTime,int distanceCurrent) {
    if (googleMap == null || selectedLocation == null) {
        return;
    }
    Log.e("LightAngetActivity","distanceCurrent:"+distanceCurrent);
    // Hanya gambar kalau marker utama masih di viewport
    LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
    // Skips all drawing, info panel included, while the location is outside the visible region;
    // onCameraIdle redraws once it is back in view.
    if (! bounds.contains(selectedLocation)) {
        return;
    }

    // Hitung panjang garis; marker memakai panjang tanpa penyesuaian waktu
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String defaultDistance = getString(Strings.default_line_distance);
    String sDistance = prefs.getString(
            getString(Strings.pref_key_line_distance),
            defaultDistance
    );
    // The preference is stored as a string and parseDouble throws on text that is not a number.
    // Markers always use this full length, so they stay put while the day-mode current line
    // shortens.
    double markerDistance = Double.parseDouble(sDistance);
    double distance = markerDistance;
    // Only day mode with a known noon scales the line by time of day.
    if (isDayMode && hasNoon){
        distance = adjustForTime( distance);
    }


    Log.e("LightAngetActivity","distanceCurrent:"+distance);

    // ——— Day path ———
    if (mapDrawDay != null && mapDrawDay.isVisible()) {
        mapDrawDay.remove();
    }
    if (hasSun) {
        // The current line is the thick one (isCurrent true), coloured for day or night mode.
        mapDrawDay = drawSunLine(sunAzimuth, isDayMode ? Colors.day_current : Colors.night_current, distance, true);
    } else {
        mapDrawDay = null;
    }

    // Hapus marker old dan tambah marker baru current day
    if (currentMarker != null) currentMarker.remove();
    if (hasSun) {
        // The marker title shows selectedMillis in the location's time zone.
        Calendar cTime = Calendar.getInstance();
        cTime.setTimeZone(timeZone);
        cTime.setTimeInMillis(selectedMillis);
        currentMarker = addSunMarker(
                sunAzimuth,
                markerDistance,
                isDayMode ? dayIcon : dayNightIcon,
                Strings.marker_sun_now,
                cTime
        );
    }

    // ——— Sunrise path ———
    if (!fixTime) {
        // This block runs only when fixTime is false, so seek bar moves leave the end-of-day lines
        // and markers in place; this line follows sunsetAzimuth with the end colour.
        if (mapDrawSunrise != null && mapDrawSunrise.isVisible()) {
            mapDrawSunrise.remove();
        }
        if (hasSunsetFix) {
            mapDrawSunrise = drawSunLine(sunsetAzimuth, isDayMode ? Colors.day_end : Colors.night_end, distance, false);
        } else {
            mapDrawSunrise = null;
        }

        // Sunrise marker
        if (riseMarker != null) riseMarker.remove();
        // Sits at sunsetAzimuth and shows setMillis, the seek bar's end.
        if (hasSunsetFix) {
            Calendar risTime = Calendar.getInstance();
            risTime.setTimeZone(timeZone);
            risTime.setTimeInMillis(setMillis);
            riseMarker = addSunMarker(
                    sunsetAzimuth,
                    markerDistance,
                    isDayMode ? sunriseIcon : sunriseNightIcon,
                    isDayMode ? Strings.marker_day_end : Strings.marker_night_end,
                    risTime
            );
        }

        // ——— Sunset path ———
        if (mapDrawSunset != null && mapDrawSunset.isVisible()) {
            mapDrawSunset.remove();
        }
        // This line and its marker use sunriseAzimuth, the start colour and riseMillis, the seek
        // bar's start.
        if (hasSunriseFix) {
            mapDrawSunset = drawSunLine(sunriseAzimuth,isDayMode ? Colors.day_start : Colors.night_start, distance,false);
        } else {
            mapDrawSunset = null;
        }
        // Sunset marker
        if (setMarker != null) setMarker.remove();
        if (hasSunriseFix) {
            Calendar rTime = Calendar.getInstance();
            rTime.setTimeZone(timeZone);
            rTime.setTimeInMillis(riseMillis);
            setMarker = addSunMarker(
                    sunriseAzimuth,
                    markerDistance,
                    isDayMode ? sunsetIcon : sunsetNightIcon,
                    isDayMode ? Strings.marker_day_start : Strings.marker_night_start,
                    rTime
            );
        }
    }
    // Refreshed on every redraw that passes the checks above, from the calendars of the last
    // computeSunTimes call.
    sunInfoPanel.bindForecast(riseCalendar,
            setCalendar,
            dayCalendar,
            noonCalendar,
            timeZone.getID(),
            sunAzimuth);

    riseTimeText.setText(WeatherUtilities.formatInTimeZoneId(riseCalendar,getTimeFormat(), timeZone.getID()));
    setTimeText.setText(WeatherUtilities.formatInTimeZoneId(setCalendar,getTimeFormat(), timeZone.getID()));
}



/**
 * Shortens the current line toward solar noon: full distance at rise or set, about 5% at noon,
 * linear in between on each side. With rise 06:00, noon 12:00, selected 09:00 and distance 1000:
 * stepTime is 6 h / 100 = 216000 ms, 3 h is 10800000 ms, so 50 + 950 * 10800000 / 216000 / 100 =
 * 50 + 475 = 525. Outside the span the distance comes back unchanged.
 */
private double adjustForTime(double distance) {
    long timeNow = selectedMillis;
    long timeNoon = noonCalendar.getTimeInMillis();
    long timeStart;
    long timeEnd;
    long stepTime;
    double rangeLength;
    double paddingLength;

    // Without both rise and set calendars the span is taken as 11 hours either side of noon.
    if (setCalendar!=null && riseCalendar!=null){
        timeStart = riseCalendar.getTimeInMillis();
        timeEnd = setCalendar.getTimeInMillis();
    } else {
        timeStart = timeNoon - (11 * 3600L * 1000);
        timeEnd = timeNoon + (11 * 3600L * 1000);
    }

    if (timeNow >= timeStart && timeNow <= timeEnd) {
        if (timeNow <= timeNoon) {
            // stepTime is one hundredth of the morning half, so dividing by it and then by 100
            // gives the fraction of that half still left before noon.
            stepTime = (timeNoon - timeStart) / 100;
            paddingLength = distance*0.05f;
            rangeLength=distance-paddingLength;
            return paddingLength + rangeLength * (timeNoon - timeNow) / stepTime / 100.0;
        }
        // Afternoon half: the fraction grows from 0 at noon to 1 at the end time.
        stepTime = (timeEnd - timeNoon) / 100;
        paddingLength = distance*0.05f;
        rangeLength=distance-paddingLength;
        return paddingLength + rangeLength * (timeNow - timeNoon) / stepTime / 100.0;
    }
    return distance;
}

/**
 * 12-hour pattern with an AM/PM marker unless the device uses 24-hour time, then HH:mm.
 */
private String getTimeFormat() {
    return !android.text.format.DateFormat.is24HourFormat(this) ? "hh:mm a" : "HH:mm";
}

/**
 * Same pattern as getTimeFormat, formatted in the location's time zone; a null calendar gives an
 * empty string.
 */
private String formatTime(Calendar calendar) {
    if (calendar == null) return "";

    String pattern = !android.text.format.DateFormat.is24HourFormat(this) ? "hh:mm a" : "HH:mm";

    SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
    sdf.setTimeZone(timeZone);

    return sdf.format(calendar.getTime());
}

/**
 * Does nothing until the map is ready. Permission, settings and intent-sender results come back
 * through the launcher callbacks, which call this again; a found location goes to
 * onLocationReceived.
 */
private void requestLocation() {


    if (googleMap == null) {
        return;
    }

    // Coba dapatkan lokasi baru dengan settings
    LocationHelper locationHelper =  new LocationHelper(
            this,
            permissionLauncher,
            activityLauncher,
            intentSenderLauncher,
            null,
            this::onLocationReceived
    );
    locationHelper.checkLocationSettings5();



}

/**
 * Scales two source images to the sun_icon_size square and makes six tinted copies: ic_sun for day
 * mode and ic_sun_moon for night mode. The scaled sources are recycled once the copies are made.
 */
private void loadIcons() {
    int combinedSize = getResources().getDimensionPixelSize(Dimens.sun_icon_size);
    Bitmap tempDay = BitmapFactory.decodeResource(getResources(), Drawables.ic_sun_moon);
    Bitmap sunMoon = Bitmap.createScaledBitmap(tempDay, combinedSize, combinedSize, false);
    tempDay.recycle();

    Bitmap tempNight = BitmapFactory.decodeResource(getResources(), Drawables.ic_sun);
    Bitmap sun = Bitmap.createScaledBitmap(tempNight, combinedSize, combinedSize, false);
    tempNight.recycle();

    dayIcon = tintBitmap(sun, Colors.day_current);
    sunsetIcon = tintBitmap(sun, Colors.day_start);
    sunriseIcon = tintBitmap(sun, Colors.day_end);
    dayNightIcon = tintBitmap(sunMoon, Colors.night_current);
    sunsetNightIcon = tintBitmap(sunMoon, Colors.night_start);
    sunriseNightIcon = tintBitmap(sunMoon, Colors.night_end);

    sun.recycle();
    sunMoon.recycle();

    // Diagonal times 0.6: size * sqrt(2) * 0.6, so 48 px gives 67.88 * 0.6 = 40.7, rounded to 41.
    sunIconRadius = (int)Math.round(
            Math.sqrt(combinedSize * combinedSize + combinedSize * combinedSize) * 0.6
    );
}

/**
 * SRC_IN paints the colour only where the copy already has alpha, so the icon shape stays and
 * every visible pixel takes the colour.
 */
private Bitmap tintBitmap(Bitmap source, int colorResId) {
    Bitmap result = Bitmap.createBitmap(source);
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    paint.setColor(ContextCompat.getColor(this, colorResId));
    canvas.drawPaint(paint);
    return result;
}

/**
 * Non-cancelable dialog shown when nextDay reaches the free limit; the upgrade card opens
 * UpgradeActivity and the other card only dismisses.
 */
private void showUpgradeDialog() {
    View dialogView = getLayoutInflater().inflate(Layouts.dialog_upgrade, null, false);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView).setCancelable(false);
    AlertDialog dialog = builder.show();

    TextView titleText = dialogView.findViewById(Ids.dialog_title);
    TextView messageText = dialogView.findViewById(Ids.dialog_message);
    ImageView iconView = dialogView.findViewById(Ids.dialog_image);
    titleText.setText(getString(Strings.upgrade_title));
    messageText.setText(Strings.upgrade_message);
    iconView.setImageResource(Drawables.ic_upgrade);

    CardView upgradeCard = dialogView.findViewById(Ids.upgrade_card);
    upgradeCard.setOnClickListener(v -> onUpgradeClicked(dialog, v));
    CardView dismissCard = dialogView.findViewById(Ids.dismiss_card);
    dismissCard.setOnClickListener(v -> dismissDialog(dialog, v));
    dialog.show();
}

/**
 * Geocoding runs in AddressSearcher; its result list reaches showAddressChoices through
 * onAddressChoices.
 */
private void runGeocodeSearch(String query) {
    new AddressSearcher(this, query, this::onAddressChoices).search();
}

/**
 * 5. View binder
 */
private void bindInfoViews() {
    infoLayout = findViewById(Ids.info_layout);
    headerText = findViewById(Ids.info_header);
    sunriseText = findViewById(Ids.info_sunrise);
    sunsetText = findViewById(Ids.info_sunset);
    noonText = findViewById(Ids.info_noon);
    durationText = findViewById(Ids.info_duration);
}

/**
 * Runs on the background thread started in onCreate; the fragment transaction itself is posted to
 * the UI thread.
 */
private void loadMapFragment() {
    SupportMapFragment mapFragment = SupportMapFragment.newInstance();
    try {
        runOnUiThread(() -> attachMapFragment(mapFragment));
    } catch (Exception e) {
        e.printStackTrace();
    }
}


/**
 * Replaces whatever sits in map_container, then asks for the map; onMapReady runs once it is
 * available.
 */
private void attachMapFragment(SupportMapFragment mapFragment) {
    getSupportFragmentManager()
            .beginTransaction()
            .replace(Ids.map_container, mapFragment)
            .commit();
    mapFragment.getMapAsync(this);
}

/**
 * 11. Callbacks
 */
private void onLocationReceived(Location location) {
    // A null location is ignored. Otherwise location and time zone change and everything is
    // recomputed; unlike applyAddress and the long press, no pin is added here.
    if (location == null) {
        return;
    }
    selectedLocation = new LatLng(location.getLatitude(), location.getLongitude());
    timeZone = TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(
            selectedLocation.latitude,
            selectedLocation.longitude));
    moveCameraToLocation();
    updateTimeRange(8);
    refreshSun(false);
}


private void onAddressChoices(List<Address> addresses, String query) {
    showAddressChoices(addresses);
}

/**
 * Switches between day mode (sun times, ic_sun) and night mode (night times, ic_sun_moon), then
 * recomputes the range and redraws everything.
 */
@SuppressLint("SetTextI18n")
private void onHourToggleClicked(View v) {
    isDayMode = !isDayMode;
    int iconRes = isDayMode ? Drawables.ic_sun : Drawables.ic_sun_moon;
    int tint = ContextCompat.getColor(
            this,
            isDayMode ? Colors.day_current : Colors.night_current
    );
    hourToggleButton.setImageResource(iconRes);
    hourToggleButton.setColorFilter(tint);
    updateTimeRange(3);
    refreshSun(false);
}

/**
 * Bound to locate_button: animates the camera back to bearing 0, keeping target, zoom and tilt.
 */
private void onResetBearingClicked(View view) {
    if (googleMap == null){
        return;
    }

    // Reset bearing ke 0 derajat secara animasi
    CameraPosition currentPos = googleMap.getCameraPosition();
    CameraPosition newPos = CameraPosition.builder(currentPos)
            .bearing(0)
            .build();
    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));

}



/**
 * Toggles COMPAS and MAP; returning to COMPAS also turns the camera back to bearing 0, since MAP
 * mode may have rotated it.
 */
private void onModeClicked(View view) {
    if (viewMode == ViewMode.COMPAS) {
        viewMode = ViewMode.MAP;
    } else {
        viewMode = ViewMode.COMPAS;
    }
    updateModeButton();
    updateRotateGestures();

    // Jika balik ke COMPAS, reset bearing peta 0 derajat
    if (viewMode == ViewMode.COMPAS && googleMap != null) {
        CameraPosition currentPos = googleMap.getCameraPosition();
        CameraPosition newPos = CameraPosition.builder(currentPos)
                .bearing(0)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
    }
}

/**
 * Rotate gestures are off in MAP mode, where the sensor sets the bearing, and on in COMPAS mode.
 */
private void updateRotateGestures() {
    if (viewMode == ViewMode.COMPAS){
        if (googleMap != null) googleMap.getUiSettings().setRotateGesturesEnabled(true);
    } else {
        if (googleMap != null) googleMap.getUiSettings().setRotateGesturesEnabled(false);
    }
}

/**
 * Tapping the open marker again closes its info window and clears the selection; tapping another
 * switches windows. Always returns true, telling the map the click was handled so it skips its
 * default marker behaviour.
 */
private boolean onMarkerClick(Marker marker) {
    if (selectedMarker != null) {
        selectedMarker.hideInfoWindow();
        if (selectedMarker.equals(marker)) {
            selectedMarker = null;
            return true;
        }
    }
    marker.showInfoWindow();
    selectedMarker = marker;
    return true;
}


/**
 * Keeps the time of day of selectedMillis and replaces the date; noonCalendar is cleared so
 * computeSunTimes builds it afresh for the new date.
 */
private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    dayCalendar.setTimeInMillis(selectedMillis);
    dayCalendar.set(Calendar.YEAR, year);
    dayCalendar.set(Calendar.MONTH, monthOfYear);
    dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    selectedMillis = dayCalendar.getTimeInMillis();
    noonCalendar = null;

    updateTimeRange(6);
    updateDateText();
    refreshSun(false);
}
/**
 * Unknown ids return false so the popup leaves them unhandled; the four known ones set the map
 * type and its button label.
 */
private boolean onMenuItemSelected(MenuItem item) {
    int newType = -1;

    int id = item.getItemId();
    if (id == Ids.map_type_satellite) {
        newType = GoogleMap.MAP_TYPE_SATELLITE;
    } else if    (id  == Ids.map_type_normal) {
        newType = GoogleMap.MAP_TYPE_NORMAL;
    } else if    (id  == Ids.map_type_hybrid) {
        newType = GoogleMap.MAP_TYPE_HYBRID;
    } else if    (id  == Ids.map_type_terrain) {
        newType = GoogleMap.MAP_TYPE_TERRAIN;
    }

    if (newType >= 0) {
        setMapType(newType);
        return true;
    }
    return false;
}


/**
 * 7. Date picker launcher
 */
public void showDatePicker() {
    // Starts on the shown date; Calendar months are 0-based, as DatePickerDialog expects.
    new DatePickerDialog(this,
            (view, year, month, day) -> onDateSet(view,year, month, day),
            dayCalendar.get(Calendar.YEAR),
            dayCalendar.get(Calendar.MONTH),
            dayCalendar.get(Calendar.DAY_OF_MONTH)
    ).show();
}


/**
 * Fills the noon, rise and set calendars, the azimuths and the has flags for dayCalendar's date.
 * Day mode uses getSunTimes and getSunPosition; night mode uses getNightTimes and getNightPosition
 * and has no noon. With fixTime true the rise and set calendars are kept and only their dates and
 * azimuths are redone; the one caller, updateTimeRange, passes false.
 */
void computeSunTimes(Boolean fixTime){
    if (selectedLocation == null) {
        return;
    }
    if (isDayMode){
        if (!fixTime) {
            setCalendar = null;
            riseCalendar = null;
        }
        SunCalculator.SunTimes times = sunCalculator.getSunTimes(
                dayCalendar.getTimeInMillis(),
                selectedLocation.latitude, selectedLocation.longitude);

        // A zero time means the calculator gave no noon; hasNoon then turns off the time-based
        // line length.
        if (times.noon!= 0) {
            noonCalendar = Calendar.getInstance();
            noonCalendar.setTimeZone(timeZone);
            noonCalendar.setTimeInMillis(times.noon);
            hasNoon = true;
        } else {
            noonCalendar = null;
            hasNoon = false;

        }


        // today and tomorrow hold the azimuths at the raw sunrise and sunset times and noon the
        // azimuth at selectedMillis; each is later shifted by pi and converted with
        // GeoUtils.toDegrees.
        double today =   sunCalculator.getSunPosition(times.sunrise, selectedLocation.latitude, selectedLocation.longitude).azimuth;
        double tomorrow =   sunCalculator.getSunPosition(times.sunset, selectedLocation.latitude, selectedLocation.longitude).azimuth;
        double noon =   sunCalculator.getSunPosition(selectedMillis, selectedLocation.latitude, selectedLocation.longitude).azimuth;
        try {
            if (!fixTime) {

                // Sunset
                if (times.sunset != 0) {
                    setCalendar = Calendar.getInstance();
                    setCalendar.setTimeZone(timeZone); // <- SET TIMEZONE BENAR
                    setCalendar.setTimeInMillis(times.sunset); // UTC
                }

                // Sunrise
                if (times.sunrise != 0) {
                    riseCalendar = Calendar.getInstance();
                    riseCalendar.setTimeZone(timeZone); // <- SET TIMEZONE BENAR
                    riseCalendar.setTimeInMillis(times.sunrise); // UTC
                }
            }
            // Rise and set keep their clock time but take dayCalendar's date; if set then falls
            // before rise it moves to the next day, so rise 19:10 and set 05:40 put set at 05:40
            // the following day.
            if (riseCalendar!=null){
                riseCalendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                riseCalendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
                riseCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
            }


            if (setCalendar!=null){
                setCalendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                setCalendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
                setCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
                if (riseCalendar!=null && setCalendar.getTimeInMillis() < riseCalendar.getTimeInMillis() ) {
                    setCalendar.add(Calendar.DATE, 1); // Geser langsung 1 hari
                }
            }

            hasSun = true;
            // The selected-moment azimuth shifted by pi, in degrees; hasSun is true whenever this
            // point is reached.
            sunAzimuth = GeoUtils.toDegrees(noon + Math.PI);

            hasSunsetFix = setCalendar!=null;
            if (hasSunsetFix) {
                try {
                    sunsetAzimuth = GeoUtils.toDegrees(tomorrow + Math.PI);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasSunsetFix = false;
                }
            }


            hasSunriseFix = riseCalendar!=null;
            if (hasSunriseFix) {
                try {
                    sunriseAzimuth = GeoUtils.toDegrees(today + Math.PI);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasSunriseFix = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("LightAngetActivity", "Failed calculate");
        }
    }else{
        // Night mode has no noon, so adjustForTime never applies here.
        noonCalendar = null;
        hasNoon = false;
        SunCalculator.NightTimes times = sunCalculator.getNightTimes(
                dayCalendar,
                selectedLocation.latitude, selectedLocation.longitude);

        if (!fixTime) {
            setCalendar = null;
            riseCalendar = null;
        }
        try {
            if (!fixTime) {

                // Sunset
                if (times.set != 0) {
                    setCalendar = Calendar.getInstance();
                    setCalendar.setTimeZone(timeZone); // <- SET TIMEZONE BENAR
                    setCalendar.setTimeInMillis(times.set); // UTC
                }

                // Sunrise
                if (times.rise != 0) {
                    riseCalendar = Calendar.getInstance();
                    riseCalendar.setTimeZone(timeZone); // <- SET TIMEZONE BENAR
                    riseCalendar.setTimeInMillis(times.rise); // UTC
                }
            }
            if (riseCalendar!=null){
                riseCalendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                riseCalendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
                riseCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
            }

            if (setCalendar!=null){
                setCalendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
                setCalendar.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
                setCalendar.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
                if (riseCalendar!=null && setCalendar.getTimeInMillis() < riseCalendar.getTimeInMillis() ) {
                    setCalendar.add(Calendar.DATE, 1); // Geser langsung 1 hari
                }
            }

            hasSun = true;

            // All three night azimuths come from getNightPosition, and rise and set use the
            // date-corrected calendar times rather than the raw results.
            double dayPosition =   sunCalculator.getNightPosition(selectedMillis, selectedLocation.latitude, selectedLocation.longitude).azimuth;
            sunAzimuth = GeoUtils.toDegrees(dayPosition + Math.PI);
            hasSunsetFix = setCalendar!=null;
            if (hasSunsetFix) {
                try {
                    double sunsetPosition =   sunCalculator.getNightPosition(setCalendar.getTimeInMillis(), selectedLocation.latitude, selectedLocation.longitude).azimuth;
                    sunsetAzimuth = GeoUtils.toDegrees(sunsetPosition + Math.PI);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasSunsetFix = false;
                }
            }
            hasSunriseFix = riseCalendar!=null;
            if (hasSunriseFix) {
                try {
                    double sunrisePosition =   sunCalculator.getNightPosition(riseCalendar.getTimeInMillis(), selectedLocation.latitude, selectedLocation.longitude).azimuth;
                    sunriseAzimuth = GeoUtils.toDegrees(sunrisePosition + Math.PI);
                } catch (Exception e) {
                    e.printStackTrace();
                    hasSunriseFix = false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("LightAngetActivity", "Failed calculate");
        }
    }
}

/**
 * 12. Navigation by day buttons
 */
public void previousDay() {
    // Reads date and month first, then loads selectedMillis to keep its time of day and year,
    // restores the date and steps back one day; a selection at 14:30 becomes the previous day at
    // 14:30.
    int day = dayCalendar.get(Calendar.DATE), month = dayCalendar.get(Calendar.MONTH);
    dayCalendar.setTimeInMillis(selectedMillis);
    dayCalendar.set(Calendar.MONTH, month);
    dayCalendar.set(Calendar.DATE, day);
    dayCalendar.add(Calendar.DATE, -1);
    selectedMillis = dayCalendar.getTimeInMillis();
    noonCalendar = null;

    updateDateText();
    updateTimeRange(4);
    refreshSun(false);
}

public void nextDay() {
    // Free users may step forward only while the shown day is before limitMillis, about three days
    // after the activity opened; otherwise the upgrade dialog appears.
    if (WeatherUtilities.isPremium(this) || dayCalendar.getTimeInMillis() < limitMillis) {
        int day = dayCalendar.get(Calendar.DATE), month = dayCalendar.get(Calendar.MONTH);
        dayCalendar.setTimeInMillis(selectedMillis);
        dayCalendar.set(Calendar.MONTH, month);
        dayCalendar.set(Calendar.DATE, day);
        dayCalendar.add(Calendar.DATE, 1);
        selectedMillis = dayCalendar.getTimeInMillis();
        noonCalendar = null;
        updateTimeRange(5);
        updateDateText();
        refreshSun(false);
    } else {
        showUpgradeDialog();
    }
}



/**
 * Every pan, zoom or rotation ends here with a full redraw; onMapReady itself draws nothing, so
 * lines first appear through this callback.
 */
@Override
public void onCameraIdle() {
    updateMarkersAndInfo(false,1);
}

/**
 * Callback ketika Activity pertama kali dibuat.
 *
 * @param savedInstanceState state jika Activity direstore
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Inisialisasi layout
    setContentView(Layouts.activity_sun_position);
    registerLaunchers();
    setActionBarTitle(getString(Strings.sun_position_title));

    // 3 * 24 * 3600 * 1000 = 259200000 ms fits in an int, so the sum is now plus 72 hours.
    limitMillis = new Date().getTime()+(3*24*3600*1000);
    String latitude ="";
    String longitude ="";


    // Extras win only when both coordinates are non-zero; otherwise the location of the last
    // user-data row in WeatherDatabase is used, and with neither the location stays unchanged.
    if (getIntent().getDoubleExtra("latitude", 0) !=0 && getIntent().getDoubleExtra("longitude", 0)!=0){

        latitude = String.valueOf(getIntent().getDoubleExtra("latitude", 0));
        longitude = String.valueOf(getIntent().getDoubleExtra("longitude", 0));


    }else{
        WeatherDatabase db = new WeatherDatabase(this);
        Cursor cursorData = db.getUserDataCursor();

        // Use the Cursor to get the data
        if (cursorData.moveToLast()) {

            Cursor cursorLocation = db.getLocationCursor(cursorData.getInt(cursorData.getColumnIndex("location_id")));

            if (cursorLocation.moveToFirst()) {
                latitude = cursorLocation.getString(cursorLocation.getColumnIndex("latitude"));
                longitude = cursorLocation.getString(cursorLocation.getColumnIndex("longitude"));
            }
            cursorLocation.close();
        }
        cursorData.close();
        db.close();
    }

    Log.e("LightAngetActivity","OnCreate:Latitude:"+latitude);
    Log.e("LightAngetActivity","OnCreate:Latitude:"+longitude);

    // Empty strings mean no location was found, leaving selectedLocation and the time zone
    // unchanged.
    if (!latitude.isEmpty() && !longitude.isEmpty()){
        selectedLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        timeZone = TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(selectedLocation.latitude, selectedLocation.longitude));
    }

    // Inisialisasi waktu sekarang
    dayCalendar = Calendar.getInstance();
    // timeZone is set before this, so the shown date belongs to the location.
    dayCalendar.setTimeZone(timeZone);
    selectedMillis = dayCalendar.getTimeInMillis();


    // 4. Bind semua view yang diperlukan di info panel
    bindInfoViews();
    sunInfoPanel  = new ForecastRowBinder( this, infoLayout,headerText,sunriseText,sunsetText,noonText,durationText);
    modeButton    = findViewById(Ids.mode_button);
    currentTimeText    = findViewById(Ids.current_time_text);
    riseTimeText = findViewById(Ids.rise_time_text);
    setTimeText = findViewById(Ids.set_time_text);
    dateButton = findViewById(Ids.date_button);



    Button prevDayButton = findViewById(Ids.prev_day_button);
    Button nextDayButton = findViewById(Ids.next_day_button);

    dateButton .setOnClickListener(this::onDatePickClicked);


    prevDayButton.setOnClickListener(this::onPrevDayClicked);
    nextDayButton.setOnClickListener(this::onNextDayClicked);
    timeSeekBar = findViewById(Ids.time_seek_bar);
    // Only user drags call shiftTime; setProgress in updateTimeRange does not, so the two do not
    // call each other in a loop.
    timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser){
                shiftTime(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}

    });
    // Icons must exist before any marker is drawn; drawing waits for the map, which loads after
    // this.
    loadIcons();

// Inisialisasi tanggal dan rentang waktu
    updateDateText();
    // Needs timeSeekBar bound above, since it sets the seek bar max and progress.
    updateTimeRange(2);

    // Setup Google Map dan sensor kompas
    new Thread(this::loadMapFragment).start();
    // The sensor manager is first used in onResume, which runs after onCreate.
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    locateButton = findViewById(Ids.locate_button);
    locateButton.setColorFilter(
            ContextCompat.getColor(this, Colors.accent)
    );
    locateButton.setEnabled(true);
    locateButton.setOnClickListener(this::onResetBearingClicked);
    modeButton.setOnClickListener(this::onModeClicked);
    mapTypeButton = findViewById(Ids.map_type_button);
    mapTypeButton.setOnClickListener(this::showPopupMenu);
    applyButtonColor(mapTypeButton);
    applyButtonColor(modeButton);
    hourToggleButton = findViewById(Ids.hour_toggle_button);

    hourToggleButton.setOnClickListener(v -> onHourToggleClicked(v));

    // Turns the progress set by updateTimeRange back into selectedMillis and draws the first
    // state; the SeekBar keeps progress within 0..max, so a current time before rise starts at
    // rise.
    shiftTime(timeSeekBar.getProgress());
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    // Muat menu dari resource XML
    getMenuInflater().inflate(Menus.search, menu);

    // Dapatkan item pencarian
    MenuItem searchItem = menu.findItem(Ids.action_search);

    // Listener untuk menangani pengiriman query
    SearchView searchView = (SearchView) searchItem.getActionView();

    // Submit collapses the search view, then runs a geocoder search only when the network is
    // available, else shows a snackbar; returning false leaves the SearchView's default submit
    // handling in place.
    if (searchView != null) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Kembalikan SearchView ke keadaan semula
                if (!searchView.isIconified())
                    searchView.setIconified(true);
                searchItem.collapseActionView();

                // Proses query pencarian
                // Cek konektivitas jaringan
                if (!WeatherUtilities.isNetworkAvailable(SunPositionActivity.this)) {
                    Snackbar.make(
                                    findViewById(android.R.id.content), // Temukan root view
                                    getString(Strings.no_internet_connection),
                                    Snackbar.LENGTH_LONG
                            )
                            .setActionTextColor(ContextCompat.getColor(SunPositionActivity.this, Colors.accent))
                            .show();
                } else {

                    // Lanjutkan pencarian jika ada koneksi
                    runGeocodeSearch(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Tidak digunakan
                return false;
            }
        });
    }
    return true;
}

/**
 * Callback ketika Activity dihancurkan.
 */
@Override
protected void onDestroy() {
    // Frees the tinted icon bitmaps; recycleBitmap skips null ones.
    super.onDestroy();
    // Recycle bitmap untuk hindari memory leak
    recycleBitmap(dayIcon);
    recycleBitmap(dayIcon);
    recycleBitmap(sunsetIcon);
    recycleBitmap(sunriseIcon);
    recycleBitmap(dayNightIcon);
    recycleBitmap(sunsetNightIcon);
    recycleBitmap(sunriseNightIcon);
}


@Override
public void onMapLongClick(LatLng latLng) {
    // A long press becomes the new location: title reset to the generic label, overlays cleared,
    // time zone looked up, pin added and sun data recomputed, without moving the camera.
    if (googleMap == null) {
        return;
    }
    searchTitle = getString(Strings.selected_location);
    addressLine = null;
    googleMap.clear();
    selectedLocation = latLng;

    timeZone = TimeZone.getTimeZone(TimeZoneLookup.getTimeZoneId(latLng.latitude, latLng.longitude));

    hasSun = hasSunsetFix = hasSunriseFix = false;

    addSelectedMarker();


    updateTimeRange(0);
    // Hitung ulang matahari
    refreshSun(false);
}


@SuppressLint("MissingPermission")
@Override
public void onMapReady(GoogleMap map) {
    // Registers listeners, sets map type and top padding, then enables the my-location layer only
    // with fine location granted; otherwise it asks with request code 0, and
    // onRequestPermissionsResult calls this method again on success.
    googleMap = map;
    if (googleMap == null){
        return;
    }
    moveCameraToLocation();
    map.setOnMapLongClickListener(this);
    map.setOnCameraIdleListener(this);
    setMapType(4);



    // 400 px of top padding; the map's own controls and camera centre are laid out in the
    // remaining area.
    map.setPadding(0, 400, 0, 0);

    map.setOnMarkerClickListener(marker -> onMarkerClick(marker));


    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        return;
    }

    map.getUiSettings().setMyLocationButtonEnabled(true);

    map.setMyLocationEnabled(true);
    map.setOnMyLocationButtonClickListener(this);
    // The map's built-in compass is hidden; bearing reset goes through locate_button instead.
    map.getUiSettings().setCompassEnabled(false);

}

/**
 * Sets the map type and labels mapTypeButton with its name; a value outside the four handled
 * constants changes the map but leaves the label as it was.
 */
private void setMapType(int type){
    if (googleMap == null){
        return;
    }
    int menuId = 0;

    googleMap.setMapType(type);

    switch (type) {
        case GoogleMap.MAP_TYPE_SATELLITE:
            menuId = Strings.map_type_satellite;
            break;
        case GoogleMap.MAP_TYPE_NORMAL:
            menuId = Strings.map_type_normal;
            break;
        case GoogleMap.MAP_TYPE_HYBRID:
            menuId = Strings.map_type_hybrid;
            break;
        case GoogleMap.MAP_TYPE_TERRAIN:
            menuId = Strings.map_type_terrain;
            break;
    }

    if (menuId != 0) {
        mapTypeButton.setText(menuId);
    }
}


/**
 * Clears the map and starts a fresh location request; returning true stops the map's own move to
 * the device location, since onLocationReceived moves the camera.
 */
@Override
public boolean onMyLocationButtonClick() {
    searchTitle = getString(Strings.my_location);
    addressLine = null;
    googleMap.clear();
    requestLocation();
    return true;
}

/**
 * Callback untuk menangani tombol back pada ActionBar.
 *
 * @param item item menu yang dipilih
 * @return true
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow goes back through the back-press dispatcher; every item is reported as handled.
    if (item.getItemId() == android.R.id.home) {
        goBack();
    }
    return true;
}

@Override
public void onPause() {
    super.onPause();
    // Matikan sensor kompas
    unregisterSensors();
}

@Override
public void onRequestPermissionsResult(int requestCode,
                                       String[] permissions,
                                       int[] grantResults) {
    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    // Code 0 is the one used in onMapReady; on grant the map setup reruns to enable the location
    // layer.
    if (requestCode == 0) {
        // Jika tidak ada izin yang diberikan,
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onMapReady(googleMap);
        } else {
            showToast(getString(Strings.location_permission_required), Toast.LENGTH_LONG);
        }
    }
}


@Override
protected void onResume() {
    // Starts the sensors again and reapplies colours that may have changed while paused: header
    // background, hour toggle icon and tint, and mode button.
    super.onResume();

    // Aktifkan sensor kompas
    registerSensors();
    int colorIdSecondary = ColorPrefs.getSecondaryColor(this);
    View headerLayout = findViewById(Ids.header_layout); // ID dari LinearLayout parent
    headerLayout.setBackgroundColor(colorIdSecondary);
    int iconRes = isDayMode
            ? Drawables.ic_sun
            : Drawables.ic_sun_moon;
    int tint = ContextCompat.getColor(
            this,
            isDayMode ? Colors.day_current : Colors.night_current
    );
    hourToggleButton.setImageResource(iconRes);
    hourToggleButton.setColorFilter(tint);
    updateModeButton();
}

/**
 * Tutup activity saat ini.
 */
public void goBack() {
    getOnBackPressedDispatcher().onBackPressed();
}


/**
 * static, so shared across instances of this activity; null until a location is chosen, and most
 * drawing and calculation methods return early while it is null.
 */
private static LatLng selectedLocation;

private final SunCalculator sunCalculator = new SunCalculator();



@SuppressLint("SetTextI18n")
private void onPrevDayClicked(View v) {
    previousDay();
}

@SuppressLint("SetTextI18n")
private void onNextDayClicked(View v) {
    nextDay();
}

@SuppressLint("SetTextI18n")
private void onDatePickClicked(View view) {
    showDatePicker();
}
/**
 * Progress is seconds after riseMillis, so rise 06:00 with progress 5400 gives 07:30.
 * updateTimeRange then recomputes and resets the range, and refreshSun(true) redraws only the
 * current line and marker before currentTimeText shows the new time.
 */
private void shiftTime(int progress) {
    Calendar startCalendar = Calendar.getInstance();
    startCalendar.setTimeZone(timeZone);
    startCalendar.setTimeInMillis(riseMillis);
    startCalendar.add(Calendar.SECOND, progress);  // progress in seconds


    selectedMillis = startCalendar.getTimeInMillis();
    updateTimeRange(1);
    if (selectedLocation!=null && sunInfoPanel!=null)
        sunInfoPanel.bindForecast(
                riseCalendar,
                setCalendar,
                dayCalendar,
                noonCalendar,
            timeZone.getID(),
    sunAzimuth
    );
    refreshSun(true);


    String timeFormat =  getTimeFormat();

    String timeZoneId = timeZone.getID();


    currentTimeText.setText(WeatherUtilities.formatInTimeZoneId(startCalendar, timeFormat , timeZoneId));
}



/**
 * The argument only tags the log. Recomputes sun times, then builds riseMillis and setMillis on
 * dayCalendar's date from the rise and set clock times, falling back to 00:00 and 23:59 when one
 * is missing.
 */
private void updateTimeRange(int info){
    Log.e("LightAngetActivity","UpdateTimei:"+info);
    computeSunTimes(false);
    // Inisialisasi start dan end
    Calendar holdCalendar = Calendar.getInstance();
    holdCalendar.setTimeZone(timeZone);
    holdCalendar.setTimeInMillis(dayCalendar.getTimeInMillis());
    if (selectedLocation != null) {
        Log.e("LightAngetActivity","UpdateTimelatitude:"+selectedLocation.latitude);
        Log.e("LightAngetActivity","UpdateTimelongitude:"+selectedLocation.longitude);
    }


    if (riseCalendar !=null) {
        // Only hour and minute are copied; seconds and milliseconds stay as in dayCalendar.
        holdCalendar.set(Calendar.HOUR_OF_DAY, this.riseCalendar.get(Calendar.HOUR_OF_DAY));
        holdCalendar.set(Calendar.MINUTE, this.riseCalendar.get(Calendar.MINUTE));
    }else {
        holdCalendar.set(Calendar.MINUTE, 0);
        holdCalendar.set(Calendar.HOUR_OF_DAY, 0);
    }
    riseMillis = holdCalendar.getTimeInMillis();
    Log.e("LightAngetActivity","UpdateTimetimeZone:"+timeZone.getID());
    Log.e("LightAngetActivity","UpdateTimemCalendarUp:"+this.riseCalendar);
    Log.e("LightAngetActivity","UpdateTimemStart:"+holdCalendar.getTimeInMillis());


    Log.e("LightAngetActivity","UpdateTimemCalendarDown:"+this.setCalendar);

    if (setCalendar !=null) {
        holdCalendar.set(Calendar.HOUR_OF_DAY, this.setCalendar.get(Calendar.HOUR_OF_DAY));
        holdCalendar.set(Calendar.MINUTE, this.setCalendar.get(Calendar.MINUTE));

    }else {
        holdCalendar.set(Calendar.HOUR_OF_DAY, 23);
        holdCalendar.set(Calendar.MINUTE, 59);
    }
    setMillis = holdCalendar.getTimeInMillis();

    Log.e("LightAngetActivity","UpdateTimemEnd:"+holdCalendar.getTimeInMillis());

    // Jika end-start < 0 berarti sunset di hari berikutnya
    if(riseMillis > setMillis){
        // A set time earlier than rise on the same date belongs to the next day.
        holdCalendar.add(Calendar.DATE, 1);
        setMillis = holdCalendar.getTimeInMillis();
    }
    Log.e("LightAngetActivity","UpdateTimemEnd:"+holdCalendar.getTimeInMillis());
    // Hitung total durasi dalam detik
    long total = ((setMillis - riseMillis) / 1000);
    // total is the span in whole seconds and becomes the seek bar max; rise 06:12 and set 18:40
    // give 44880.
    Log.e("LightAngetActivity","UpdateTimetotal:"+total);
    // Set max SeekBar
    timeSeekBar.setMax((int)total);

    // Hitung posisi progress saat ini (selectedMillis)
    long progress = (selectedMillis - riseMillis) / 1000L;

    Log.e("LightAngetActivity","UpdateTimeprogress:"+progress);

    // Only the upper bound is applied here; a selected time before rise gives a negative value to
    // setProgress.
    if (progress > total) {
        progress = total;
    }


    // Set progress di SeekBar
    timeSeekBar.setProgress((int)progress);


}

/**
 * Places an icon at the line end, pushed sunIconRadius pixels further along the line's screen
 * direction, so the icon sits beyond the tip rather than over it.
 */
private Marker addSunMarker(double angle, double distance, Bitmap icon, int markerTitle, Calendar calendar) {
    // 1) Hitung posisi tanpa offset (latLng asli di sepanjang garis)
    LatLng latLngOriginal = GeoUtils.destinationPoint(selectedLocation, angle, distance);

    // 2) Proyeksikan ke koordinat layar
    Projection projection = googleMap.getProjection();
    Point screenPoint = projection.toScreenLocation(latLngOriginal);

    // 3) Tambahkan offset pada koordinat layar searah sudut garis sebesar sunIconRadius
    double offsetRadians = GeoUtils.toRadians(angle);
    // Screen y grows downward, so angle 0 gives dx 0 and dy -r (straight up), and angle 90 gives
    // dx r and dy 0; with r = 41 and angle 90 the icon moves 41 px right.
    int dxOffset = (int) Math.round(sunIconRadius * Math.sin(offsetRadians));
    int dyOffset = -(int) Math.round(sunIconRadius * Math.cos(offsetRadians));
    Point offsetPoint = new Point(
            screenPoint.x + dxOffset,
            screenPoint.y + dyOffset
    );

    // 4) Konversi kembali koordinat layar yang sudah di-offset ke LatLng
    LatLng latLngWithOffset = projection.fromScreenLocation(offsetPoint);

    // 5) Tambahkan marker di posisi latLngWithOffset, dengan anchor di tengah
    return googleMap.addMarker(new MarkerOptions()
            .position(latLngWithOffset)
            .icon(BitmapDescriptorFactory.fromBitmap(icon))
            .anchor(0.5f, 0.5f)
            .title(getString(markerTitle) + "\n" + formatTime(calendar))
    );
}


/**
 * Two-point polyline from the location to GeoUtils.destinationPoint at the given angle and
 * distance, 20 px wide for the current line and 12 otherwise; returns null without a location.
 */
private Polyline drawSunLine(double angle, int colorId, double distance, boolean isCurrent) {
    if (selectedLocation == null) {
        return null;
    }
    Log.e("LightAngetActivity","drawMapLine:azimuthNow:"+angle);
    Log.e("LightAngetActivity","drawMapLine:color:"+colorId);
    Log.e("LightAngetActivity","drawMapLine:distance:"+distance);
    Log.e("LightAngetActivity","drawMapLine:isCurrent:false");


    LatLng endPoint = GeoUtils.destinationPoint(selectedLocation, angle, distance);
    Log.e("LightAngetActivity","drawMapLine:distanceLocation:"+endPoint);

    PolylineOptions mapDraw = new PolylineOptions()
            .add(selectedLocation)
            .add(endPoint)
            .color(ContextCompat.getColor(this,colorId))
            .width(isCurrent ? 20f : 12f);
    return googleMap.addPolyline(mapDraw);
}
}
