/*
 * Tests how NetObserver hands server responses to its hooks, and how LoginManager keeps the
 * session, against a stub server. call subscribes a recording Seen on the io scheduler, observes
 * on the main thread and waits until a hook marks it done. The tests check that success brings
 * data and a message, that a refused login brings a code and message, that a refusal is shown once
 * on the login screen, that code 10002 logs out and opens login, and what checkLogin returns. Each
 * test starts logged out.
 */
package com.selvolio.chainup.core

import android.app.Application
import android.view.View
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.PublicInfoBean
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.ComItemView
import com.selvolio.chainup.ui.newi.NewLoginActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The envelope through NetObserver against the stand-in server, and the session switch of LoginManager. */
@RunWith(RobolectricTestRunner::class)
class NetSessionTest {
    private lateinit var server: ExchangeServer
    private val app get() = RuntimeEnvironment.getApplication() as Application

    /** What NetObserver handed on: the success hooks' data / message, or the error hook's code / message. */
    private class Seen<T> : NetObserver<T>() {
        /**
         * Only the one-argument success hook and the error hook set done; the two-argument success
         * hook only records the message. call therefore finishes only after one of those two
         * fires.
         */
        var done = false
        var data: T? = null
        var successMsg: String? = null
        var code = -1
        var msg: String? = null
        override fun onHandleSuccess(data: T?) { this.data = data; done = true }
        override fun onHandleSuccess(data: T?, msg: String?) { successMsg = msg }
        /**
         * super runs first so the base error handling still takes place; the code and message are
         * recorded afterwards.
         */
        override fun onHandleError(code: Int, msg: String?) { super.onHandleError(code, msg); this.code = code; this.msg = msg; done = true }
    }

    private fun <T> call(request: Observable<HttpResult<T>>): Seen<T> {
        val seen = Seen<T>()
        // Hooks run on the main thread, where waitFor polls done.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(seen)
        TestSupport.waitFor { seen.done }
        return seen
    }

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        LoginManager.getInstance().clearLoginState()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun successCarriesDataAndTheTokenHeaderAuthorises() {
        val info: Seen<PublicInfoBean> = call(HttpClient.instance.getPublicInfo())
        assertTrue(info.data!!.coinList.isNotEmpty())
        assertNotNull(info.successMsg)

        server.createUser("ann@example.com", "Secret123")
        val login: Seen<JsonObject> = call(HttpClient.instance.login("ann@example.com", "Secret123", "", "", ""))
        // Setting the token makes the requests that follow send it, and the user-info call below
        // depends on that.
        LoginManager.getInstance().token = login.data!!.get("token").asString
        call(HttpClient.instance.sendEmailVerifyCode("ann@example.com", AppConstant.EMAIL_LOGIN))
        val confirm: Seen<Any> = call(HttpClient.instance.confirmLogin(server.lastCode("ann@example.com")!!, "3"))
        // The code stays at its initial -1, so the error hook never ran for the confirmation.
        assertEquals(-1, confirm.code)
        val user: Seen<UserInfoData> = call(HttpClient.instance.userInfo)
        assertEquals("ann@example.com", user.data!!.email)
    }

    @Test
    fun failureGivesCodeAndMessage() {
        server.createUser("bob@example.com", "Secret123")
        val seen: Seen<JsonObject> = call(HttpClient.instance.login("bob@example.com", "wrong", "", "", ""))
        assertNull(seen.data)
        // 10002 is the session-invalid code tested below, so a wrong password must give some other
        // positive code.
        assertTrue(seen.code > 0 && seen.code != 10002)
        assertFalse(seen.msg.isNullOrEmpty())
    }

    /** A refused request reaches a screen's code-taking error hook once: the login screen shows one message. */
    @Test
    fun aRefusalIsShownOnce() {
        server.createUser("13922220009", "Abc12345")
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        login.findViewById<ComItemView>(R.id.cv_phone).etInput.setText("13922220009")
        login.findViewById<ComItemView>(R.id.cv_pwd).etInput.setText("wrong-password")
        login.findViewById<View>(R.id.btn_login).performClick()
        TestSupport.waitFor { ShadowToast.shownToastCount() > 0 }
        // The pause, followed by one more waitFor pass, gives a possible second toast time to show
        // before the count is checked.
        Thread.sleep(200)
        TestSupport.waitFor { true }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun sessionInvalidClearsTheTokenAndOpensLogin() {
        LoginManager.getInstance().token = "expired"
        val seen: Seen<UserInfoData> = call(HttpClient.instance.getUserInfo())
        // Code 10002 both clears the login state and starts NewLoginActivity from the application
        // context.
        assertEquals(10002, seen.code)
        assertFalse(LoginManager.getInstance().isLogined)
        assertEquals("com.selvolio.chainup.ui.newi.NewLoginActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkLoginSendsOnlyLoggedOutUsersToLogin() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()

        // While logged out, checkLogin returns false either way, but it starts the login screen
        // only when the second argument is true.
        assertFalse(LoginManager.checkLogin(fragment, false))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(LoginManager.checkLogin(fragment, true))
        assertEquals("com.selvolio.chainup.ui.newi.NewLoginActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        LoginManager.getInstance().token = "t"
        // With a token set, checkLogin returns true and starts nothing.
        assertTrue(LoginManager.checkLogin(activity, true))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
