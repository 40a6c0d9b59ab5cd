// Stand-in (own code) for the 27-day Kp outlook, GET aurora/kp27day: one entry a day from the input file's "kp" values.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

/**
 * The input file's top-level "kp": [whole Kp values, one a day from today (UTC)], at most 27.
 * Colour: green below 4, yellow at 4, red above; the first day is the current one.
 */
public class Kp27DayHandler implements StandInServer.Handler {

    private final File forecastData;

    public Kp27DayHandler(File forecastData) {
        this.forecastData = forecastData;
    }

    @Override
    public StandInServer.Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(forecastData.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        JsonArray list = new JsonArray();
        if (data.has("kp")) {
            for (JsonElement element : data.getAsJsonArray("kp")) {
                if (list.size() == 27) break;
                int value = element.getAsInt();
                JsonObject day = new JsonObject();
                day.addProperty("value", value);
                day.addProperty("color", value < 4 ? "green" : value == 4 ? "yellow" : "red");
                day.addProperty("date", today.plusDays(list.size()).toString());
                day.addProperty("request_date", today.toString());
                day.addProperty("current", list.size() == 0);
                list.add(day);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("dummy", "");
        answer.add("list", list);
        return new StandInServer.Reply(200, answer.toString());
    }
}
