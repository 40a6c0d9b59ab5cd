/*
 * Holds one day of a daily weather forecast as Gson deserializes it. Each property's
 * SerializedName key ties it to the JSON field of the same name. Times such as sunrise or
 * forecastStart stay as unparsed strings, and the daytime, overnight and rest-of-day parts nest
 * their own model objects.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson uses that
 * constructor when one exists, so a key missing from the JSON leaves its scalar null and its
 * nested forecast as an empty object rather than null. All properties stay mutable and nullable,
 * so callers must still null-check each value before use.
 */
data class Days(

	@field:SerializedName("forecastStart")
	var forecastStart: String? = null,

	@field:SerializedName("forecastEnd")
	var forecastEnd: String? = null,

	@field:SerializedName("conditionCode")
	var conditionCode: String? = null,

	@field:SerializedName("maxUvIndex")
	var maxUvIndex: Long? = null,

	@field:SerializedName("moonPhase")
	var moonPhase: String? = null,

	@field:SerializedName("moonrise")
	var moonrise: String? = null,

	@field:SerializedName("moonset")
	var moonset: String? = null,

	@field:SerializedName("precipitationAmount")
	var precipitationAmount: Double? = null,

	@field:SerializedName("precipitationChance")
	var precipitationChance: Double? = null,

	@field:SerializedName("precipitationType")
	var precipitationType: String? = null,

	@field:SerializedName("snowfallAmount")
	var snowfallAmount: Double? = null,

	@field:SerializedName("solarMidnight")
	var solarMidnight: String? = null,

	@field:SerializedName("solarNoon")
	var solarNoon: String? = null,

	@field:SerializedName("sunrise")
	var sunrise: String? = null,

	@field:SerializedName("sunriseCivil")
	var sunriseCivil: String? = null,

	@field:SerializedName("sunriseNautical")
	var sunriseNautical: String? = null,

	@field:SerializedName("sunriseAstronomical")
	var sunriseAstronomical: String? = null,

	@field:SerializedName("sunset")
	var sunset: String? = null,

	@field:SerializedName("sunsetCivil")
	var sunsetCivil: String? = null,

	@field:SerializedName("sunsetNautical")
	var sunsetNautical: String? = null,

	@field:SerializedName("sunsetAstronomical")
	var sunsetAstronomical: String? = null,

	@field:SerializedName("temperatureMax")
	var temperatureMax: Double? = null,

	@field:SerializedName("temperatureMin")
	var temperatureMin: Double? = null,

	@field:SerializedName("windGustSpeedMax")
	var windGustSpeedMax: Double? = null,

	@field:SerializedName("windSpeedAvg")
	var windSpeedAvg: Double? = null,

	@field:SerializedName("windSpeedMax")
	var windSpeedMax: Double? = null,

	@field:SerializedName("daytimeForecast")
	var daytimeForecast: DaytimeForecast? = DaytimeForecast(),

	@field:SerializedName("overnightForecast")
	var overnightForecast: OvernightForecast? = OvernightForecast(),

	@field:SerializedName("restOfDayForecast")
	var restOfDayForecast: RestOfDayForecast? = RestOfDayForecast()
)
