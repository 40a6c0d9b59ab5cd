/*
 * Keeps a one-entry TLS protocol list next to a static helper that takes and returns an OkHttp
 * client builder.
 */
package app.api;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public abstract class TlsSupport extends SSLSocketFactory {


    private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};


    // Returns the builder unchanged.
    public static OkHttpClient.Builder enableTls(OkHttpClient.Builder client) {

        return client;

    }
}
