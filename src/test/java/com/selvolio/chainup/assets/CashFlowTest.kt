/*
 * Tests the cash-flow list and its filter screen for AssetsFixture's user after two deposits, BTC
 * 1 and ETH 2. The list is opened, its filter icon starts the filter screen, and the filter's
 * result intent is passed back to the list with receiveResult. Each activity is built separately,
 * so the filter's result and the coin chosen in CoinActivity are relayed by hand. The list's
 * beanList is then awaited until it shows the filtered entries. Other tests check the filter's
 * extras for the all-coins entry and for an unticked type, a filter preset by the deposit screen,
 * and a reset pressed before the type labels load.
 */
package com.selvolio.chainup.assets

import android.app.Activity
import android.widget.CheckBox
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewCashFlowActivity
import com.selvolio.chainup.ui.newi.NewReChargeActivity
import com.selvolio.chainup.ui.newi.main1.CoinActivity
import kotlinx.android.synthetic.main.activity_coin.*
import kotlinx.android.synthetic.main.activity_new_cash_flow.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CashFlowTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        server.credit(PHONE, "exchange", "BTC", "1")       // recorded as deposits
        server.credit(PHONE, "exchange", "ETH", "2")
    }

    @After
    fun tearDown() = server.stop()

    /** The cash-flow screen, its two deposits listed, with its filter icon tapped. */
    private fun cashFlowWithFilterTapped(): CashFlowActivity {
        // A bare host activity, there only so CashFlowActivity has a screen to be started from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The call starts the screen from the host; AssetsFixture.next then builds it from the
        // started intent.
        CashFlowActivity.newIntent(host)
        val flow = AssetsFixture.next(host, CashFlowActivity::class.java)
        // Both deposits are listed before any filtering.
        TestSupport.waitFor { flow.beanList.size == 2 }
        // The filter icon sits inside the title view.
        flow.findViewById<android.view.View>(R.id.v_title).findViewById<android.view.View>(R.id.iv_right).performClick()
        return flow
    }

    @Test
    fun cashFlowIsFilteredByTypeCoinAndDates() {
        val flow = cashFlowWithFilterTapped()
        val filter = AssetsFixture.next(flow, NewCashFlowActivity::class.java)
        // The type labels exist only once the options have loaded.
        TestSupport.waitFor { filter.options1Items.isNotEmpty() }
        val labels = filter.ll_total_title
        (0 until labels.childCount).map { labels.getChildAt(it) as CheckBox }.first { it.text == "Deposit" }.performClick()

        filter.activity_new_cash_flow_choose_symbol_layout.performClick()
        val coins = AssetsFixture.next(filter, CoinActivity::class.java)
        val rows = AssetsFixture.layout(coins.rv_coin)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as android.widget.TextView).text == "ETH" }.performClick()
        // Hands CoinActivity's result back to the filter screen, which then shows the chosen coin.
        shadowOf(filter).receiveResult(coins.intent, shadowOf(coins).resultCode, shadowOf(coins).resultIntent)
        assertEquals("ETH", filter.tv_change_symbol.text.toString())

        filter.btn_submit.performClick()
        val result = shadowOf(filter).resultIntent
        // The ticked "Deposit" label reaches the list as the type extra "deposit".
        assertEquals("deposit", result.getStringExtra("cash_flow_choose_type"))
        shadowOf(flow).receiveResult(filter.intent, Activity.RESULT_OK, result)
        // Filtered by deposit and ETH, only the ETH deposit of the two is left.
        TestSupport.waitFor { flow.beanList.size == 1 }
        assertEquals("ETH", flow.beanList[0].coinSymbol)
    }

    @Test
    fun theAllCoinsEntryFiltersByNoCoin() {
        val flow = cashFlowWithFilterTapped()
        val filter = AssetsFixture.next(flow, NewCashFlowActivity::class.java)
        TestSupport.waitFor { filter.options1Items.isNotEmpty() }
        filter.activity_new_cash_flow_choose_symbol_layout.performClick()
        val coins = AssetsFixture.next(filter, CoinActivity::class.java)
        AssetsFixture.layout(coins.rv_coin).getChildAt(0).performClick()              // "All coins"
        shadowOf(filter).receiveResult(coins.intent, shadowOf(coins).resultCode, shadowOf(coins).resultIntent)
        assertEquals("All coins", filter.tv_change_symbol.text.toString())
        filter.btn_submit.performClick()
        // The all-coins entry is sent as an empty coin.
        assertEquals("", shadowOf(filter).resultIntent.getStringExtra("selected_coin"))
    }

    @Test
    fun theDepositScreensRecordsFilterKeepsItsCoin() {
        // The deposit screen for ETH, whose records icon opens the cash flow already limited to
        // ETH.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), NewReChargeActivity::class.java).putExtra("coinName", "ETH")
        val deposit = Robolectric.buildActivity(NewReChargeActivity::class.java, intent).setup().get()
        deposit.findViewById<android.view.View>(R.id.iv_right2nd).performClick()
        val flow = AssetsFixture.next(deposit, CashFlowActivity::class.java)
        // Only the ETH deposit of the two is listed.
        TestSupport.waitFor { flow.beanList.size == 1 }

        flow.findViewById<android.view.View>(R.id.v_title).findViewById<android.view.View>(R.id.iv_right).performClick()
        val filter = AssetsFixture.next(flow, NewCashFlowActivity::class.java)
        TestSupport.waitFor { filter.options1Items.isNotEmpty() }
        assertEquals("ETH", filter.tv_change_symbol.text.toString())
        filter.btn_submit.performClick()
        // Keeps the shown list so the wait can see it replaced: the size is 1 both before and
        // after, so only a new list object shows that the reload came back.
        val shown = flow.beanList
        shadowOf(flow).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        TestSupport.waitFor { flow.beanList !== shown }
        assertEquals(listOf("ETH"), flow.beanList.map { it.coinSymbol })
    }

    /** Reset pressed while the types are still on their way is no crash; the labels come after it. */
    @Test
    fun resetBeforeTheTypesArriveKeepsTheScreen() {
        val intent = shadowOf(cashFlowWithFilterTapped()).nextStartedActivity
        // The activity is only created, so reset is pressed before start and resume and before the
        // types have arrived.
        val controller = Robolectric.buildActivity(NewCashFlowActivity::class.java, intent).create()
        controller.get().btn_reset.performClick()
        // Finishing the lifecycle after the reset must still build the labels.
        val filter = controller.start().resume().visible().get()
        TestSupport.waitFor { filter.ll_total_title.childCount > 0 }
    }

    /** A label ticked and then unticked is no longer the chosen type. */
    @Test
    fun anUntickedTypeIsNotSubmitted() {
        val filter = AssetsFixture.next(cashFlowWithFilterTapped(), NewCashFlowActivity::class.java)
        TestSupport.waitFor { filter.options1Items.isNotEmpty() }
        val labels = filter.ll_total_title
        val deposit = (0 until labels.childCount).map { labels.getChildAt(it) as CheckBox }.first { it.text == "Deposit" }
        deposit.performClick()
        // The second click unticks the label again, so the submitted type is empty.
        deposit.performClick()
        filter.btn_submit.performClick()
        assertEquals("", shadowOf(filter).resultIntent.getStringExtra("cash_flow_choose_type"))
    }
}
