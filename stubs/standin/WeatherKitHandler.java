// Stand-in (own code) for WeatherKit's GET api/v1/weather/{lang}/{lat}/{lng}: builds the data sets from the input forecast file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunPosition;
import org.shredzone.commons.suncalc.SunTimes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The input file: {"locations": [{"name", "latitude", "longitude", "hours": [{"time": UTC
 * yyyy-MM-dd'T'HH:mm:ss'Z', then WeatherKit hour fields in metric units: temperature,
 * temperatureApparent, temperatureDewPoint, humidity, cloudCover, cloudCoverLowAltPct,
 * cloudCoverMidAltPct, cloudCoverHighAltPct, conditionCode, precipitationIntensity (mm/h),
 * precipitationChance, precipitationType, pressure, uvIndex, visibility (m), windDirection,
 * windSpeed, windGust (km/h)}], "alerts": [WeatherKit alert objects]}]}. The nearest location
 * within 100 km of the asked point is served; the hour holding the present time is the current
 * weather, the following hours the hourly forecast, and local days (in the asked time zone) are
 * summed up from them, with sun and moon times computed for the point.
 */
public class WeatherKitHandler implements StandInServer.Handler {

    private final File forecastData;
    private final TokenHandler tokens;
    private final StandInServer server;

    public WeatherKitHandler(File forecastData, TokenHandler tokens, StandInServer server) {
        this.forecastData = forecastData;
        this.tokens = tokens;
        this.server = server;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        // Any token issued by TokenHandler passes this check, while WeatherKit expects a signed
        // JWT as the bearer token.
        if (!tokens.accepts(headers)) {
            return new StandInServer.Reply(401, "{\"reason\":\"NOT_AUTHORIZED\"}");
        }
        String[] parts = path.split("/");
        if (!method.equals("GET") || parts.length != 3) {
            return new StandInServer.Reply(400, "{\"reason\":\"MALFORMED_REQUEST\"}");
        }
        // The language segment in parts[0] is ignored, and only points within 100 km of a file
        // location get data, while WeatherKit answers for any valid coordinates.
        double latitude = Double.parseDouble(parts[1]);
        double longitude = Double.parseDouble(parts[2]);
        JsonObject location = nearest(latitude, longitude);
        if (location == null) {
            return new StandInServer.Reply(404, "{\"reason\":\"NO_DATA\"}");
        }
        ZoneId zone = ZoneId.of(first(query, "timezone", "UTC"));
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        List<JsonObject> hours = hoursFrom(location.getAsJsonArray("hours"), now, latitude, longitude);
        if (hours.isEmpty()) {
            return new StandInServer.Reply(404, "{\"reason\":\"NO_DATA\"}");
        }
        JsonObject answer = new JsonObject();
        for (String dataSet : query.getOrDefault("dataSets", List.of())) {
            switch (dataSet) {
                case "currentWeather":
                    answer.add(dataSet, currentWeather(hours, now, latitude, longitude));
                    break;
                case "forecastHourly":
                    answer.add(dataSet, dataSet(dataSet, now, latitude, longitude, "hours", toArray(hours)));
                    break;
                case "forecastDaily":
                    answer.add(dataSet, dataSet(dataSet, now, latitude, longitude, "days", days(hours, zone, latitude, longitude)));
                    break;
                case "forecastNextHour":
                    answer.add(dataSet, nextHour(hours, now, latitude, longitude));
                    break;
                case "weatherAlerts":
                    answer.add(dataSet, alerts(location, now, latitude, longitude));
                    break;
                default:
                    break;
            }
        }
        return new StandInServer.Reply(200, answer.toString());
    }

    private static String first(Map<String, List<String>> query, String key, String fallback) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() || values.get(0).isEmpty() ? fallback : values.get(0);
    }

    JsonObject nearest(double latitude, double longitude) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(forecastData.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject best = null;
        double bestDistance = 100000;
        for (JsonElement element : data.getAsJsonArray("locations")) {
            JsonObject location = element.getAsJsonObject();
            double distance = distance(latitude, longitude, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = location;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The hour holding now and the ones after it, as WeatherKit hours. */
    static List<JsonObject> hoursFrom(JsonArray input, Instant now, double latitude, double longitude) {
        List<JsonObject> hours = new ArrayList<>();
        for (JsonElement element : input) {
            JsonObject source = element.getAsJsonObject();
            Instant start = Instant.parse(source.get("time").getAsString());
            if (!start.plus(1, ChronoUnit.HOURS).isAfter(now)) continue;
            JsonObject hour = source.deepCopy();
            hour.remove("time");
            hour.addProperty("forecastStart", start.toString());
            hour.addProperty("daylight", SunPosition.compute().on(start.plus(30, ChronoUnit.MINUTES)).at(latitude, longitude).execute().getAltitude() > 0);
            hour.addProperty("precipitationAmount", number(hour, "precipitationIntensity"));
            hours.add(hour);
        }
        hours.sort((a, b) -> a.get("forecastStart").getAsString().compareTo(b.get("forecastStart").getAsString()));
        return hours;
    }

    static double number(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsDouble() : 0;
    }

    private static JsonArray toArray(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        objects.forEach(array::add);
        return array;
    }

    private JsonObject metadata(Instant now, double latitude, double longitude) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("attributionURL", server.baseUrl() + "attribution");
        metadata.addProperty("expireTime", now.plus(1, ChronoUnit.HOURS).toString());
        metadata.addProperty("latitude", latitude);
        metadata.addProperty("longitude", longitude);
        metadata.addProperty("readTime", now.toString());
        metadata.addProperty("reportedTime", now.toString());
        metadata.addProperty("units", "m");
        metadata.addProperty("version", 1);
        return metadata;
    }

    private JsonObject dataSet(String name, Instant now, double latitude, double longitude, String listName, JsonArray list) {
        JsonObject set = new JsonObject();
        set.addProperty("name", name);
        set.add("metadata", metadata(now, latitude, longitude));
        set.add(listName, list);
        return set;
    }

    private JsonObject currentWeather(List<JsonObject> hours, Instant now, double latitude, double longitude) {
        JsonObject current = hours.get(0).deepCopy();
        current.remove("forecastStart");
        current.remove("precipitationAmount");
        current.remove("precipitationChance");
        current.addProperty("name", "CurrentWeather");
        current.add("metadata", metadata(now, latitude, longitude));
        current.addProperty("asOf", now.toString());
        current.addProperty("daylight", SunPosition.compute().on(now).at(latitude, longitude).execute().getAltitude() > 0);
        String trend = "steady";
        if (hours.size() > 1) {
            double change = number(hours.get(1), "pressure") - number(hours.get(0), "pressure");
            trend = change > 0.5 ? "rising" : change < -0.5 ? "falling" : "steady";
        }
        current.addProperty("pressureTrend", trend);
        return current;
    }

    private static String time(ZonedDateTime time) {
        return time == null ? null : time.toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static final String[] MOON_PHASES = {"new", "waxingCrescent", "firstQuarter", "waxingGibbous", "full", "waningGibbous", "thirdQuarter", "waningCrescent"};

    /** Local days summed up from the hours, daytime being 7:00 to 19:00. */
    private static JsonArray days(List<JsonObject> hours, ZoneId zone, double latitude, double longitude) {
        Map<LocalDate, List<JsonObject>> byDay = new LinkedHashMap<>();
        for (JsonObject hour : hours) {
            ZonedDateTime start = Instant.parse(hour.get("forecastStart").getAsString()).atZone(zone);
            byDay.computeIfAbsent(start.toLocalDate(), d -> new ArrayList<>()).add(hour);
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> entry : byDay.entrySet()) {
            ZonedDateTime midnight = entry.getKey().atStartOfDay(zone);
            JsonObject day = summary(entry.getValue(), midnight, midnight.plusDays(1));
            day.addProperty("maxUvIndex", (long) max(entry.getValue(), "uvIndex"));
            day.addProperty("windSpeedAvg", average(entry.getValue(), "windSpeed"));
            SunTimes sun = SunTimes.compute().on(midnight).at(latitude, longitude).oneDay().execute();
            day.addProperty("sunrise", time(sun.getRise()));
            day.addProperty("sunset", time(sun.getSet()));
            day.addProperty("solarNoon", time(sun.getNoon()));
            day.addProperty("solarMidnight", time(sun.getNadir()));
            SunTimes.Twilight[] twilights = {SunTimes.Twilight.CIVIL, SunTimes.Twilight.NAUTICAL, SunTimes.Twilight.ASTRONOMICAL};
            String[] names = {"Civil", "Nautical", "Astronomical"};
            for (int i = 0; i < twilights.length; i++) {
                SunTimes twilight = SunTimes.compute().on(midnight).at(latitude, longitude).twilight(twilights[i]).oneDay().execute();
                day.addProperty("sunrise" + names[i], time(twilight.getRise()));
                day.addProperty("sunset" + names[i], time(twilight.getSet()));
            }
            MoonTimes moon = MoonTimes.compute().on(midnight).at(latitude, longitude).oneDay().execute();
            day.addProperty("moonrise", time(moon.getRise()));
            day.addProperty("moonset", time(moon.getSet()));
            double phase = MoonIllumination.compute().on(midnight.plusHours(12)).execute().getPhase();
            day.addProperty("moonPhase", MOON_PHASES[(int) Math.round((phase + 180) / 45) % 8]);
            // Only a daytime part is built for each day; WeatherKit days also carry
            // overnightForecast and restOfDayForecast, which this stub leaves out.
            List<JsonObject> daytime = new ArrayList<>();
            for (JsonObject hour : entry.getValue()) {
                int hourOfDay = Instant.parse(hour.get("forecastStart").getAsString()).atZone(zone).getHour();
                if (hourOfDay >= 7 && hourOfDay < 19) daytime.add(hour);
            }
            if (!daytime.isEmpty()) {
                JsonObject daytimeForecast = summary(daytime, midnight.plusHours(7), midnight.plusHours(19));
                daytimeForecast.addProperty("cloudCover", average(daytime, "cloudCover"));
                daytimeForecast.addProperty("humidity", average(daytime, "humidity"));
                daytimeForecast.addProperty("windSpeed", average(daytime, "windSpeed"));
                daytimeForecast.addProperty("windDirection", (int) average(daytime, "windDirection"));
                day.add("daytimeForecast", daytimeForecast);
            }
            days.add(day);
        }
        return days;
    }

    private static JsonObject summary(List<JsonObject> hours, ZonedDateTime start, ZonedDateTime end) {
        JsonObject summary = new JsonObject();
        summary.addProperty("forecastStart", time(start));
        summary.addProperty("forecastEnd", time(end));
        summary.addProperty("conditionCode", mostFrequent(hours, "conditionCode"));
        summary.addProperty("temperatureMax", max(hours, "temperature"));
        summary.addProperty("temperatureMin", -max(hours, "temperature", -1));
        double amount = 0;
        for (JsonObject hour : hours) amount += number(hour, "precipitationAmount");
        summary.addProperty("precipitationAmount", amount);
        summary.addProperty("precipitationChance", max(hours, "precipitationChance"));
        String type = mostFrequent(hours, "precipitationType");
        summary.addProperty("precipitationType", amount == 0 ? "clear" : type.isEmpty() ? "precipitation" : type);
        // Snowfall is always 0 in this stub, while WeatherKit reports the forecast snowfall for
        // the period.
        summary.addProperty("snowfallAmount", 0.0);
        summary.addProperty("windSpeedMax", max(hours, "windSpeed"));
        summary.addProperty("windGustSpeedMax", max(hours, "windGust"));
        return summary;
    }

    static double max(List<JsonObject> hours, String key) {
        return max(hours, key, 1);
    }

    static double max(List<JsonObject> hours, String key, int sign) {
        double max = -Double.MAX_VALUE;
        for (JsonObject hour : hours) max = Math.max(max, sign * number(hour, key));
        return max;
    }

    static double average(List<JsonObject> hours, String key) {
        double sum = 0;
        for (JsonObject hour : hours) sum += number(hour, key);
        return sum / hours.size();
    }

    static String mostFrequent(List<JsonObject> hours, String key) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String best = "";
        for (JsonObject hour : hours) {
            if (!hour.has(key)) continue;
            String value = hour.get(key).getAsString();
            int count = counts.merge(value, 1, Integer::sum);
            if (count > counts.getOrDefault(best, 0)) best = value;
        }
        return best;
    }

    /** Minutes of the coming hour, linear between the present hour and the next. */
    private JsonObject nextHour(List<JsonObject> hours, Instant now, double latitude, double longitude) {
        Instant start = now.truncatedTo(ChronoUnit.MINUTES);
        JsonObject first = hours.get(0);
        JsonObject second = hours.size() > 1 ? hours.get(1) : first;
        Instant firstStart = Instant.parse(first.get("forecastStart").getAsString());
        JsonArray minutes = new JsonArray();
        double maxIntensity = 0;
        double maxChance = 0;
        // WeatherKit gives forecast minutes of its own; here each minute is a straight line
        // between the present hour's and the next hour's values, and one summary always covers the
        // whole hour.
        for (int i = 0; i < 60; i++) {
            Instant minute = start.plus(i, ChronoUnit.MINUTES);
            double share = Math.min(1, Math.max(0, (minute.getEpochSecond() - firstStart.getEpochSecond()) / 3600.0));
            double intensity = number(first, "precipitationIntensity") * (1 - share) + number(second, "precipitationIntensity") * share;
            double chance = number(first, "precipitationChance") * (1 - share) + number(second, "precipitationChance") * share;
            maxIntensity = Math.max(maxIntensity, intensity);
            maxChance = Math.max(maxChance, chance);
            JsonObject entry = new JsonObject();
            entry.addProperty("startTime", minute.toString());
            entry.addProperty("precipitationChance", chance);
            entry.addProperty("precipitationIntensity", intensity);
            minutes.add(entry);
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("startTime", start.toString());
        summary.addProperty("condition", maxIntensity > 0 ? "precipitation" : "clear");
        summary.addProperty("precipitationChance", maxChance);
        summary.addProperty("precipitationIntensity", maxIntensity);
        JsonArray summaries = new JsonArray();
        summaries.add(summary);
        JsonObject set = dataSet("ForecastNextHour", now, latitude, longitude, "minutes", minutes);
        set.add("summary", summaries);
        set.addProperty("forecastStart", start.toString());
        set.addProperty("forecastEnd", start.plus(60, ChronoUnit.MINUTES).toString());
        return set;
    }

    /** The location's alerts that have not expired. */
    private JsonObject alerts(JsonObject location, Instant now, double latitude, double longitude) {
        JsonArray active = new JsonArray();
        if (location.has("alerts")) {
            for (JsonElement element : location.getAsJsonArray("alerts")) {
                JsonObject alert = element.getAsJsonObject();
                if (!alert.has("expireTime") || Instant.parse(alert.get("expireTime").getAsString()).isAfter(now)) {
                    active.add(alert);
                }
            }
        }
        JsonObject set = dataSet("WeatherAlertCollection", now, latitude, longitude, "alerts", active);
        set.addProperty("detailsUrl", server.baseUrl() + "alerts");
        return set;
    }
}
