package com.selvolio.chainup

import android.app.Service
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.stubserver.ExchangeServer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: the stand-in exchange server, bounded waits on the main looper, a logged-in session. */
object TestSupport {
    /** The server the last [startServer] started. */
    @JvmStatic
    var server: ExchangeServer? = null
        private set

    /** Starts a seeded stand-in exchange on free loopback ports and points the app's ApiConstants at it. */
    @JvmStatic
    fun startServer(): ExchangeServer {
        val s = ExchangeServer.start()
        ApiConstants.BASE_URL = s.baseUrl
        ApiConstants.SOCKET_ADDRESS = s.socketUrl
        HttpClient.instance.setToken(null)   // an earlier test's session means nothing to this server
        server = s
        return s
    }

    /** Runs each service the app has asked to start, as the system would (Robolectric only records the start). */
    @JvmStatic
    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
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

    /** Scrolls [rv] to each of [positions] in turn, laid out one [rowHeight] tall, so its rows' views are reused. */
    @JvmStatic
    fun scrollRowByRow(rv: RecyclerView, positions: List<Int>, rowHeight: Int) = positions.forEach {
        rv.scrollToPosition(it)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, rowHeight)
    }

    /**
     * Logs [account] in on the last started server the way NewLoginActivity does: login, the second-step code
     * (read from the server), confirmLogin, then the user's profile; the session is stored in LoginManager.
     */
    @JvmStatic
    fun login(account: String, password: String) {
        val s = server ?: throw IllegalStateException("startServer() first")
        val http = HttpClient.instance
        val lm = LoginManager.getInstance()
        val login = ok(http.login(account, password, "", "", "").blockingFirst())
        val token = login.data!!["token"].asString
        val type = login.data!!["type"].asInt
        lm.saveLoginPwd(password)
        val info = lm.loginInfo
        info.account = account
        info.loginPwd = password
        lm.saveLoginInfo(info)
        http.setToken(token)
        lm.token = token
        when (type) {
            2 -> ok(http.sendMobileVerifyCode("", account, AppConstant.MOBILE_LOGIN).blockingFirst())
            3 -> ok(http.sendEmailVerifyCode(account, AppConstant.EMAIL_LOGIN).blockingFirst())
        }
        // type 1: the stand-in authenticator's code is one the server makes for "google:<uid>"
        val code = if (type == 1) s.state { ex -> ex.makeCode("google:" + ex.findUser(account)!!.uid) } else s.lastCode(account)
        ok(http.confirmLogin(code ?: "", "$type").blockingFirst())
        lm.setToken(token)
        lm.saveUserData(ok(http.getUserInfo().blockingFirst()).data)
    }

    private fun <T> ok(r: HttpResult<T>): HttpResult<T> {
        assertTrue("server answered ${r.code}: ${r.msg}", r.isSuccess)
        return r
    }
}
