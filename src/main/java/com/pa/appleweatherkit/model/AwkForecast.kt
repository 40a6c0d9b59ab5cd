/*
 * Gathers the top-level parts of a weather forecast response for Gson to fill, one property per
 * JSON key.
 */
package com.pa.appleweatherkit.model

import com.google.gson.annotations.SerializedName

/**
 * A missing key keeps its empty default object instead of null, but an explicit JSON null still
 * sets the property to null.
 */
data class AwkForecast(
    @SerializedName("currentWeather")
    var currentWeather: CurrentWeather? = CurrentWeather(),
    @SerializedName("forecastDaily")
    var forecastDaily: ForecastDaily? = ForecastDaily(),
    @SerializedName("forecastHourly")
    var forecastHourly: ForecastHourly? = ForecastHourly(),
    @SerializedName("forecastNextHour")
    var forecastNextHour: ForecastNextHour? = ForecastNextHour(),
    @SerializedName("weatherAlerts")
    var weatherAlerts: WeatherAlerts? = WeatherAlerts()
)
