// Stand-in (own code) for the sky services: Sunburst sunrise/sunset quality and the aurora v1/v2 feeds, computed from the input file.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.shredzone.commons.suncalc.SunTimes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

/**
 * Reads the same input file as WeatherKitHandler. Sunburst (GET sunburst/v1/quality?lat&lon&count,
 * Bearer token): for each of the next count days, the quality of sunrise and sunset from the cloud
 * cover of the nearest location's hour holding the event (half cover best: 0 % cover gives 40,
 * 50 % gives 100, full cover 0; less 50 per mm/h of precipitation). Aurora (GET aurora/v2/{type}
 * and aurora/v1/ace, ?lat&long) from the file's "spaceWeather": {"kp": [{"time", "kp"}] (3-hour
 * slots), "solarWind": [{"time", "bz", "bt", "speed", "density"}]}; the chance at a point grows
 * with its geomagnetic latitude past the oval's edge at 66 - 2 Kp degrees. No spaceWeather: 503.
 */
public class SkyHandler implements StandInServer.Handler {

    private final File input;
    private final TokenHandler tokens;

    public SkyHandler(File input, TokenHandler tokens) {
        this.input = input;
        this.tokens = tokens;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(input.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Instant now = Instant.now();
        if (path.equals("sunburst/v1/quality")) {
            if (!tokens.accepts(headers)) {
                return new StandInServer.Reply(401, "{\"error\":\"invalid token\"}");
            }
            return sunburst(data, number(query, "lat"), number(query, "lon"), (int) number(query, "count"), now);
        }
        double latitude = number(query, "lat");
        double longitude = number(query, "long");
        if (!data.has("spaceWeather")) {
            return new StandInServer.Reply(503, "{\"error\":\"no space weather\"}");
        }
        JsonObject space = data.getAsJsonObject("spaceWeather");
        if (path.startsWith("aurora/v2/")) {
            return new StandInServer.Reply(200, auroraV2(space, latitude, longitude, now).toString());
        }
        if (path.equals("aurora/v1/ace")) {
            return new StandInServer.Reply(200, auroraV1(space, latitude, longitude, now).toString());
        }
        return new StandInServer.Reply(404, "{\"error\":\"unknown path\"}");
    }

    private static double number(Map<String, List<String>> query, String key) {
        return Double.parseDouble(query.get(key).get(0));
    }

    private StandInServer.Reply sunburst(JsonObject data, double latitude, double longitude, int count, Instant now) {
        JsonObject location = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("locations")) {
            JsonObject candidate = element.getAsJsonObject();
            double d = Math.hypot(candidate.get("latitude").getAsDouble() - latitude, candidate.get("longitude").getAsDouble() - longitude);
            if (d < best) {
                best = d;
                location = candidate;
            }
        }
        if (location == null) {
            return new StandInServer.Reply(404, "{\"error\":\"no location\"}");
        }
        JsonArray predictions = new JsonArray();
        for (int day = 0; day < count; day++) {
            SunTimes times = SunTimes.compute().on(now.plus(day, ChronoUnit.DAYS).truncatedTo(ChronoUnit.DAYS))
                    .at(latitude, longitude).oneDay().execute();
            JsonObject prediction = new JsonObject();
            prediction.addProperty("time", times.getRise() != null ? times.getRise().toInstant().toString() : now.toString());
            prediction.addProperty("sunrise", quality(location, times.getRise()));
            prediction.addProperty("sunset", quality(location, times.getSet()));
            predictions.add(prediction);
        }
        JsonObject answer = new JsonObject();
        answer.add("predictions", predictions);
        return new StandInServer.Reply(200, answer.toString());
    }

    /** -1 when the event does not happen or the file holds no hour for it. */
    private static double quality(JsonObject location, ZonedDateTime event) {
        if (event == null) return -1;
        JsonObject hour = slot(location.getAsJsonArray("hours"), event.toInstant(), 3600);
        if (hour == null) return -1;
        double cover = hour.get("cloudCover").getAsDouble();
        double quality = cover <= 0.5 ? 40 + 120 * cover : 100 - 200 * (cover - 0.5);
        if (hour.has("precipitationIntensity")) quality -= 50 * hour.get("precipitationIntensity").getAsDouble();
        return Math.max(0, Math.round(quality));
    }

    /** The entry whose time starts the span (seconds long) holding the instant. */
    private static JsonObject slot(JsonArray entries, Instant at, long seconds) {
        if (entries == null) return null;
        for (JsonElement element : entries) {
            Instant start = Instant.parse(element.getAsJsonObject().get("time").getAsString());
            if (!at.isBefore(start) && at.isBefore(start.plusSeconds(seconds))) return element.getAsJsonObject();
        }
        return null;
    }

    /** The latest entry at or before the instant. */
    private static JsonObject latest(JsonArray entries, Instant at) {
        JsonObject found = null;
        for (JsonElement element : entries) {
            if (!Instant.parse(element.getAsJsonObject().get("time").getAsString()).isAfter(at)) found = element.getAsJsonObject();
        }
        return found;
    }

    private static double kpAt(JsonObject space, Instant at) {
        JsonObject slot = slot(space.getAsJsonArray("kp"), at, 3 * 3600);
        return slot == null ? -1 : slot.get("kp").getAsDouble();
    }

    /** Geomagnetic latitude on a dipole with its north pole at 80.7 N, 72.7 W. */
    private static double magneticLatitude(double latitude, double longitude) {
        double lat = Math.toRadians(latitude), pole = Math.toRadians(80.7), dLon = Math.toRadians(longitude + 72.7);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(pole) + Math.cos(lat) * Math.cos(pole) * Math.cos(dLon)));
    }

    private static int chance(double kp, double latitude, double longitude) {
        double edge = 66 - 2 * kp;
        return (int) Math.max(0, Math.min(100, Math.round(50 + 10 * (Math.abs(magneticLatitude(latitude, longitude)) - edge))));
    }

    private static String kpColor(double kp) {
        return kp >= 7 ? "red" : kp >= 5 ? "orange" : kp >= 4 ? "yellow" : "green";
    }

    private static String chanceColor(int chance) {
        return chance >= 60 ? "orange" : chance >= 30 ? "yellow" : "green";
    }

    private static JsonObject reading(double value, String color, Instant at) {
        JsonObject reading = new JsonObject();
        reading.addProperty("value", value);
        reading.addProperty("color", color);
        reading.addProperty("date", at.toString());
        return reading;
    }

    private JsonObject auroraV2(JsonObject space, double latitude, double longitude, Instant now) {
        JsonObject answer = new JsonObject();
        JsonObject wind = latest(space.getAsJsonArray("solarWind"), now);
        if (wind != null) {
            double bz = wind.get("bz").getAsDouble();
            answer.add("bz", reading(bz, bz <= -10 ? "orange" : bz < 0 ? "yellow" : "green", now));
            answer.add("bt", reading(wind.get("bt").getAsDouble(), wind.get("bt").getAsDouble() >= 10 ? "yellow" : "green", now));
            answer.add("speed", reading(wind.get("speed").getAsDouble(), wind.get("speed").getAsDouble() >= 500 ? "yellow" : "green", now));
            answer.add("density", reading(wind.get("density").getAsDouble(), wind.get("density").getAsDouble() >= 10 ? "yellow" : "green", now));
        }
        double kp = kpAt(space, now);
        double next = kpAt(space, now.plusSeconds(3 * 3600));
        if (kp >= 0) {
            int local = chance(kp, latitude, longitude);
            JsonObject nowcast = reading(local, chanceColor(local), now);
            nowcast.addProperty("value", local);
            nowcast.addProperty("lat", latitude);
            nowcast.addProperty("long", longitude);
            answer.add("nowcast:local", nowcast);
            JsonObject highest = reading(chance(kp, 80.7, -72.7), chanceColor(chance(kp, 80.7, -72.7)), now);
            highest.addProperty("value", chance(kp, 80.7, -72.7));
            answer.add("nowcast:highest", highest);
            JsonObject current = reading(0, kpColor(kp), now);
            current.addProperty("value", (int) Math.round(kp));
            answer.add("kp:current", current);
        }
        if (next >= 0) {
            JsonObject threeHour = reading(0, kpColor(next), now);
            threeHour.addProperty("value", (int) Math.round(next));
            answer.add("kp:3hour", threeHour);
        }
        JsonArray threeDay = new JsonArray();
        for (JsonElement element : space.getAsJsonArray("kp")) {
            JsonArray entry = new JsonArray();
            entry.add(element.getAsJsonObject().get("time"));
            entry.add(element.getAsJsonObject().get("kp"));
            threeDay.add(entry);
        }
        answer.add("kp:3day", threeDay);
        return answer;
    }

    private JsonObject auroraV1(JsonObject space, double latitude, double longitude, Instant now) {
        JsonObject answer = new JsonObject();
        answer.addProperty("date", now.toString());
        JsonObject ace = new JsonObject();
        JsonObject colour = new JsonObject();
        JsonObject wind = latest(space.getAsJsonArray("solarWind"), now);
        if (wind != null) {
            for (String key : new String[] {"bz", "density", "speed"}) {
                ace.addProperty(key, wind.get(key).getAsString());
                colour.addProperty(key, "green");
            }
        }
        double kp = kpAt(space, now), hour1 = kpAt(space, now.plusSeconds(3600)), hour4 = kpAt(space, now.plusSeconds(4 * 3600));
        JsonArray message = new JsonArray();
        if (kp >= 0) {
            ace.addProperty("kp", String.valueOf(kp));
            colour.addProperty("kp", kpColor(kp));
        }
        if (hour1 >= 0) {
            ace.addProperty("kp1hour", String.valueOf(hour1));
            colour.addProperty("kp1hour", kpColor(hour1));
        }
        if (hour4 >= 0) {
            ace.addProperty("kp4hour", String.valueOf(hour4));
            colour.addProperty("kp4hour", kpColor(hour4));
        } else {
            message.add("The 4 hour forecasts are unavailable");
        }
        ace.add("colour", colour);
        answer.add("ace", ace);
        JsonObject probability = new JsonObject();
        JsonObject calculated = new JsonObject();
        int local = kp >= 0 ? chance(kp, latitude, longitude) : 0;
        calculated.addProperty("lat", latitude);
        calculated.addProperty("long", longitude);
        calculated.addProperty("value", local);
        calculated.addProperty("colour", chanceColor(local));
        probability.add("calculated", calculated);
        probability.addProperty("date", now.toString());
        answer.add("probability", probability);
        answer.add("message", message);
        return answer;
    }
}
