package standin;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.function.IntUnaryOperator;

/** Forecast data files for the stand-in server: one place, hourly from the hour before now, cloudy and calm. */
public final class ForecastFiles {
    private ForecastFiles() {
    }

    /** {@code count} hours for the place; hour {@code i} has the temperature {@code temperature(i)}. */
    public static File hourly(String name, double latitude, double longitude, int count, IntUnaryOperator temperature) throws Exception {
        StringBuilder hours = new StringBuilder();
        // Example: run at 14:37 UTC, truncation gives 14:00 and the first entry is 13:00, so the
        // current hour is entry 1.
        Instant start = Instant.now().truncatedTo(ChronoUnit.HOURS).minus(1, ChronoUnit.HOURS);
        for (int i = 0; i < count; i++) {
            // Comma only between entries, so a count of 0 gives an empty hours array.
            if (i > 0) hours.append(',');
            // The operator is called twice per hour, once per field, so it should give the same
            // value each time.
            hours.append("{\"time\":\"").append(start.plus(i, ChronoUnit.HOURS)).append("\",\"temperature\":").append(temperature.applyAsInt(i))
                    .append(",\"temperatureApparent\":").append(temperature.applyAsInt(i) - 2).append(",\"humidity\":0.8,\"cloudCover\":0.5,\"conditionCode\":\"Cloudy\",\"precipitationIntensity\":0.0,"
                            + "\"precipitationChance\":0.1,\"pressure\":1010,\"uvIndex\":1,\"visibility\":15000,\"windDirection\":200,"
                            + "\"windSpeed\":10,\"windGust\":18}");
        }
        File file = File.createTempFile("forecast", ".json");
        // The name goes in as is, so it must hold no quote or backslash; coordinates print in
        // Java's double form, such as 59.91.
        Files.writeString(file.toPath(), "{\"locations\":[{\"name\":\"" + name + "\",\"latitude\":" + latitude + ",\"longitude\":"
                + longitude + ",\"hours\":[" + hours + "]}]}");
        return file;
    }
}
