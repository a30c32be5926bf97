/*
 * The start command's launcher (test scope, run by `mvn -B test-compile exec:java`): starts the stand-in
 * exchange server on loopback, points ApiConstants at it and launches the app under Robolectric the way a
 * launcher would (ChainUpApp first, then SplashActivity); after the splash timer it prints what the next
 * screen shows: its tab titles and the visible texts of the shown page.
 */
package com.selvolio.chainup.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val result = JUnitCore.runClasses(AppLaunch::class.java)
        result.failures.forEach { println("Launch failed: ${it.trace}") }
        println(if (result.wasSuccessful()) "Done." else "The launch failed.")
        // Robolectric's main thread never ends on its own
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The app's run under Robolectric (not a test: the launcher runs it through JUnitCore). */
@RunWith(RobolectricTestRunner::class)
class AppLaunch {
    companion object {
        private var server: ExchangeServer? = null

        // runs in Robolectric's sandbox before the application is created, so ChainUpApp already talks to the server
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestSupport.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}; exchange server ${server?.baseUrl} / ${server?.socketUrl}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val first = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        println("Shown: ${first.javaClass.simpleName}")
        TestSupport.runStartedServices()
        var next: Intent? = null
        TestSupport.waitFor(15_000) {
            next = next ?: shadowOf(app).nextStartedActivity
            next != null
        }
        val target = Class.forName(next!!.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(target, next).setup().get()
        TestSupport.runStartedServices()
        // let the first data arrive from the server
        val until = System.currentTimeMillis() + 4000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val decor = main.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
        println("Shown: ${main.javaClass.simpleName}")
        val tabsId = main.resources.getIdentifier("bottom_navigation_bar_container", "id", main.packageName)
        (main.findViewById<View>(tabsId) as? AHBottomNavigation)?.let { nav ->
            println("Tabs: " + (0 until nav.itemsCount).joinToString(" | ") { nav.getItem(it).getTitle(main) })
        }
        val page = (main as? FragmentActivity)?.supportFragmentManager?.fragments?.firstOrNull { it.isVisible }
        println("Page: ${page?.javaClass?.simpleName ?: main.javaClass.simpleName}")
        texts(page?.view ?: decor).forEach { println("  $it") }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
