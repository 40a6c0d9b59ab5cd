/*
 * Static helpers that translate weather identifiers into Android resources and a request language.
 * getDarkSkyIcon maps the icon names declared in GlobalValues.DarkSkyIcons to string resources
 * read through a Context, getWeatherIcon maps condition names to drawable icons, and
 * getWeatherBackgroundImageRes combines a condition name with an integer type to pick a background
 * drawable, which CurrentWeather.getBackgroundRes calls. getOpenWeatherMapLanguage reads the
 * device locale. None of them keep state, so calls can come in any order.
 */
package com.pa.weatherapps.core.utils;

import android.content.Context;

import com.pa.weatherapps.core.R;

import java.util.Arrays;
import java.util.Locale;

public class CoreUtilities {

	/**
	 * A null icon returns the default icon string before the switch is reached, since switching on
	 * a null String throws NullPointerException; any unlisted name also ends in the default.
	 * Example: "partly-cloudy-night" is reassigned to the text of
	 * R.string.icon_partly_cloudy_night and returned.
	 */
	public static String getDarkSkyIcon(Context ctx, String icon) {
		if(icon == null) {
			return ctx.getString(R.string.icon_weather_default);
		}
		switch(icon) {
			case GlobalValues.DarkSkyIcons.clearDay:
				icon = ctx.getString(R.string.icon_clear_sky_day);
				break;
			case GlobalValues.DarkSkyIcons.clearNight:
				icon = ctx.getString(R.string.icon_clear_sky_night);
				break;
			case  GlobalValues.DarkSkyIcons.rain:
				icon = ctx.getString(R.string.icon_rain);
				break;
			case GlobalValues.DarkSkyIcons.snow:
				icon = ctx.getString(R.string.icon_snow);
				break;
			case GlobalValues.DarkSkyIcons.sleet:
				icon = ctx.getString(R.string.icon_sleet);
				break;
			case GlobalValues.DarkSkyIcons.wind:
				icon = ctx.getString(R.string.icon_wind);
				break;
			case GlobalValues.DarkSkyIcons.fog:
				icon = ctx.getString(R.string.icon_fog);
				break;
			case GlobalValues.DarkSkyIcons.cloudy:
				icon = ctx.getString(R.string.icon_cloudy);
				break;
			case GlobalValues.DarkSkyIcons.partlyCloudyDay:
				icon = ctx.getString(R.string.icon_partly_cloudy_day);
				break;
			case GlobalValues.DarkSkyIcons.partlyCloudyNight:
				icon = ctx.getString(R.string.icon_partly_cloudy_night);
				break;
			case GlobalValues.DarkSkyIcons.thunder:
				icon = ctx.getString(R.string.icon_thunder);
				break;
			default:
				icon = ctx.getString(R.string.icon_weather_default);
		}
		return icon;
	}

	/**
	 * getLanguage returns only the language part of the default locale, so a Brazilian Portuguese
	 * locale yields "pt", which is in the list and returned as is; a code absent from the list,
	 * such as "ga", is replaced by "en".
	 */
	public static String getOpenWeatherMapLanguage() {
		String language = Locale.getDefault().getLanguage();
		if (!Arrays.asList(new String[] {"af","al","ar","az","bg","ca","cz","da","de","el","en","eu","fa","fi","fr","gl",
				"he","hi","hr","hu","id","it","ja","kr","la","lt","mk","no","nl","pl","pt","pt_br","ro","ru","sv","se","sk",
				"sl","sp","es","sr","th","tr","ua","uk","vi","zh_cn","zh_tw","zu"}).contains(language)) {
			language = "en";
		}
		return language;
	}

	/**
	 * Matching is exact and case-sensitive, so "rain" does not hit the "Rain" case and returns
	 * ic_weather_error like any other unknown name; a null weatherGroup throws
	 * NullPointerException from the switch.
	 */
	public static int getWeatherIcon(String weatherGroup) {
		switch (weatherGroup) {
			case "Snow":
				return R.drawable.ic_snow;
			case "Rain":
				return R.drawable.ic_rain;
			case "MostlyClear":
				return R.drawable.ic_mostly_clear;
			case "Clear":
				return R.drawable.ic_clear;
			case "Foggy":
				return R.drawable.ic_foggy;
			case "Smoky":
				return R.drawable.ic_smoky;
			case "Cloudy":
				return R.drawable.ic_cloudy;
			case "MostlyCloudy":
				return R.drawable.ic_mostly_cloudy;
			case "PartlyCloudy":
				return R.drawable.ic_partly_cloudy;
			case "Thunderstorms":
				return R.drawable.ic_thunder_storm;
			case "ScatteredThunderstorms":
				return R.drawable.ic_scattered_thunder_storm;
			case "IsolatedThunderstorms":
				return R.drawable.ic_isolated_thunder_storm;
			case "StrongStorms":
				return R.drawable.ic_strong_storm;
			case "Blizzard":
				return R.drawable.ic_blizzard;
			case "HeavySnow":
				return R.drawable.ic_heavy_snow;
			case "HeavyRain":
				return R.drawable.ic_heavy_rain;
			case "Hail":
				return R.drawable.ic_hail;
			case "WintryMix":
				return R.drawable.ic_wintry_mix;
			case "Sleet":
				return R.drawable.ic_sleet;
			case "Hot":
				return R.drawable.ic_hot;
			case "Windy":
				return R.drawable.ic_windy;
			case "Breezy":
				return R.drawable.ic_breezy;
			case "BlowingDust":
				return R.drawable.ic_blowing_dust;
			case "TropicalStorm":
				return R.drawable.ic_tropical_storm;
			case "Hurricane":
				return R.drawable.ic_hurricane;
			case "Drizzle":
				return R.drawable.ic_drizzle;
			case "BlowingSnow":
				return R.drawable.ic_blowing_snow;
			case "Flurries":
				return R.drawable.ic_flurries;
			case "FreezingDrizzle":
				return R.drawable.ic_freezing_drizzle;
			case "FreezingRain":
				return R.drawable.ic_freezing_rain;
			case "Frigid":
				return R.drawable.ic_frigid;
			case "Haze":
				return R.drawable.ic_haze;
			case "SunFlurries":
				return R.drawable.ic_sun_flurries;
			case "SunShowers":
				return R.drawable.ic_sun_showers;
		}
		return R.drawable.ic_weather_error;
	}

	/**
	 * Every name in the first group returns clear_day whatever weatherType is. The rain, snow and
	 * fog groups share one rule: 0 gives the day image, 2 or 3 the "_s" image, anything else the
	 * night image, so ("Drizzle", 1) returns rain_night. Cloudy follows the same rule but its last
	 * branch returns fog_night; Breezy and Windy use the clear set; Clear has no night branch, so
	 * any type other than 2 or 3 returns clear_day.
	 */
	public static int getWeatherBackgroundImageRes(String weatherString, int weatherType) {
		switch (weatherString) {
			case "Hail":
			case "FreezingDrizzle":
			case "Blizzard":
			case "MostlyClear":
			case "StrongStorms":
			case "TropicalStorm":
			case "Hurricane":
			case "WintryMix":
			case "SunShowers":
			case "SunFlurries":
			case "MostlyCloudy":
			case "PartlyCloudy":
			case "ScatteredThunderstorms":
			case "IsolatedThunderstorms":
			case "Thunderstorms":
			case "Haze":
			case "BlowingDust":
			case "Flurries":
			case "Smoky":
			case "FreezingRain":
			case "Hot":
			case "Frigid":
				return R.drawable.clear_day;

			case "HeavyRain":
			case "Drizzle":
			case "Sleet":
			case "Rain":
				if (weatherType == 0) {
					return R.drawable.rain_day;
				}
				else if (weatherType == 2 || weatherType == 3) {
					return R.drawable.rain_s;
				}
				else {
					return R.drawable.rain_night;
				}


			case "HeavySnow":
			case "BlowingSnow":
			case "Snow":
				if (weatherType == 0) {
					return R.drawable.snow_day;
				}
				else if (weatherType == 2 || weatherType == 3) {
					return R.drawable.snow_s;
				}
				else {
					return R.drawable.snow_night;
				}

			case "Foggy":
				if (weatherType == 0) {
					return R.drawable.fog_day;
				}
				else if (weatherType == 2 || weatherType == 3) {
					return R.drawable.fog_s;
				}
				else {
					return R.drawable.fog_night;
				}

			case "Cloudy":
				if (weatherType == 0) {
					return R.drawable.overcast_day;
				} else {
					if (weatherType == 2 || weatherType == 3) {
						return R.drawable.overcast_s;
					} else {
						return R.drawable.fog_night;
					}
				}

			case "Breezy":
			case "Windy":
				if (weatherType == 0) {
					return R.drawable.clear_day;
				} else {
					if (weatherType == 2 || weatherType == 3) {
						return R.drawable.clear_s;
					} else {
						return R.drawable.clear_night;
					}
				}



			case "Clear":
				if (weatherType == 2 || weatherType == 3) {
					return R.drawable.clear_s;
				} else {
					return R.drawable.clear_day;
				}
		}


		// Reached only by names that match no case, such as "Unknown"; a null weatherString never
		// gets here because the switch throws first.
		return R.drawable.clear_day;
	}

}
