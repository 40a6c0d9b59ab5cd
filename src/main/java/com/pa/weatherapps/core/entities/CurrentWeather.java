/*
 * Holds one immutable snapshot of current conditions for a location as preformatted display
 * strings plus an integer weather type, and derives a background drawable from them. Every field
 * is final and set once in the constructor, and the getters only return them. getBackgroundRes
 * hands weatherString and weatherType to CoreUtilities.getWeatherBackgroundImageRes, which picks
 * the image.
 */
package com.pa.weatherapps.core.entities;

import com.pa.weatherapps.core.utils.CoreUtilities;

import java.io.Serializable;
import java.util.Date;

public class CurrentWeather implements Serializable {

	/**
	 * Read by CoreUtilities.getWeatherBackgroundImageRes: for the rain, snow, fog and wind
	 * strings, 0 selects the day image, 2 or 3 the "_s" image, and any other value the night
	 * image.
	 */
	private final int weatherType;

	private final String locationName;
	private final String temperatureText;
	private final String precipitationText;
	private final String cloudCoverageText;
	private final String windText;
	private final String humidityText;
	private final String visibilityText;
	private final String summaryText;
	private final String sunRiseTimeText;
	private final String sunSetTimeText;
	private final String currentWeatherIconText;
	/**
	 * Matched exactly and case-sensitively against names such as "Rain" or "Cloudy" when the
	 * background is chosen; an unmatched name falls back to clear_day.
	 */
	private final String weatherString;


	public CurrentWeather(String locationName, String temperatureText, String precipitationText,
						  String cloudCoverageText, String windText, String humidityText,
						  String visibilityText, String summaryText, String sunRiseTimeText,
						  String sunSetTimeText,
						  String currentWeatherIconText,
						  String weatherString,
						  int weatherType,
						  Date date) {
		this.locationName = locationName;
		this.temperatureText = temperatureText;
		this.precipitationText = precipitationText;
		this.cloudCoverageText = cloudCoverageText;
		this.windText = windText;
		this.humidityText = humidityText;
		this.visibilityText = visibilityText;
		this.summaryText = summaryText;
		this.sunRiseTimeText = sunRiseTimeText;
		this.sunSetTimeText = sunSetTimeText;
		this.currentWeatherIconText = currentWeatherIconText;
		this.weatherString = weatherString;
		this.weatherType = weatherType;
	}

	public int getWeatherType() {
		return weatherType;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getTemperatureText() {
		return temperatureText;
	}

	public String getPrecipitationText() {
		return precipitationText;
	}

	public String getCloudCoverageText() {
		return cloudCoverageText;
	}

	public String getWindText() {
		return windText;
	}

	public String getHumidityText() {
		return humidityText;
	}

	public String getVisibilityText() {
		return visibilityText;
	}

	public String getSummaryText() {
		return summaryText;
	}

	public String getSunRiseTimeText() {
		return sunRiseTimeText;
	}

	public String getSunSetTimeText() {
		return sunSetTimeText;
	}

	public String getCurrentWeatherIconText() {
		return currentWeatherIconText;
	}

	public String getWeatherString() {
		return weatherString;
	}

	/**
	 * Recomputed on every call rather than stored; a null weatherString makes the String switch in
	 * CoreUtilities throw NullPointerException. Example: "Snow" with weatherType 2 returns
	 * R.drawable.snow_s.
	 */
	public int getBackgroundRes() {
		return CoreUtilities.getWeatherBackgroundImageRes(weatherString, weatherType);
	}

}
