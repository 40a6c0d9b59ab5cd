/*
 * Runs the GET calls for the sky services on one shared OkHttpClient with 30-second connect and
 * read timeouts. get appends path to the base URL, adds a Bearer header when a token is given,
 * reads the whole body on OkHttp's thread, closes the response, and posts the code and body to the
 * main thread.
 */
package app.api

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The GET calls of the sky services: base URL from the "api.base.url" setting at call time,
 * answers handed to the main thread as (HTTP code, body), or (-1, message) when no answer came.
 */
internal object SkyHttp {

    /**
     * A loopback address, used when the property is unset.
     */
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8089/"

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun get(path: String, token: String?, answer: (Int, String) -> Unit) {
        // The path is appended without escaping, so the base must end with "/" and the path must
        // have no leading slash; a malformed URL throws here, on the caller's thread.
        val builder = Request.Builder().url(System.getProperty("api.base.url", DEFAULT_BASE_URL) + path)
        if (token != null) {
            builder.header("Authorization", "Bearer $token")
        }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { answer(-1, e.message ?: e.toString()) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Read fully off the main thread, and a missing body becomes "".
                val body = response.body?.string() ?: ""
                val code = response.code
                // Closing frees the connection before the answer is handed over.
                response.close()
                mainHandler.post { answer(code, body) }
            }
        })
    }
}
