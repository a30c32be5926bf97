/*
 * A single Robolectric test follows the app from launch: SplashActivity must start
 * NewMainActivity, whose tab count depends on the OTC flag in the public info. The test then
 * checks that the first home market row shows its price converted with the server's CNY rate, and
 * visits the quotes, trade and account tabs in turn. The ExchangeServer is started once for the
 * whole class and stopped after it.
 */
package com.selvolio.chainup.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stubserver.Api
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.SplashActivity
import com.selvolio.chainup.ui.adapter.NewhomepageTradeListAdapter
import com.selvolio.chainup.ui.fragment.NewMarkFragment
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.main1.NewHomePageFragment
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import kotlinx.android.synthetic.main.activity_new_main.*
import kotlinx.android.synthetic.main.fragment_new_home_page.*
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.RoundingMode

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * The server is kept in the companion with JvmStatic hooks, because JUnit runs BeforeClass and
     * AfterClass methods as statics.
     */
    companion object {
        private lateinit var server: ExchangeServer

        @BeforeClass @JvmStatic
        fun start() { server = TestSupport.startServer() }

        @AfterClass @JvmStatic
        fun stop() = server.stop()
    }

    @Test
    fun splashOpensTheMainScreenWhoseTabsShowTheServersData() {
        val app = RuntimeEnvironment.getApplication()
        // A fresh process fetches the public info when ChainUpApp first builds PublicInfoManager; here the singleton
        // outlives earlier tests (whose stored copy is gone), so fetch it as that first build does.
        PublicInfoManager.getPublicInfo()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        TestSupport.runStartedServices()   // the system runs RatesService, which loads the fiat rates
        var next: Intent? = null
        // nextStartedActivity hands out each started intent only once, so the intent is saved in
        // next inside the wait instead of being read again afterwards.
        TestSupport.waitFor(10_000) { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(NewMainActivity::class.java.name, next!!.component!!.className)

        val main = Robolectric.buildActivity(NewMainActivity::class.java, next).setup().get()
        val tabs = main.bottom_navigation_bar_container
        // home, quotes, trade, (OTC when the public info says it is open), account
        assertEquals(if (PublicInfoManager.isOTCOpen) 5 else 4, tabs.itemsCount)
        val home = main.fragmentList[0] as NewHomePageFragment
        // The home market list fills after the screen is shown; a missing list or adapter counts
        // as zero rows.
        TestSupport.waitFor { (home.fragment_new_home_page_market_recycler?.adapter?.itemCount ?: 0) > 0 }
        // the home rows show each price's fiat value from the server's rates
        val rv = home.fragment_new_home_page_market_recycler
        // Each call measures and lays out the list at 1080 by 400 and returns the value text of
        // its first row, or an empty string while no row exists.
        val value = { rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 400)
            rv.getChildAt(0)?.findViewById<TextView>(R.id.item_new_home_page_trade_value)?.text?.toString() ?: "" }
        // A value starting with "≈" shows that the fiat conversion has been filled in.
        TestSupport.waitFor(10_000) { value().startsWith("≈") }
        val top = (rv.adapter as NewhomepageTradeListAdapter).data[0]!!
        // The rate is the server's CNY rate for the pair's quote currency, taken as the text after
        // "/" in the name; getValue throws if either key is missing.
        val rate = server.state { Api.rates(it).getValue("CNY").getValue(top.name.substringAfter("/")) }
        // Close times rate, truncated to two decimals: a close of 3 at a rate of 7.125 gives
        // 21.375 and the text "≈21.37 CNY".
        assertEquals("≈" + (top.close.toBigDecimal() * rate).setScale(2, RoundingMode.DOWN).toPlainString() + " CNY", value())

        tabs.setCurrentItem(1, true)
        TestSupport.waitFor { main.fragmentList[1] is NewMarkFragment && main.fragmentList[1].isVisible }
        tabs.setCurrentItem(2, true)
        TestSupport.waitFor { (main.fragmentList[2] as TransactionFragment).isVisible }
        // The account tab is always the last one, so its index is 4 with OTC open and 3 without.
        val account = tabs.itemsCount - 1
        tabs.setCurrentItem(account, true)
        TestSupport.waitFor { main.fragmentList[account].isVisible }
    }
}
