// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.communication;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The one place the stand-in reaches its server: the project's stand-in server, whose base URL is
 * read at each call from the system property "api.base.url" (a run or test points it at this
 * machine); the SDK's paths lie under "aeris/" there.
 */
public final class AerisServer {
    public static final String BASE_URL_PROPERTY = "api.base.url";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AerisServer() {
    }

    public static String baseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8089/");
        return (url.endsWith("/") ? url : url + "/") + "aeris";
    }

    /** pathAndQuery starts with "/"; answers the body, or throws on a status other than 200. */
    public static byte[] fetch(String pathAndQuery) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + pathAndQuery).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + pathAndQuery);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Runs work off the UI thread and hands its result to done on the UI thread. */
    public static <T> void runAsync(Task<T> work, Consumer<T> done) {
        EXECUTOR.execute(() -> {
            T result = work.run();
            MAIN.post(() -> done.accept(result));
        });
    }

    public interface Task<T> {
        T run();
    }
}
