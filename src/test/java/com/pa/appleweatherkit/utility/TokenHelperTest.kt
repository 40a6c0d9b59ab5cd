/*
 * Checks that TokenHelper reuses a token for an hour and fetches a new one after that, counting
 * the issues on StandInServer. token() runs checkToken and blocks on a latch that either callback
 * releases, returning the token, or an empty string on error or timeout. Backdating the TOKEN_TIME
 * preference forces the second fetch.
 */
package com.pa.appleweatherkit.utility

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TokenHelperTest {

    private fun token(): String {
        val latch = CountDownLatch(1)
        // Stays "" when onTokenError fires or the wait runs out, so a failure shows up as an empty
        // token.
        var result = ""
        TokenHelper(RuntimeEnvironment.getApplication(), object : TokenHelper.TokenCallback {
            override fun onToken(token: String) {
                result = token
                latch.countDown()
            }

            override fun onTokenError(rc: Int, error: String) {
                latch.countDown()
            }
        }).checkToken()
        // The await result is ignored; after 20 seconds the method returns whatever result holds.
        latch.await(20, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun tokenIsReusedForOneHour() {
        val server = StandInServer.start(0, File("unused"))
        try {
            val first = token()
            assertEquals(first, token())
            assertEquals(1, server.tokens.issuedCount())

            // 61 * 60 * 1000 = 3,660,000 ms, one minute past the hour, so the stored token counts
            // as expired.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("TOKEN_TIME", System.currentTimeMillis() - 61 * 60 * 1000).commit()
            assertNotEquals(first, token())
            assertEquals(2, server.tokens.issuedCount())
        } finally {
            server.stop()
        }
    }
}
