// Stand-in (own code) for OpenWeatherMap's GET data/2.5/forecast/daily: days summed up from the input forecast file's hours.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.shredzone.commons.suncalc.SunTimes;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query lat, lon, cnt (days, at most 16), lang. The nearest location's hours from now on are
 * grouped by UTC day: temperatures in Kelvin, wind in m/s, clouds in percent, pop as the day's
 * highest chance, rain as the day's sum in mm, times in epoch seconds.
 */
public class OwmDailyHandler implements StandInServer.Handler {

    private final WeatherKitHandler weatherKit;

    public OwmDailyHandler(WeatherKitHandler weatherKit) {
        this.weatherKit = weatherKit;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        // OpenWeatherMap refuses a call without a valid appid key with 401; this stub reads no key
        // at all.
        if (!query.containsKey("lat") || !query.containsKey("lon")) {
            return new StandInServer.Reply(400, "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
        }
        double latitude = Double.parseDouble(query.get("lat").get(0));
        double longitude = Double.parseDouble(query.get("lon").get(0));
        int count = query.containsKey("cnt") ? Math.min(16, Integer.parseInt(query.get("cnt").get(0))) : 7;
        JsonObject location = weatherKit.nearest(latitude, longitude);
        if (location == null) {
            return new StandInServer.Reply(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        Map<LocalDate, List<JsonObject>> byDay = new LinkedHashMap<>();
        for (JsonObject hour : WeatherKitHandler.hoursFrom(location.getAsJsonArray("hours"), now, latitude, longitude)) {
            LocalDate day = Instant.parse(hour.get("forecastStart").getAsString()).atZone(ZoneOffset.UTC).toLocalDate();
            byDay.computeIfAbsent(day, d -> new ArrayList<>()).add(hour);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> entry : byDay.entrySet()) {
            if (list.size() == count) break;
            list.add(day(entry.getKey(), entry.getValue(), latitude, longitude));
        }
        JsonObject city = new JsonObject();
        city.addProperty("name", location.get("name").getAsString());
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", latitude);
        coord.addProperty("lon", longitude);
        city.add("coord", coord);
        // Always 0 here, while OpenWeatherMap gives the location's offset from UTC in seconds; the
        // days above are likewise cut at UTC midnight.
        city.addProperty("timezone", 0);
        JsonObject answer = new JsonObject();
        answer.add("city", city);
        answer.addProperty("cod", "200");
        answer.addProperty("message", 0);
        answer.addProperty("cnt", list.size());
        answer.add("list", list);
        return new StandInServer.Reply(200, answer.toString());
    }

    private static JsonObject day(LocalDate date, List<JsonObject> hours, double latitude, double longitude) {
        ZonedDateTime midnight = date.atStartOfDay(ZoneOffset.UTC);
        JsonObject day = new JsonObject();
        day.addProperty("dt", midnight.plusHours(12).toEpochSecond());
        SunTimes sun = SunTimes.compute().on(midnight).at(latitude, longitude).oneDay().execute();
        if (sun.getRise() != null) day.addProperty("sunrise", sun.getRise().toEpochSecond());
        if (sun.getSet() != null) day.addProperty("sunset", sun.getSet().toEpochSecond());
        // Holds only day, min and max; OpenWeatherMap's daily temp also has morn, eve and night,
        // and each day carries a feels_like object, which this stub never sends.
        JsonObject temp = new JsonObject();
        temp.addProperty("day", WeatherKitHandler.average(hours, "temperature") + 273.15);
        temp.addProperty("min", -WeatherKitHandler.max(hours, "temperature", -1) + 273.15);
        temp.addProperty("max", WeatherKitHandler.max(hours, "temperature") + 273.15);
        day.add("temp", temp);
        day.addProperty("pressure", WeatherKitHandler.average(hours, "pressure"));
        day.addProperty("humidity", Math.round(WeatherKitHandler.average(hours, "humidity") * 100));
        JsonArray weather = new JsonArray();
        weather.add(condition(WeatherKitHandler.mostFrequent(hours, "conditionCode")));
        day.add("weather", weather);
        day.addProperty("speed", WeatherKitHandler.average(hours, "windSpeed") / 3.6);
        day.addProperty("deg", Math.round(WeatherKitHandler.average(hours, "windDirection")));
        day.addProperty("gust", WeatherKitHandler.max(hours, "windGust") / 3.6);
        day.addProperty("clouds", Math.round(WeatherKitHandler.average(hours, "cloudCover") * 100));
        day.addProperty("pop", WeatherKitHandler.max(hours, "precipitationChance"));
        double rain = 0;
        for (JsonObject hour : hours) rain += WeatherKitHandler.number(hour, "precipitationIntensity");
        if (rain > 0) day.addProperty("rain", rain);
        return day;
    }

    /** OpenWeatherMap's condition id, group and day icon for a WeatherKit condition code. */
    private static JsonObject condition(String conditionCode) {
        int id;
        String main;
        String icon;
        switch (conditionCode) {
            case "Clear": id = 800; main = "Clear"; icon = "01d"; break;
            case "MostlyClear": id = 801; main = "Clouds"; icon = "02d"; break;
            case "PartlyCloudy": id = 802; main = "Clouds"; icon = "03d"; break;
            case "MostlyCloudy": id = 803; main = "Clouds"; icon = "04d"; break;
            case "Cloudy": id = 804; main = "Clouds"; icon = "04d"; break;
            case "Drizzle": id = 300; main = "Drizzle"; icon = "09d"; break;
            case "Rain": id = 501; main = "Rain"; icon = "10d"; break;
            case "HeavyRain": id = 502; main = "Rain"; icon = "10d"; break;
            case "Thunderstorms": case "ScatteredThunderstorms": case "IsolatedThunderstorms": id = 211; main = "Thunderstorm"; icon = "11d"; break;
            case "Snow": case "Flurries": case "HeavySnow": case "Sleet": id = 601; main = "Snow"; icon = "13d"; break;
            case "Foggy": case "Haze": id = 741; main = "Fog"; icon = "50d"; break;
            default: id = 803; main = "Clouds"; icon = "04d"; break;
        }
        JsonObject weather = new JsonObject();
        weather.addProperty("id", id);
        weather.addProperty("main", main);
        // The raw WeatherKit code, not a readable phrase, and the lang argument is ignored;
        // OpenWeatherMap returns a description translated by lang.
        weather.addProperty("description", conditionCode);
        weather.addProperty("icon", icon);
        return weather;
    }
}
