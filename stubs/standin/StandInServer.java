// Stand-in (own code) for the remote services the app calls, served on 127.0.0.1: one handler per endpoint.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients read their base URL from the system property {@link #BASE_URL_PROPERTY} when a call is
 * made; {@link #start} sets it to this server. Endpoints: the token service (getToken and the two
 * Sunburst token calls), WeatherKit (api/v1/weather/...), the OpenWeatherMap daily forecast
 * (data/2.5/forecast/daily), the 27-day Kp outlook (aurora/kp27day) and the map services (MapsHandler),
 * whose bodies are built from the forecast data file given at start, Flickr's photoset listing
 * (services/rest/) and Dark Sky's time machine (forecast/...), whose past days are built from the same file.
 */
public class StandInServer {

    public static final String BASE_URL_PROPERTY = "api.base.url";

    /** Answers one request; path is the part after the endpoint's prefix. */
    public interface Handler {
        Reply answer(String method, String path, Map<String, List<String>> query, Map<String, List<String>> headers, String body) throws Exception;
    }

    public static class Reply {
        final int code;
        final byte[] body;
        final String contentType;

        public Reply(int code, String body) {
            this(code, body.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public Reply(int code, byte[] body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final HttpServer server;
    public final TokenHandler tokens = new TokenHandler();

    private StandInServer(int port, File forecastData) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/getToken", tokens);
        handle("/getSunburstTokenFromApi", tokens);
        handle("/getSunburstTokenFromDb", tokens);
        WeatherKitHandler weatherKit = new WeatherKitHandler(forecastData, tokens, this);
        handle("/api/v1/weather/", weatherKit);
        handle("/data/2.5/forecast/daily", new OwmDailyHandler(weatherKit));
        handle("/aurora/kp27day", new Kp27DayHandler(forecastData));
        handle("/services/rest/", new PhotosetHandler(this));
        handle("/forecast/", new TimeMachineHandler(forecastData));
        SkyHandler sky = new SkyHandler(forecastData, tokens);
        handle("/sunburst/", (method, path, query, headers, body) -> sky.answer(method, "sunburst/" + path, query, headers, body));
        handle("/aurora/", (method, path, query, headers, body) -> sky.answer(method, "aurora/" + path, query, headers, body));
        handle("/aeris/", new MapsHandler(forecastData, "aeris"));
        handle("/lptiles2/", new MapsHandler(forecastData, "lptiles"));
        handle("/lightpollutionmap/lptiles2/version.json", new MapsHandler(forecastData, "version"));
        handle("/json", new MapsHandler(forecastData, "twilight"));
    }

    /** Starts on port (0 picks a free one) and points the clients' base URL at it. */
    public static StandInServer start(int port, File forecastData) throws IOException {
        StandInServer standIn = new StandInServer(port, forecastData);
        standIn.server.start();
        System.setProperty(BASE_URL_PROPERTY, standIn.baseUrl());
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(BASE_URL_PROPERTY);
    }

    public void handle(String prefix, Handler handler) {
        server.createContext(prefix, exchange -> {
            Reply reply;
            try {
                String path = exchange.getRequestURI().getRawPath().substring(prefix.length());
                reply = handler.answer(exchange.getRequestMethod(), path, query(exchange), exchange.getRequestHeaders(), body(exchange));
            } catch (Exception e) {
                reply = new Reply(500, "{\"error\":\"" + e + "\"}");
            }
            byte[] bytes = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Usage: StandInServer FORECAST_DATA.json [PORT] */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 1 ? Integer.parseInt(args[1]) : 8089, new File(args[0]));
        System.out.println("Stand-in server at " + standIn.baseUrl() + " (set -D" + BASE_URL_PROPERTY + "=" + standIn.baseUrl() + ")");
    }
}
