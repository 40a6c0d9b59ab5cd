// Stand-in (own code) for Dark Sky's time machine GET forecast/{key}/{lat},{lng},{time}: a past day's hours built from the input forecast file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.astro.TimeZoneLookup;

/**
 * The hours of the forecast file (see WeatherKitHandler) for the nearest location within 100 km
 * are grouped by local day; the asked day is answered with the file day chosen by how many years
 * back it lies (years back modulo the number of file days), hour by hour on the asked date, in
 * Dark Sky's "ca" units (°C, km/h, mm/h, fractions for cloud cover and chance). Hours missing
 * from the chosen file day are left out, as Dark Sky leaves out hours it has no record of.
 */
public class TimeMachineHandler implements StandInServer.Handler {

    private final File forecastData;

    public TimeMachineHandler(File forecastData) {
        this.forecastData = forecastData;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        // Only {key}/{lat},{lng},{time} is split here, and the key in parts[0] is never checked,
        // unlike Dark Sky, which refuses an unknown key.
        String[] parts = path.split("/");
        String[] point = parts.length == 2 ? parts[1].split(",") : new String[0];
        if (!method.equals("GET") || point.length != 3) {
            return new StandInServer.Reply(400, "{\"code\":400,\"error\":\"The given location is invalid.\"}");
        }
        double latitude = Double.parseDouble(point[0]);
        double longitude = Double.parseDouble(point[1]);
        // The time must be UNIX seconds in this stub; Dark Sky also accepted an ISO 8601 date-time
        // string, which makes parseLong throw here.
        long time = Long.parseLong(point[2]);
        JsonObject location = nearest(latitude, longitude);
        if (location == null) {
            return new StandInServer.Reply(404, "{\"code\":404,\"error\":\"No data for this location.\"}");
        }
        ZoneId zone = ZoneId.of(TimeZoneLookup.getTimeZoneId(latitude, longitude));
        LocalDate day = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();

        TreeMap<LocalDate, List<JsonObject>> fileDays = new TreeMap<>();
        for (JsonElement element : location.getAsJsonArray("hours")) {
            JsonObject hour = element.getAsJsonObject();
            fileDays.computeIfAbsent(Instant.parse(hour.get("time").getAsString()).atZone(zone).toLocalDate(), d -> new ArrayList<>()).add(hour);
        }
        if (fileDays.isEmpty()) {
            return new StandInServer.Reply(404, "{\"code\":404,\"error\":\"No data for this location.\"}");
        }
        int yearsBack = (int) Math.max(0, ChronoUnit.YEARS.between(day, LocalDate.now(zone)));
        List<JsonObject> source = new ArrayList<>(fileDays.values()).get(yearsBack % fileDays.size());

        JsonArray data = new JsonArray();
        List<String> icons = new ArrayList<>();
        for (JsonObject hour : source) {
            ZonedDateTime at = Instant.parse(hour.get("time").getAsString()).atZone(zone).with(day);
            JsonObject out = dsHour(hour, at);
            icons.add(out.get("icon").getAsString());
            data.add(out);
        }
        String dayIcon = icons.stream().max((a, b) -> Collections.frequency(icons, a) - Collections.frequency(icons, b)).orElse("clear-day");
        JsonObject hourly = new JsonObject();
        hourly.addProperty("summary", "Stand-in day " + day);
        hourly.addProperty("icon", dayIcon);
        hourly.add("data", data);

        // The answer carries only currently and hourly, while Dark Sky's time machine answer also
        // has a daily block and flags.
        JsonObject answer = new JsonObject();
        answer.addProperty("latitude", latitude);
        answer.addProperty("longitude", longitude);
        answer.addProperty("timezone", zone.getId());
        // The offset is written as a JSON string here, while Dark Sky gives it as a number of
        // hours.
        answer.addProperty("offset", String.valueOf(zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0));
        if (data.size() > 0) {
            // Currently is the first hour of the chosen file day, not the conditions at the asked
            // time as in Dark Sky.
            answer.add("currently", data.get(0));
        }
        answer.add("hourly", hourly);
        return new StandInServer.Reply(200, answer.toString());
    }

    private static JsonObject dsHour(JsonObject hour, ZonedDateTime at) {
        JsonObject out = new JsonObject();
        out.addProperty("time", at.toEpochSecond());
        String condition = hour.has("conditionCode") ? hour.get("conditionCode").getAsString() : "Clear";
        boolean day = at.getHour() >= 6 && at.getHour() < 18;
        out.addProperty("icon", icon(condition, day));
        out.addProperty("summary", condition);
        copy(hour, "precipitationIntensity", out, "precipIntensity");
        copy(hour, "precipitationChance", out, "precipProbability");
        copy(hour, "temperature", out, "temperature");
        copy(hour, "temperatureApparent", out, "apparentTemperature");
        copy(hour, "temperatureDewPoint", out, "dewPoint");
        copy(hour, "humidity", out, "humidity");
        copy(hour, "pressure", out, "pressure");
        copy(hour, "windSpeed", out, "windSpeed");
        copy(hour, "windGust", out, "windGust");
        copy(hour, "windDirection", out, "windBearing");
        copy(hour, "cloudCover", out, "cloudCover");
        copy(hour, "uvIndex", out, "uvIndex");
        if (hour.has("visibility")) {
            out.addProperty("visibility", hour.get("visibility").getAsDouble() / 1000);
        }
        return out;
    }

    private static void copy(JsonObject from, String key, JsonObject to, String dsKey) {
        if (from.has(key)) {
            to.add(dsKey, from.get(key));
        }
    }

    /** WeatherKit condition code to Dark Sky icon name. */
    private static String icon(String condition, boolean day) {
        switch (condition) {
            case "Clear":
            case "MostlyClear":
                return day ? "clear-day" : "clear-night";
            case "PartlyCloudy":
                return day ? "partly-cloudy-day" : "partly-cloudy-night";
            case "Foggy":
            case "Haze":
                return "fog";
            case "Windy":
            case "Breezy":
                return "wind";
            case "Snow":
            case "Flurries":
            case "HeavySnow":
            case "Blizzard":
                return "snow";
            case "Sleet":
            case "FreezingRain":
            case "FreezingDrizzle":
                return "sleet";
            case "Rain":
            case "Drizzle":
            case "HeavyRain":
            case "Showers":
            case "Thunderstorms":
                return "rain";
            default:
                return "cloudy";
        }
    }

    private JsonObject nearest(double latitude, double longitude) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(forecastData.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject best = null;
        double bestDistance = 100000;
        for (JsonElement element : data.getAsJsonArray("locations")) {
            JsonObject location = element.getAsJsonObject();
            double dLat = Math.toRadians(location.get("latitude").getAsDouble() - latitude);
            double dLng = Math.toRadians(location.get("longitude").getAsDouble() - longitude);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                    * Math.cos(Math.toRadians(location.get("latitude").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            double distance = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            if (distance <= bestDistance) {
                bestDistance = distance;
                best = location;
            }
        }
        return best;
    }
}
