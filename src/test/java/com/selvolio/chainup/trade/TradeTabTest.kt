/*
 * Robolectric tests drive the spot trade tab and the order-list and order-detail screens against
 * the stub exchange server for the BTC/USDT pair. setUp loads the public market info, creates and
 * funds an account, logs it in and makes btcusdt the trade tab's pair, so every test starts on
 * that pair with 100000 USDT. Orders come either from the tab's form or straight from the server
 * through the order helper, and results are read back from the server state through small helpers
 * for balances and the account's orders. RecyclerView rows are reached by forcing a measure and
 * layout first, so their view holders are bound before being looked up.
 */
package com.selvolio.chainup.trade

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.EntrustDetailActivity
import com.selvolio.chainup.ui.activity.TransactionRecordActivity
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.OrderDetailsActivity
import com.selvolio.chainup.ui.newi.OrderHistoryActivity
import com.selvolio.chainup.ui.newi.OrderManagerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

/** The trade tab and the order screens, against the stand-in exchange (pair BTC/USDT: price 2, volume 4 decimals). */
@RunWith(RobolectricTestRunner::class)
class TradeTabTest {
    private lateinit var server: ExchangeServer
    private val account = "trader@stub.local"

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        PublicInfoManager.getPublicInfo()
        // getPublicInfo returns before the markets arrive, so the wait keeps the tab from opening
        // without a pair list.
        TestSupport.waitFor { PublicInfoManager.sortedMarkets.isNotEmpty() }
        server.createUser(account, "trade123")
        server.credit(account, "exchange", "USDT", "100000")
        TestSupport.login(account, "trade123")
        // Sets the pair the trade tab opens on.
        SymbolManager.getInstance().saveTradeSymbol("btcusdt")
    }

    @After
    fun tearDown() = server.stop()

    private fun <T> state(read: (com.selvolio.chainup.stubserver.Exchange) -> T) = server.state(read)
    /**
     * Returns the exchange account's USDT as a pair of normal and locked balance.
     */
    private fun usdt() = state { it.findUser(account)!!.bal("exchange", "USDT").let { b -> b.normal to b.lock } }
    /**
     * Sorted by id, so index 0 is the order placed first and the last index the newest.
     */
    private fun myOrders() = state { ex -> ex.orders.values.filter { it.uid == ex.findUser(account)!!.uid }.sortedBy { it.id } }

    private fun tradeTab(): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment at once, so its views can be searched as soon as this
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TransactionFragment()).commitNow()
        return activity.findViewById(android.R.id.content)
    }

    private fun row(rv: RecyclerView, position: Int): View {
        // Without a forced layout the RecyclerView binds no rows under Robolectric; 4000 px of
        // height leaves room to bind all rows these tests use, and an unbound position makes the
        // !! below throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun press(v: View) {
        // A down at time 0 followed by an up at 10 ms is a short tap, sent as touch events instead
        // of a click call.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A BTC/USDT buy of 0.01 made on the server: a limit 1000 below the best bid (left open or cancelled), or a market buy that fills. */
    private fun order(market: Boolean = false, cancel: Boolean = false) = state { ex ->
        val u = ex.findUser(account)!!
        val m = ex.market("btcusdt")
        // 1000 below the best bid keeps the limit buy from matching, so it rests; a market order
        // is sent with price zero and type 2, a limit one with type 1.
        val price = if (market) BigDecimal.ZERO else ex.book(m, "BUY").first().price.subtract(BigDecimal("1000"))
        ex.placeOrder(u, m, "BUY", if (market) 2 else 1, price, BigDecimal("0.01")).also { if (cancel) ex.cancelOrder(u, it.id) }
    }

    @Test
    fun placeLimitAndMarketOrdersCancelOneAndSeeFillsInHistory() {
        val tab = tradeTab()
        // the pair, its live depth and ticker, the available quote balance
        TestSupport.waitFor { text(tab, R.id.tv_symbol) == "BTC/USDT" && text(tab, R.id.tv_available).contains("100000") }
        TestSupport.waitFor { tab.findViewById<LinearLayout>(R.id.ll_sell_price).childCount > 0 && text(tab, R.id.tv_close_price) != "--" }
        val bestBid = state { ex -> ex.book(ex.market("btcusdt"), "BUY").first().price }

        // a limit buy below the book rests; its money is locked
        val limit = bestBid.subtract(BigDecimal("1000")).toPlainString()
        tab.findViewById<EditText>(R.id.et_price).setText(limit)
        tab.findViewById<EditText>(R.id.et_quantity).setText("0.01")
        tab.findViewById<View>(R.id.btn_confirm).performClick()
        TestSupport.waitFor { myOrders().size == 1 }
        // The locked USDT equals the limit price times 0.01; a limit of 29000, for example, locks
        // 290.
        assertEquals(BigDecimal(limit).multiply(BigDecimal("0.01")).compareTo(usdt().second), 0)

        // a market buy fills at once from the sell side
        tab.findViewById<View>(R.id.tv_market).performClick()
        // Market mode hides the row holding the price field, not just the field.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.et_price).let { (it.parent as View).visibility })
        tab.findViewById<EditText>(R.id.et_quantity).setText("0.02")
        tab.findViewById<View>(R.id.btn_confirm).performClick()
        TestSupport.waitFor { myOrders().size == 2 }
        val market = myOrders()[1]
        assertEquals(2, market.type)
        // A market buy that has filled is expected to carry status 2 on the server.
        assertEquals(2, market.status)
        assertTrue(state { it.findUser(account)!!.bal("exchange", "BTC").normal.signum() > 0 })

        // current orders: the limit order, cancelled from its row
        val manager = Robolectric.buildActivity(OrderManagerActivity::class.java,
            Intent().putExtra("symbol", "btcusdt")).setup().get()
        val cur = manager.findViewById<RecyclerView>(R.id.rv_cur_entrust)
        TestSupport.waitFor { cur.adapter!!.itemCount == 1 && row(cur, 0).findViewById<View>(R.id.tv_price) != null }
        // The price is parsed and printed again so the row's formatting is compared by value with
        // the limit typed earlier.
        assertEquals(limit, BigDecimal(text(row(cur, 0), R.id.tv_price)).toPlainString())
        // Tapping the status cell of a current order cancels it.
        row(cur, 0).findViewById<View>(R.id.tv_status).performClick()
        // Status 4 is the cancelled state that the server sets after the row's cancel.
        TestSupport.waitFor { myOrders()[0].status == 4 }
        TestSupport.waitFor { (cur.adapter as BaseQuickAdapter<*, *>).data.isEmpty() } // the empty view is left
        // With the only resting order cancelled, nothing stays locked.
        assertEquals(0, usdt().second.signum())

        // history: both orders; the filled one opens its fills
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java,
            Intent().putExtra("symbol", "btcusdt")).setup().get()
        val rv = history.findViewById<RecyclerView>(R.id.rv_history)
        TestSupport.waitFor { rv.adapter!!.itemCount == 2 }
        row(rv, 0).findViewById<View>(R.id.tv_status).performClick() // newest first: the market order
        val next = shadowOf(history).nextStartedActivity
        assertEquals(OrderDetailsActivity::class.java.name, next.component!!.className)
        val details = Robolectric.buildActivity(OrderDetailsActivity::class.java, next).setup().get()
        val fills = details.findViewById<RecyclerView>(R.id.rv_deal_details)
        TestSupport.waitFor { fills.adapter != null && fills.adapter!!.itemCount == market.fills.size }
        // Trailing zeros are stripped on both sides, so a volume of 0.0100 on screen matches 0.01
        // on the server.
        assertEquals(BigDecimal(market.fills[0].volume.toPlainString()).stripTrailingZeros(),
            BigDecimal(text(row(fills, 0), R.id.tv_volume)).stripTrailingZeros())

        // the older order detail screen: each column title carries its unit once
        val entrust = Robolectric.buildActivity(EntrustDetailActivity::class.java, Intent().putExtra("id", market.id.toInt())
            .putExtra("symbol", "btcusdt").putExtra("name", "BTC/USDT")).setup().get()
        TestSupport.waitFor { text(entrust.window.decorView, R.id.tv_price).isNotEmpty() }
        assertEquals("Price(USDT)", text(entrust.window.decorView, R.id.tv_price_name))
    }

    /** The +/- buttons step by the pair's precision: 0.01 for a BTC/USDT price, 0.0001 for its amount. */
    @Test
    fun plusMinusStepByThePairsPrecision() {
        val tab = tradeTab()
        TestSupport.waitFor { text(tab, R.id.tv_symbol) == "BTC/USDT" }
        press(tab.findViewById(R.id.iv_price_add))
        press(tab.findViewById(R.id.iv_price_add))
        // Starting from an empty field, two steps of 0.01 make 0.02.
        assertEquals("0.02", text(tab, R.id.et_price))
        press(tab.findViewById(R.id.iv_price_sub))
        assertEquals("0.01", text(tab, R.id.et_price))
        press(tab.findViewById(R.id.iv_volume_add))
        assertEquals("0.0001", text(tab, R.id.et_quantity))
        press(tab.findViewById(R.id.iv_volume_sub))
        // Stepping 0.0001 down keeps all four decimals, giving 0.0000 and not an empty field.
        assertEquals("0.0000", text(tab, R.id.et_quantity))
    }

    /** Two rows cancelled one after the other, before either reply is back: both orders go, and both rows. */
    @Test
    fun cancelTwoCurrentOrdersQuickly() {
        // Two resting limit buys, so the current list has two rows to cancel.
        order(); order()
        val manager = Robolectric.buildActivity(OrderManagerActivity::class.java, Intent().putExtra("symbol", "btcusdt")).setup().get()
        val cur = manager.findViewById<RecyclerView>(R.id.rv_cur_entrust)
        TestSupport.waitFor { cur.adapter!!.itemCount == 2 && row(cur, 1).findViewById<View>(R.id.tv_status) != null }
        val first = row(cur, 0).findViewById<View>(R.id.tv_status)
        val second = row(cur, 1).findViewById<View>(R.id.tv_status)
        first.performClick()
        // the first cancel is done on the server and its reply waits for the main thread when the second is tapped
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the first cancel to land on the server without idling the main
        // looper, so its reply is left queued.
        while (myOrders().none { it.status == 4 } && System.currentTimeMillis() < end) Thread.sleep(10)
        // The extra 300 ms gives the first reply time to reach the queue before the second row is
        // tapped.
        Thread.sleep(300)
        second.performClick()
        TestSupport.waitFor { myOrders().all { it.status == 4 } }
        TestSupport.waitFor { (cur.adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
    }

    /** History scrolled a row at a time: a cancelled order's row shows no arrow and opens nothing, whichever row's view it reuses. */
    @Test
    fun historyRowsOfCancelledOrdersOpenNothingAfterScrolling() {
        // Four cancelled orders and one filled market order, placed last so it is row 0 and the
        // cancelled ones fill rows 1 to 4.
        repeat(4) { order(cancel = true) }
        order(market = true)   // newest, so first
        val history = Robolectric.buildActivity(OrderHistoryActivity::class.java, Intent().putExtra("symbol", "btcusdt")).setup().get()
        val rv = history.findViewById<RecyclerView>(R.id.rv_history)
        TestSupport.waitFor { rv.adapter!!.itemCount == 5 }
        val height = row(rv, 0).height
        assertTrue(height > 0)
        // The helper walks the listed positions one row height at a time, so row views get reused
        // between the filled order's row and the cancelled ones.
        TestSupport.scrollRowByRow(rv, listOf(0, 4, 3, 2, 1), height)
        val status = rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_status)
        assertEquals(history.getString(R.string.order_status_has_withdrawn), status.text.toString())
        // No compound drawable on any side: the arrow a filled row shows has been removed from the
        // reused view.
        assertTrue(status.compoundDrawablesRelative.all { it == null })
        status.performClick()
        // The click on a cancelled row starts no activity.
        assertNull(shadowOf(history).nextStartedActivity)
    }

    /** The older order-record screen lists the pair's history from the server. */
    @Test
    fun transactionRecordsListThePairsHistory() {
        order(cancel = true)
        val filled = order(market = true)
        val records = Robolectric.buildActivity(TransactionRecordActivity::class.java, Intent()
            .putExtra("symbol", PublicInfoManager.getInstance().getCoinMapBySymbol("btcusdt"))).setup().get()
        val rv = records.findViewById<RecyclerView>(R.id.recycler_view)
        TestSupport.waitFor { rv.adapter != null && rv.adapter!!.itemCount == 2 }
        val first = row(rv, 0)
        // The filled market order is newer, so it is row 0 and the cancelled order row 1.
        assertEquals(records.getString(R.string.order_status_complete_transaction), text(first, R.id.tv_status))
        assertEquals(filled.dealVolume.stripTrailingZeros(), BigDecimal(text(first, R.id.tv_deal_quantity)).stripTrailingZeros())
        assertEquals(records.getString(R.string.order_status_has_withdrawn), text(row(rv, 1), R.id.tv_status))
    }

    /** A field holding just the "." of a decimal being typed is cleared by + or -, not a crash. */
    @Test
    fun aHalfTypedNumberIsClearedByPlusOrMinus() {
        val tab = tradeTab()
        TestSupport.waitFor { text(tab, R.id.tv_symbol) == "BTC/USDT" }
        val price = tab.findViewById<EditText>(R.id.et_price)
        val amount = tab.findViewById<EditText>(R.id.et_quantity)

        price.setText(".")
        press(tab.findViewById(R.id.iv_price_sub))
        // A lone "." has no value to step from, so the field is emptied.
        assertEquals("", price.text.toString())
        price.setText(".")
        press(tab.findViewById(R.id.iv_price_add))
        assertEquals("", price.text.toString())
        amount.setText(".")
        press(tab.findViewById(R.id.iv_volume_sub))
        assertEquals("", amount.text.toString())
        // After the field is cleared, a price step from empty gives 0.01 as it would for a fresh
        // form.
        press(tab.findViewById(R.id.iv_price_add))   // the form still steps afterwards
        assertEquals("0.01", price.text.toString())
    }
}
