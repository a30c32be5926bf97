package com.selvolio.chainup.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.ComGetCodeView
import com.selvolio.chainup.ui.newi.ComItemView
import com.selvolio.chainup.ui.newi.revision.PwdSetView
import com.selvolio.chainup.ui.newi.main1.NewAccountFragment
import android.support.v7.app.AppCompatActivity
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import android.support.v4.app.DialogFragment
import org.robolectric.Shadows.shadowOf

/** A fresh stand-in exchange per test, no session left from another test, and the moves a user makes. */
abstract class AccountTestBase {
    lateinit var server: ExchangeServer

    @Before
    fun startServer() {
        server = TestSupport.startServer()
        LoginManager.getInstance().clearLoginState()
        HttpClient.instance.setToken(null)
    }

    /**
     * Stops what the test left running (the code buttons' countdowns tick on for 90 s) and draws what it left pending
     * while its app is alive: a frame left over breaks the next test's start.
     */
    @After
    fun stopServer() {
        Schedulers.shutdown()
        TestSupport.waitFor { true }
        server.stop()
        Schedulers.start()
    }

    /** Runs [block] with the app's requests sent where nothing answers, as with no network. */
    fun withoutConnection(block: () -> Unit) {
        val url = ApiConstants.BASE_URL
        ApiConstants.BASE_URL = "http://127.0.0.1:1/"
        try { block() } finally { ApiConstants.BASE_URL = url }
    }

    private val controllers = HashMap<Activity, ActivityController<*>>()

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers[it.get()] = it }.get()

    /** Back on [a] after another screen: it pauses and resumes. */
    fun refresh(a: Activity) {
        controllers[a]!!.pause().resume()
    }

    /** Taps [id] on the DialogFragment [a] shows; false while there is none. */
    fun clickInDialog(a: AppCompatActivity, id: Int): Boolean {
        val v = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.view?.findViewById<View>(id)
        v?.performClick()
        return v != null
    }

    /** The account tab (NewAccountFragment) in a host activity; its rows start the account screens. */
    fun accountTab(): NewAccountFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = NewAccountFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        TestSupport.waitFor { tab.isResumed }
        return tab
    }

    /** Taps [id] on the account tab and builds the screen it starts. */
    fun <T : Activity> fromTab(tab: NewAccountFragment, id: Int, cls: Class<T>): T {
        tab.view!!.findViewById<View>(id).performClick()
        return follow(tab.activity!!, cls)
    }

    /** The screen [from] starts next (waiting for it), built and resumed. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = open(cls, nextIntent(from, cls.name))

    fun nextIntent(from: Activity, className: String): Intent {
        var next: Intent? = null
        TestSupport.waitFor { next = shadowOf(from).nextStartedActivity; next != null }
        assertEquals(className, next!!.component!!.className)
        return next!!
    }

    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    fun type(a: Activity, id: Int, text: String) = when (val v = a.findViewById<View>(id)) {
        is ComItemView -> v.etInput.setText(text)
        is ComGetCodeView -> v.etCode!!.setText(text)
        is PwdSetView -> v.editText.setText(text)
        else -> (v as EditText).setText(text)
    }

    /** Taps the code view's send button and returns the code the server made for [account]. */
    fun sendCode(a: Activity, id: Int, account: String): String {
        val before = server.lastCode(account)
        a.findViewById<ComGetCodeView>(id).btnSendCode!!.performClick()
        var code: String? = null
        TestSupport.waitFor { code = server.lastCode(account); code != null && code != before }
        return code!!
    }

    fun user(account: String) = server.state { it.findUser(account)!! }

    fun loggedIn(account: String, password: String) = TestSupport.login(account, password)
}
