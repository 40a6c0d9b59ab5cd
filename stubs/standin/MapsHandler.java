// Stand-in (own code) for the map services: Aeris layers, tiles, frames and observations (aeris/), light-pollution tiles and version (lptiles2/, lightpollutionmap/), twilight times (json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.shredzone.commons.suncalc.SunTimes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import javax.imageio.ImageIO;

import app.astro.TimeZoneLookup;

/**
 * Everything is computed from the forecast data file the server was started with (see
 * WeatherKitHandler): each location is a station and a light source.
 * <ul>
 * <li>aeris/tiles/layers: {"layers": ["radar", "fradar", "fsatellite"], "permissions": [...]};</li>
 * <li>aeris/tiles/{layer}/{z}/{x}/{y}.png and aeris/frames/{layers}/{w}x{h}/{s,w,n,e}/{offset}.png:
 * each pixel takes the nearest location's hour (within 100 km) at now (+ offset seconds): radar
 * layers draw precipitationIntensity in blue, satellite layers cloudCover in white;</li>
 * <li>aeris/observations/closest?p=lat,lon: the nearest location's present hour as
 * {"ob": {"icon", "tempC", "tempF"}, "relativeTo": {"lat", "lon"}}; the other aeris endpoints
 * answer an empty list;</li>
 * <li>lptiles2/{z}/{x}/{y}.png: sky glow, summed over the locations as exp(-distance / 20 km);
 * lightpollutionmap/lptiles2/version.json: {"version": the data file's modification time};</li>
 * <li>json?lat&amp;lng&amp;formatted=0: the sun and twilight times of the point's own day (its time zone's
 * date today), computed, in UTC.</li>
 * </ul>
 */
public class MapsHandler implements StandInServer.Handler {

    private final File forecastData;
    private final String service;

    public MapsHandler(File forecastData, String service) {
        this.forecastData = forecastData;
        this.service = service;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        JsonArray locations = JsonParser.parseString(new String(Files.readAllBytes(forecastData.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("locations");
        switch (service) {
            case "twilight":
                // Only lat and lng are read here, so a date or tzid in the query changes nothing:
                // this stub always answers for today and in UTC, whereas the public sunrise-sunset
                // API computes the date it is given and, with tzid, gives its times in that zone.
                return twilight(Double.parseDouble(query.get("lat").get(0)), Double.parseDouble(query.get("lng").get(0)));
            case "version":
                JsonObject version = new JsonObject();
                version.addProperty("version", String.valueOf(forecastData.lastModified()));
                return new StandInServer.Reply(200, version.toString());
            case "lptiles":
                return tile(path, locations, "glow", 0);
            default:
                return aeris(path, query, locations);
        }
    }

    private StandInServer.Reply aeris(String path, Map<String, List<String>> query, JsonArray locations) throws Exception {
        if (path.equals("tiles/layers")) {
            return new StandInServer.Reply(200, "{\"layers\":[\"radar\",\"fradar\",\"fsatellite\"],\"permissions\":[\"stormreports\",\"observations\"]}");
        }
        if (path.startsWith("tiles/")) {
            String[] parts = path.split("/", 3);
            return tile(parts[2], locations, parts[1], 0);
        }
        if (path.startsWith("frames/")) {
            String[] parts = path.split("/");
            String[] size = parts[2].split("x");
            String[] bounds = parts[3].split(",");
            long offset = Long.parseLong(parts[4].replace(".png", ""));
            int width = Math.min(Integer.parseInt(size[0]), 256), height = Math.min(Integer.parseInt(size[1]), 256);
            double south = Double.parseDouble(bounds[0]), west = Double.parseDouble(bounds[1]);
            double north = Double.parseDouble(bounds[2]), east = Double.parseDouble(bounds[3]);
            BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
            for (int py = 0; py < image.getHeight(); py++) {
                for (int px = 0; px < image.getWidth(); px++) {
                    double lat = north - (north - south) * (py + 0.5) / image.getHeight();
                    double lng = west + (east - west) * (px + 0.5) / image.getWidth();
                    image.setRGB(px, py, pixel(parts[1].split(",")[0], lat, lng, locations, offset));
                }
            }
            return png(image);
        }
        if (path.equals("observations/closest")) {
            String[] point = query.get("p").get(0).split(",");
            double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : locations) {
                JsonObject location = element.getAsJsonObject();
                double d = distance(lat, lng, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
                if (d < best) {
                    best = d;
                    nearest = location;
                }
            }
            JsonObject hour = nearest == null ? null : hourAt(nearest, Instant.now());
            if (hour == null) {
                return new StandInServer.Reply(200, "{\"success\":false,\"error\":{\"code\":\"warn_no_data\",\"description\":\"No observations\"},\"response\":[]}");
            }
            double tempC = hour.get("temperature").getAsDouble();
            JsonObject ob = new JsonObject();
            ob.addProperty("icon", hour.has("conditionCode") ? hour.get("conditionCode").getAsString().toLowerCase(Locale.US) + ".png" : "na.png");
            ob.addProperty("tempC", tempC);
            ob.addProperty("tempF", Math.round((tempC * 9 / 5 + 32) * 10) / 10.0);
            JsonObject relativeTo = new JsonObject();
            relativeTo.addProperty("lat", nearest.get("latitude").getAsDouble());
            relativeTo.addProperty("lon", nearest.get("longitude").getAsDouble());
            JsonObject entry = new JsonObject();
            entry.add("ob", ob);
            entry.add("relativeTo", relativeTo);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("error", null);
            JsonArray response = new JsonArray();
            response.add(entry);
            answer.add("response", response);
            return new StandInServer.Reply(200, answer.toString());
        }
        return new StandInServer.Reply(200, "{\"success\":true,\"error\":null,\"response\":[]}");
    }

    /** A 256-pixel slippy-map tile "{z}/{x}/{y}.png". */
    private StandInServer.Reply tile(String zxy, JsonArray locations, String layer, long offset) throws Exception {
        String[] parts = zxy.replace(".png", "").split("/");
        int zoom = Integer.parseInt(parts[0]), x = Integer.parseInt(parts[1]), y = Integer.parseInt(parts[2]);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        double n = Math.pow(2, zoom);
        for (int py = 0; py < 256; py += 4) {
            for (int px = 0; px < 256; px += 4) {
                double lng = (x + (px + 2) / 256.0) / n * 360 - 180;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (py + 2) / 256.0) / n))));
                int argb = pixel(layer, lat, lng, locations, offset);
                for (int dy = 0; dy < 4; dy++) for (int dx = 0; dx < 4; dx++) image.setRGB(px + dx, py + dy, argb);
            }
        }
        return png(image);
    }

    private int pixel(String layer, double lat, double lng, JsonArray locations, long offset) {
        if (layer.equals("glow")) {
            double glow = 0;
            for (JsonElement element : locations) {
                JsonObject location = element.getAsJsonObject();
                glow += Math.exp(-distance(lat, lng, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble()) / 20000);
            }
            int alpha = (int) Math.round(Math.min(1, glow) * 200);
            return alpha << 24 | 0xFFD000;
        }
        JsonObject nearest = null;
        double best = 100000;
        for (JsonElement element : locations) {
            JsonObject location = element.getAsJsonObject();
            double d = distance(lat, lng, location.get("latitude").getAsDouble(), location.get("longitude").getAsDouble());
            if (d <= best) {
                best = d;
                nearest = location;
            }
        }
        JsonObject hour = nearest == null ? null : hourAt(nearest, Instant.now().plusSeconds(offset));
        if (hour == null) return 0;
        if (layer.contains("satellite")) {
            double cloud = hour.has("cloudCover") ? hour.get("cloudCover").getAsDouble() : 0;
            return (int) Math.round(cloud * 220) << 24 | 0xFFFFFF;
        }
        double rain = hour.has("precipitationIntensity") ? hour.get("precipitationIntensity").getAsDouble() : 0;
        return rain <= 0 ? 0 : (int) Math.round(Math.min(1, 0.3 + rain / 10) * 230) << 24 | 0x1E64FF;
    }

    /** The input hour holding the instant, or null. */
    private static JsonObject hourAt(JsonObject location, Instant instant) {
        for (JsonElement element : location.getAsJsonArray("hours")) {
            JsonObject hour = element.getAsJsonObject();
            Instant start = Instant.parse(hour.get("time").getAsString());
            if (!start.isAfter(instant) && start.plus(1, ChronoUnit.HOURS).isAfter(instant)) return hour;
        }
        return null;
    }

    private static StandInServer.Reply twilight(double lat, double lng) {
        ZonedDateTime day = ZonedDateTime.now(ZoneId.of(TimeZoneLookup.getTimeZoneId(lat, lng))).truncatedTo(ChronoUnit.DAYS);
        SunTimes sun = SunTimes.compute().on(day).at(lat, lng).execute();
        SunTimes civil = SunTimes.compute().on(day).at(lat, lng).twilight(SunTimes.Twilight.CIVIL).execute();
        SunTimes nautical = SunTimes.compute().on(day).at(lat, lng).twilight(SunTimes.Twilight.NAUTICAL).execute();
        SunTimes astronomical = SunTimes.compute().on(day).at(lat, lng).twilight(SunTimes.Twilight.ASTRONOMICAL).execute();
        JsonObject results = new JsonObject();
        results.addProperty("sunrise", format(sun.getRise()));
        results.addProperty("sunset", format(sun.getSet()));
        results.addProperty("solar_noon", format(sun.getNoon()));
        results.addProperty("day_length", sun.getRise() == null || sun.getSet() == null ? 0
                : Math.abs(ChronoUnit.SECONDS.between(sun.getRise(), sun.getSet())));
        results.addProperty("civil_twilight_begin", format(civil.getRise()));
        results.addProperty("civil_twilight_end", format(civil.getSet()));
        results.addProperty("nautical_twilight_begin", format(nautical.getRise()));
        results.addProperty("nautical_twilight_end", format(nautical.getSet()));
        results.addProperty("astronomical_twilight_begin", format(astronomical.getRise()));
        results.addProperty("astronomical_twilight_end", format(astronomical.getSet()));
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", "OK");
        answer.addProperty("tzid", "UTC");
        return new StandInServer.Reply(200, answer.toString());
    }

    private static String format(ZonedDateTime time) {
        return time == null ? null : time.truncatedTo(ChronoUnit.SECONDS).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static StandInServer.Reply png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, out.toByteArray(), "image/png");
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
