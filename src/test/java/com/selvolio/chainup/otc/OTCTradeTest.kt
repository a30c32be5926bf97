/*
 * Robolectric tests drive peer-to-peer trades of USDT through the app's own order screens against
 * the stub exchange server, checking the server's order status and balances after each step. Each
 * test logs in as one side, opens a screen with an intent, fills or taps its views and then waits
 * for the server to reach the expected status. The helpers markPaid, release and assertFinalState
 * are shared by both trade directions, so the buyer and the seller always act through the same two
 * screens. TestSupport.login is called again before each side's step, since the app acts for
 * whoever is logged in at that moment. One test swaps Rx's computation scheduler for a
 * TestScheduler so the order screens' polling can be driven minute by minute.
 */
package com.selvolio.chainup.otc

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.TestSupport.waitFor
import com.selvolio.chainup.otc.OTCTestSupport.open
import com.selvolio.chainup.otc.OTCTestSupport.orderStatus
import com.selvolio.chainup.otc.OTCTestSupport.otcLock
import com.selvolio.chainup.otc.OTCTestSupport.otcNormal
import com.selvolio.chainup.otc.OTCTestSupport.started
import com.selvolio.chainup.otc.OTCTestSupport.tapInLatestDialog
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.BuyPlaceOrderActivity
import com.selvolio.chainup.otc.activity.SellActivity
import com.selvolio.chainup.otc.activity.SellPlaceOrderActivity
import com.selvolio.chainup.stubserver.ExchangeServer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.math.BigDecimal
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Buying from and selling into an advert of another user, each through payment and release to the end. */
@RunWith(RobolectricTestRunner::class)
class OTCTradeTest {
    private lateinit var server: ExchangeServer
    /**
     * Every test opens one of this account's seeded adverts, so the maker is always the
     * counterparty and releases with its own funds password.
     */
    private val maker = "maker@stub.local" // the seeded advertiser; funds password 111111
    private val user = "13900000001"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        server.createUser(user, "pass1234")
        // Gives the user the funds password that the sell screen and the later release both type,
        // 246810.
        server.state { it.findUser(user)!!.capitalPwd = "246810" } // its own test is in OTCAccountTest
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Both order screens read the order sequence from the "orderId" extra, so one builder serves
     * the buyer's and the seller's screen.
     */
    private fun orderIntent(cls: Class<*>, sequence: String) = Intent(app, cls).putExtra("orderId", sequence)

    /** The buyer marks the order paid in BuyPlaceOrderActivity, confirming the warning it shows first. */
    private fun markPaid(sequence: String) {
        val order = open(BuyPlaceOrderActivity::class.java, orderIntent(BuyPlaceOrderActivity::class.java, sequence))
        // The sequence label is filled only once the order detail has arrived, so the click below
        // acts on a loaded order.
        waitFor { order.findViewById<TextView>(R.id.tv_sequence).text.toString() == sequence }
        order.findViewById<View>(R.id.btn_confirm_pay).performClick()
        val warning = ShadowDialog.getLatestDialog() as? AlertDialog
        assertTrue("no warning before the payment is confirmed", warning?.isShowing == true)
        OTCTestSupport.pass(1)
        // The order is still at status 1 after time has passed with the warning open, which shows
        // the click alone reached no server.
        assertEquals(1, orderStatus(server, sequence))                  // nothing is sent before the warning is confirmed
        warning!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Status 2 is the paid state that release and the counterparty steps build on.
        waitFor { orderStatus(server, sequence) == 2 }
    }

    /** The seller releases with the funds password in SellPlaceOrderActivity; the screen then shows the final state. */
    private fun release(sequence: String, fundsPwd: String) {
        val order = open(SellPlaceOrderActivity::class.java, orderIntent(SellPlaceOrderActivity::class.java, sequence))
        // The release button sits in the ready-coin section, which is shown only after the detail
        // says the buyer has paid.
        waitFor { order.findViewById<View>(R.id.ll_ready_coin).visibility == View.VISIBLE }
        order.findViewById<View>(R.id.btn_confirm_4_sell).performClick()
        var dialog: DialogFragment? = null
        // Reassigned on each retry until a dialog fragment exists and its view has been inflated,
        // because the dialog is shown asynchronously and its fields can't be found earlier.
        waitFor { dialog = order.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull(); dialog?.view != null }
        val d = dialog!!.view!!
        // Both the receipt checkbox and the password are set before the confirm click, since the
        // dialog is expected to send the release only with both in place.
        d.findViewById<CheckBox>(R.id.cb_confirm_receipt).isChecked = true
        d.findViewById<EditText>(R.id.et_asset_pwd).setText(fundsPwd)
        d.findViewById<View>(R.id.btn_confirm).performClick()
        // Status 3 is the terminal status reached by a release; assertFinalState then follows the
        // hand-off this triggers.
        waitFor { orderStatus(server, sequence) == 3 }
        assertFinalState(order, sequence)
    }

    /** After a terminal status the order screen opens the final-state screen of the order, as completed, once. */
    private fun assertFinalState(orderScreen: android.app.Activity, sequence: String) {
        val stateScreen = "com.selvolio.chainup.otc.activity.OTCOrderStateActivity"
        // the hand-off's 3 s pass no faster than real time, as in the app, so a reply still on its way comes before it
        repeat(175) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        val intent = started(orderScreen, stateScreen)
        assertEquals(sequence, intent.getStringExtra("orderId"))
        assertTrue(intent.getBooleanExtra("is_suc", false))
        OTCTestSupport.pass(4)                                        // a second hand-off would be due by now
        // Drains every further started activity and keeps only the class names, so the check below
        // sees any duplicate launch, not just the next one.
        val later = generateSequence { shadowOf(orderScreen).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse("the final-state screen opened again", stateScreen in later)
    }

    @Test
    fun buyFromAdvert_paidThenReleasedBySeller() {
        // Normal plus locked is taken because placing the order moves the maker's coins from
        // normal to locked; only the total shows what the trade took.
        val makerUsdt = otcNormal(server, maker, "USDT") + otcLock(server, maker, "USDT")
        TestSupport.login(user, "pass1234")
        val advert = server.advertIds("USDT", "SELL").first()
        val buy = open(BuyActivity::class.java, Intent(app, BuyActivity::class.java).putExtra(BuyActivity.ADVERTID, advert))
        waitFor { buy.findViewById<TextView>(R.id.tv_limit).text.isNotEmpty() }
        buy.findViewById<EditText>(R.id.et_symbol_amount).setText("20")
        assertEquals("141.00", buy.findViewById<EditText>(R.id.et_cash_amount).text.toString()) // 20 x 7.05
        buy.findViewById<View>(R.id.btn_confirm).performClick()
        val sequence = started(buy, BuyPlaceOrderActivity::class.java).getStringExtra(BuyPlaceOrderActivity.ORDERID)!!
        // The 20 bought are locked on the maker's side as soon as the order exists, before any
        // payment.
        assertEquals(0, BigDecimal("20").compareTo(otcLock(server, maker, "USDT")))

        markPaid(sequence)
        TestSupport.login(maker, "maker123")
        release(sequence, "111111")

        // The buyer started with no USDT in the otc account, so after release its normal balance
        // is exactly the 20 bought.
        assertEquals(0, BigDecimal("20").compareTo(otcNormal(server, user, "USDT")))
        // The maker's total falls by exactly the 20 released, so nothing remains locked for this
        // order.
        assertEquals(0, (makerUsdt - BigDecimal("20")).compareTo(otcNormal(server, maker, "USDT") + otcLock(server, maker, "USDT")))
        // the buyer's screen reaches the final state too
        TestSupport.login(user, "pass1234")
        // A fresh screen on an already completed order goes straight to the final state on loading
        // its detail.
        val again = open(BuyPlaceOrderActivity::class.java, orderIntent(BuyPlaceOrderActivity::class.java, sequence))
        waitFor { again.findViewById<TextView>(R.id.tv_sequence).text.toString() == sequence }
        assertFinalState(again, sequence)
        // and so does the seller's, opened afresh
        TestSupport.login(maker, "maker123")
        val sellerView = open(SellPlaceOrderActivity::class.java, orderIntent(SellPlaceOrderActivity::class.java, sequence))
        waitFor { sellerView.findViewById<TextView>(R.id.tv_sequence).text.toString() == sequence }
        assertFinalState(sellerView, sequence)
    }

    /** Runs [block] with Rx timers (the order screens' once-a-minute status polls) on [clock]. */
    private fun withRxClock(clock: TestScheduler, block: () -> Unit) {
        // The handler returns the test clock for the computation scheduler, so interval timers
        // created under it tick only when the clock is advanced; the finally block restores the
        // default so later tests get real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try { block() } finally { RxJavaPlugins.setComputationSchedulerHandler(null) }
    }

    /** Lets [clock] run a minute at a time until [cond] holds: the poll subscribes to it on an io thread, maybe after the first minute. */
    private fun pollUntil(clock: TestScheduler, cond: () -> Boolean) =
        waitFor { clock.advanceTimeBy(60, TimeUnit.SECONDS); cond() }

    @Test
    fun orderScreensFollowTheOtherSidesStepWhileWatched() {
        val clock = TestScheduler()
        withRxClock(clock) {
            // the buyer waits for the coin; the seller releases meanwhile
            TestSupport.login(user, "pass1234")
            // The order is placed and paid on the server directly, so the buyer's screen opens
            // already waiting for the coin.
            val bought = server.otcBuy(user, server.advertIds("USDT", "SELL").first(), "20")
            server.state { ex -> ex.payOtc(ex.findUser(user)!!, ex.otcOrders[bought]!!) }
            val buyer = open(BuyPlaceOrderActivity::class.java, orderIntent(BuyPlaceOrderActivity::class.java, bought))
            waitFor { buyer.findViewById<View>(R.id.ll_wait_coin).visibility == View.VISIBLE }
            server.otcCounterpartyStep(bought)
            // The buyer's screen finishes when it hands off to the final-state screen, so
            // isFinishing marks that a poll saw the release.
            pollUntil(clock) { OTCTestSupport.pass(1); buyer.isFinishing }
            assertFinalState(buyer, bought)

            // the seller waits for the payment; the buyer pays meanwhile
            server.credit(user, "otc", "USDT", "1000")
            // The user takes the maker's buy advert as seller on the server itself, leaving the
            // seller's screen to learn of the payment only from its polling.
            val sold = server.state { ex ->
                ex.takeAdvert(ex.findUser(user)!!, ex.adverts[server.advertIds("USDT", "BUY").first()]!!, BigDecimal("100"), BigDecimal("695.00"), null).sequence
            }
            val seller = open(SellPlaceOrderActivity::class.java, orderIntent(SellPlaceOrderActivity::class.java, sold))
            waitFor { seller.findViewById<TextView>(R.id.tv_sequence).text.toString() == sold }
            server.otcCounterpartyStep(sold)
            // The ready-coin section appears only once a poll has brought the paid status.
            pollUntil(clock) { seller.findViewById<View>(R.id.ll_ready_coin).visibility == View.VISIBLE }
        }
    }

    @Test
    fun sellCountdownFallsOneASecondAfterComingBack() {
        TestSupport.login(user, "pass1234")
        val intent = Intent(app, SellActivity::class.java).putExtra(SellActivity.ADVERTID, server.advertIds("USDT", "BUY").first())
        // Built through a controller, not open, so the test can pause and resume the same
        // activity.
        val controller = org.robolectric.Robolectric.buildActivity(SellActivity::class.java, intent).setup()
        val sell = controller.get()
        val cashFilters = { sell.findViewById<EditText>(R.id.et_cash_amount).filters }
        waitFor { sell.findViewById<TextView>(R.id.tv_limit).text.isNotEmpty() }
        OTCTestSupport.pass(2)
        val loaded = cashFilters()
        controller.pause().resume()
        // The filters array is replaced when the detail is applied again, so a new instance by
        // reference shows the reload after resume has finished.
        waitFor { cashFilters() !== loaded }                           // the detail has loaded again
        OTCTestSupport.pass(3)
        // The button text begins with the remaining seconds; after passes of 2 and 3 the expected
        // 55s means the countdown neither restarted nor counted twice across the pause and resume.
        assertEquals("55s", sell.findViewById<TextView>(R.id.btn_cancel).text.split(" ")[0])
    }

    @Test
    fun sellIntoAdvert_paidByBuyerThenReleased() {
        val makerUsdt = otcNormal(server, maker, "USDT")
        server.credit(user, "otc", "USDT", "1000")
        TestSupport.login(user, "pass1234")
        val advert = server.advertIds("USDT", "BUY").first()
        val intent = Intent(app, SellActivity::class.java).putExtra(SellActivity.ADVERTID, advert)
        val sell = open(SellActivity::class.java, intent)
        waitFor { sell.findViewById<TextView>(R.id.tv_limit).text.isNotEmpty() }
        // on the first open, one method picked, then another: the order carries the last pick
        val picks = sell.ordersPaymentKeys.toList()
        // At least two payment methods are needed for switching from one to another to be tested.
        assertTrue(picks.size >= 2)
        for (pick in picks.take(2)) {
            sell.findViewById<View>(R.id.tv_switch_payment).performClick()
            tapInLatestDialog(pick.title)
        }
        sell.findViewById<EditText>(R.id.et_symbol_amount).setText("100")
        sell.findViewById<EditText>(R.id.et_asset_pwd).setText("246810")
        sell.findViewById<View>(R.id.btn_confirm).performClick()
        val sequence = started(sell, SellPlaceOrderActivity::class.java).getStringExtra("orderId")!!
        // Of the 1000 credited, 100 leave the normal balance when the sell order is placed.
        assertEquals(0, BigDecimal("900").compareTo(otcNormal(server, user, "USDT")))
        // The order's payment account equals the second pick's, the one made last.
        assertEquals(picks[1].account, server.state { it.otcOrders[sequence]!!.payment.payment })

        TestSupport.login(maker, "maker123")
        // The maker is the buyer in this direction, so it marks the order paid.
        markPaid(sequence)
        TestSupport.login(user, "pass1234")
        release(sequence, "246810")

        // Normal plus locked is back to 900, so the 100 left the lock on release.
        assertEquals(0, BigDecimal("900").compareTo(otcNormal(server, user, "USDT") + otcLock(server, user, "USDT")))
        // Only the maker's normal balance is compared, as it receives the 100 on release.
        assertEquals(0, (makerUsdt + BigDecimal("100")).compareTo(otcNormal(server, maker, "USDT")))
        TestSupport.login(maker, "maker123")
        val buyerView = open(BuyPlaceOrderActivity::class.java, orderIntent(BuyPlaceOrderActivity::class.java, sequence))
        waitFor { buyerView.findViewById<TextView>(R.id.tv_sequence).text.toString() == sequence }
        assertFinalState(buyerView, sequence)
    }
}
