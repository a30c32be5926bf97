package com.selvolio.chainup

import android.os.Looper
import com.selvolio.chainup.stubserver.ExchangeServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: the stand-in exchange server and bounded waits on the main looper. */
object TestSupport {

    /** Starts a seeded stand-in exchange on free loopback ports and points the app's ApiConstants at it. */
    @JvmStatic
    fun startServer(): ExchangeServer {
        val server = ExchangeServer.start()
        // ApiConstants (net.api) is not on main yet: set it by name until it is
        try {
            val c = Class.forName("com.selvolio.chainup.net.api.ApiConstants")
            c.getField("BASE_URL").set(null, server.baseUrl)
            c.getField("SOCKET_ADDRESS").set(null, server.socketUrl)
        } catch (e: ClassNotFoundException) {
        }
        return server
    }

    /** Idles the main looper (with short sleeps for work on other threads) until [cond] holds; fails after [timeoutMs]. */
    @JvmStatic
    @JvmOverloads
    fun waitFor(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
