/*
 * Collects the application's shared constants in one place: request and alarm codes, widget and
 * alert identifiers, data source identifiers, cache and retry intervals, drone setting defaults
 * and maxima, precipitation thresholds, and the Dark Sky icon names. The class holds no logic.
 * Most values are compile-time constants, so code that reads them, such as the case labels in
 * CoreUtilities.getDarkSkyIcon, gets them inlined when it is compiled and must be rebuilt to see a
 * change.
 */
package com.pa.weatherapps.core.utils;

public class GlobalValues {

	public static final String DEVELOPER_PASSWORD = "YOUR_DEVELOPER_PASSWORD";
    public static final String APP_CURRENT_VERSION = "3.4.1";
    public static final String APP_OLD_VERSION = "3.4.0";
    public static final int COUNT_TO_SWITCH_APP_TYPE = 30;
    /**
     * 200 lies outside the -90 to 90 range of real latitudes, so it cannot equal any actual
     * coordinate.
     */
    public static final double DEFAULT_LATITUDE = 200;
    public static final float roundedBitmapCornersRadius = 12;
    public static final int HINT_COUNT_LIMIT = 1;
    public static final int ThumbnailSize= 100;
    public static final String appFolderName= "Fotocast";
    public static final String imagesFolderName= "Images";
    /**
     * With the next four values this forms an ascending ladder, declared out of that order:
     * VERY_LOW 0.03 < LOW 0.1 < MEDIUM 0.3 < HIGH 0.6 < VERY_HIGH 1.2.
     */
    public static final double LOW_PRECIP = 0.1;
    public static final double MEDIUM_PRECIP = 0.3;
    public static final double HIGH_PRECIP = 0.6;
    public static final double VERY_LOW_PRECIP = 0.03;
    public static final double VERY_HIGH_PRECIP = 1.2;
    /**
     * Milliseconds built from int arithmetic: 15 * 60 * 1000 = 900,000 here and 30 * 60 * 1000 =
     * 1,800,000 on the next line, both far below the int limit before widening to long.
     */
    public static final long WIDGET_INTERNET_RETRY_INTERVAL = 15 * 60 * 1000;
    public static final long WIDGET_API_ISSUE_RETRY_INTERVAL = 30 * 60 * 1000;
    public static final String PHOTOSET_NAME = "PHOTOSET_NAME";
    public static final String APPLE_ATTRIBUTION_LIGHT_IMAGE = "https://weather-data.apple.com/assets/branding/en/Apple_Weather_blk_en_3X_090122.png";
    public static final String APPLE_ATTRIBUTION_DARK_IMAGE = "https://weather-data.apple.com/assets/branding/en/Apple_Weather_wht_en_3X_090122.png";
    /**
     * The L suffix makes the whole product long: 24 * 60 * 60 * 1000 * 1000 = 86,400,000,000 ms,
     * or 1000 days, which would overflow int (max 2,147,483,647) if computed without it.
     */
    public static final long WIDGET_WORKER_NEVER_RUN_DELAY = 24L * 60 * 60 * 1000 * 1000;
    public static final String AIRMAP_COLOR_DESCRIPTION_LINK = "https://support.airmap.com/hc/en-us/articles/115007469748-What-do-the-different-colors-in-the-map-mean-";
    public static final String MONTHLY_PRICE = "$4.99 USD";
    public static final String YEARLY_PRICE = "$2.50 USD";
    public static final int LocationPermissionRequestCode = 0;
    public static final int PickLocationRequestCode = 1;
    public static final int SelectImageRequestCode = 10;
    public static final int TakePhotoRequestCode = 11;
    public static final int StartMileageTripForm = 12;
    public static final int ExternalStoragePermissionsRequest = 9;
    public static final int ExternalStorageAndCameraPermissionsRequest = 13;
    public static final int ReadTxtFileRequest = 14;
    public static final int ReadExternalStorageRequestPermissionCode = 15;
    public static final int WriteExternalStorageRequestCode = 16;
    public static final int ReadExternalStorageForShareExportRequestPermissionCode = 17;
    public static final int REQUEST_CODE_SIGN_IN = 10;
    /**
     * Values in seconds: frames every 1800 s (30 minutes), with offsets of 12600 s (3.5 h) and
     * 23400 s (6.5 h); the 10800 s between the two offsets spans six frame intervals.
     */
    public static final int AerisMapsAnimationFrameIntervalInSeconds = 1800;
    public static final int AerisMapsAnimationStartOffsetInSeconds = 12600;
    public static final int AerisMapsAnimationEndOffsetInSeconds = 23400;
    /**
     * 5 * 1000 = 5000 here and 25 * 1000 = 25000 on the next line, in the units the names state.
     */
    public static final int LocationThresholdInMetres = 5 * 1000;
    public static final int LPM_LOCATION_THRESHOLD_IN_METERS = 25 * 1000;
    public static final float LOCATION_UPDATE_MIN_DISTANCE = 1500;
    public static final long LOCATION_UPDATE_MIN_INTERVAL = 30 * 60 * 1000;

    public static final String MissingValueText = "N/A";

    public static final int REQUEST_CHECK_SETTINGS = 123;

	/**
	 * Four distinct codes, 101 to 104, one per widget.
	 */
	public static final int WIDGET_CODE_PI_INSPIRATION = 101;
	public static final int WIDGET_CODE_PI_CURRENT_WEATHER = 102;
	public static final int WIDGET_CODE_PI_FOTOSCORE = 103;
	public static final int WIDGET_CODE_PI_SUNQUALITY = 104;

	public static final int WIDGET_CURRENT_WEATHER = 12;
    public static final int WIDGET_SUN_QUALITY = 13;
    public static final int WIDGET_MINUTELY_FORECAST = 14;

    public static final int DRONE_TAG_ID = 1010;
    public static final int DRONE_FREE_USER_DAYS = 5;
    /**
     * Each DRONE default in this block lies within its matching maximum, for example min temp 10
     * against 15, KP 3 against 9, wind gust 8 against 50 and precipitation chance 50 against 99.
     */
    public static final int DRONE_MIN_TEMP_SB_POSITION_DEFAULT_CELSIUS = 10;
    public static final int DRONE_MIN_TEMP_SB_MAX_IN_CELSIUS = 15;
    public static final int DRONE_MAX_TEMP_SB_POSITION_DEFAULT_CELSIUS = 10;
    public static final int DRONE_MAX_TEMP_SB_MAX_IN_CELSIUS = 24;

    public static final int DRONE_KP_DEFAULT = 3;
    public static final int DRONE_KP_SB_MAX = 9;

    public static final int DRONE_WIND_GUST_SB_POSITION_DEFAULT_KMS = 8;
    public static final int DRONE_WIND_GUST_SB_MAX_IN_KMS = 50;

    public static final int DRONE_WIND_SPEED_SB_POSITION_DEFAULT_KMS = 8;
    public static final int DRONE_WIND_SPEED_SB_MAX_IN_KMS = 50;

    public static final int DRONE_VISIBILITY_SB_POSITION_DEFAULT_KMS = 8;
    public static final int DRONE_VISIBILITY_SB_MAX_IN_KMS = 30;

    public static final int DRONE_PRECIPITATION_CHANCE_SB_POSITION_DEFAULT_IN_PERCENT = 50;
    public static final int DRONE_PRECIPITATION_CHANCE_SB_MAX_IN_PERCENT = 99;

    /**
     * Six distinct codes, 0 to 5, so each outcome can be told apart by value alone.
     */
    public static final int PREDICTION_CACHE = 0;
    public static final int PREDICTION_API = 1;
    public static final int PREDICTION_ERROR = 2;
    public static final int PREDICTION_NO_INTERNET = 3;
    public static final int PREDICTION_CACHE_ISSUE_API = 4;
    public static final int PREDICTION_TOKEN_ISSUE_API = 5;

    public static final String DS_EXCLUDE_LIST = "flags";
    public static final long INSPIRATION_WIDGET_INTERVAL_IN_HOURS = 12;

    public static final int PHTOGRAPHER_TYPE_DRONE = 4;
    public static final int DefaultPhotographerTypeID = 0;

    public static final int ALERT_VIA_FOREGROUND = 0;
    public static final int ALERT_VIA_BACKGROUND = 1;
    public static final int ALERT_NEXT_DAY_SUMMARY = 1;
    public static final int ALERT_CUSTOM_NOTIFICATION = 2;
    public static final int ALERT_SESSIONS = 4;
    public static final int ALERT_DATA_EXPORT_G_DRIVE = 5;
    public static final int ALERT_REBOOT = 6;
    public static final int ALERT_LOCATION_SERVICE = 7;
    public static final int ALERT_NO_INTERNET = 8;
    public static final int ALERT_WARNING_MONITOR_FOTOSCORE = 0;
    public static final int ALERT_HYPER_LOCAL = 10;

    public static final int CustomAlertsServiceIntervalInHours = 6;
    public static final int SessionsMonitorServiceIntervalInHours = 12;
    public static final int WarningMonitorServiceIntervalInHours = 4;
    public static final int FotoscoreDurationInMinutes = 1;
    public static final int DataExportToGDriveServiceAlarmCode = 18;
    public static final int FotoScoreAlertServiceAlarmCode = 19;
    public static final int TimeToShowTheSameAlertInHours = 4;
    public static final int NoApiDataRetryInMinutes = 30;
    public static final int NoInternetConnectionRetryInMinutes = 5;
    public static final int AlertIssueRetryInMinutes = 5;
    public static final int ForecastDurationInMinutes = 120;

    /**
     * Eleven distinct identifiers, 0 to 10, one per data source; API_AURORA_V2 takes 10, after
     * API_AURORA_DRONE_KP at 9.
     */
    public static final int API_OWM = 0;
    public static final int API_AURORA_V1 = 1;
    public static final int API_AERIS = 2;
    public static final int API_PREDICTION = 3;
    public static final int API_DARKSKY = 4;
    public static final int API_DARK_SKY_CURRENTLY = 5;
    public static final int API_DARK_SKY_MINUTELY = 6;
    public static final int API_DARK_SKY_HOURLY = 7;
    public static final int API_DARK_SKY_DAILY = 8;
    public static final int API_AURORA_DRONE_KP = 9;
    public static final int API_AURORA_V2 = 10;
    public static final int API_CACHE_INTERVAL_IN_MINUTES = 120;
    public static final int AlmanacAveragerNumberOfForecast = 10;
    public static final int AlmanacAveragerLeastNumberOfForecast = 5;

    public static final int SUNBURST_API_CACHE_INTERVAL_IN_HOURS = 4;

    //widget codes
    public static final int UPDATE_WIDGETS_APP_LAUNCH = 99;


    public static final String[] AERIS_THUNDER_ICON_FLAG = {"tstorm.png", "tstormn.png", "tstorms.png", "tstormsn.png"};


    /**
     * Computed in int and then widened: 1 * 24 * 60 * 60 * 1000 = 86,400,000, below the int limit
     * of 2,147,483,647, so no overflow; one more factor of 1000 would need an L suffix as on
     * WIDGET_WORKER_NEVER_RUN_DELAY.
     */
    public static final long ONE_DAY_IN_LONG = 1 * 24 * 60 * 60 * 1000;
    public static final long ONE_HOUR_IN_LONG = 60 * 60 * 1000;
    public static final long ONE_MINUTE_IN_LONG = 60 * 1000;

	/**
	 * These Strings are compile-time constants, which is what lets CoreUtilities.getDarkSkyIcon
	 * use them as case labels; that switch matches exactly, so an icon name sent as "Clear-Day"
	 * falls to the default icon.
	 */
	public static final class DarkSkyIcons {

		public static final String clearDay = "clear-day";
		public static final String clearNight = "clear-night";
		public static final String rain = "rain";
		public static final String snow = "snow";
		public static final String sleet = "sleet";
		public static final String wind = "wind";
		public static final String fog = "fog";
		public static final String cloudy = "cloudy";
		public static final String partlyCloudyDay = "partly-cloudy-day";
		public static final String partlyCloudyNight = "partly-cloudy-night";
		public static final String thunder = "thunder";
	}

}
