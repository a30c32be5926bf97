package com.selvolio.chainup.otc

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.stubserver.ExchangeServer
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.time.Duration

/** Helpers of the OTC tests. */
object OTCTestSupport {

    /** Builds and resumes the screen [cls] with [intent] (or a plain one). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        (if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)).setup().get()

    /** Waits for [activity] to start a screen of [cls], letting main-looper time pass; returns that intent. */
    fun started(activity: Activity, cls: Class<*>): Intent = started(activity, cls.name)

    /** The same by class name. */
    fun started(activity: Activity, className: String): Intent {
        var found: Intent? = null
        TestSupport.waitFor(10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            while (found == null) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                if (next.component?.className == className) found = next
            }
            found != null
        }
        return found!!
    }

    /** Lets [seconds] of main-looper time pass (delayed posts, countdowns). */
    fun pass(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /** Taps the row reading [text] in the dialog shown last (DialogUtil's bottom lists). */
    fun tapInLatestDialog(text: String) {
        TestSupport.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val row = findText(dialog.window!!.decorView, text)
        assertNotNull("no row '$text' in the dialog", row)
        row!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun findText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    fun otcNormal(server: ExchangeServer, account: String, coin: String): BigDecimal =
        server.state { it.findUser(account)!!.bal("otc", coin).normal }

    fun otcLock(server: ExchangeServer, account: String, coin: String): BigDecimal =
        server.state { it.findUser(account)!!.bal("otc", coin).lock }

    fun orderStatus(server: ExchangeServer, sequence: String): Int = server.state { it.otcOrders[sequence]!!.status }
}
