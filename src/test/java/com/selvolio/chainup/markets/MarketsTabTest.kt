/*
 * Robolectric tests cover the quotes tab and the screens it leads to, all against a fresh
 * ExchangeServer per test after the public info has loaded. These are CoinMapActivity for
 * favourites and search, QuotesDetailActivity with its K-line, depth, deals and buy or sell
 * buttons that lead into the trade tab, the older MainActivity path, and the quote settings that
 * write each pair's isShow through SQLManager. Expected values come from the server's state, while
 * LikesManager and SQLManager are checked directly. An activity a screen starts is caught through
 * its shadow and built from that intent by hand. Its result reaches the caller only when the test
 * passes it on with receiveResult.
 */
package com.selvolio.chainup.markets

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.stubserver.plain
import com.selvolio.chainup.ui.activity.ChooseNetAddressActivity
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.activity.MainActivity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.activity.QuotesSettingActivity
import com.selvolio.chainup.ui.activity.QuotesSettingDetailActivity
import com.selvolio.chainup.ui.fragment.LikesFragment
import com.selvolio.chainup.ui.fragment.MarketDetailFragment
import com.selvolio.chainup.ui.fragment.MarketFragment
import com.selvolio.chainup.ui.fragment.NewMarkFragment
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.BigDecimalUtils
import kotlinx.android.synthetic.main.activity_new_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity

/** The quotes tab and what it opens, against the stand-in exchange. */
@RunWith(RobolectricTestRunner::class)
class MarketsTabTest {
    private lateinit var server: ExchangeServer

    /**
     * The server must be up before the public info is fetched, and the wait keeps any test from
     * building screens while no markets are sorted.
     */
    @Before
    fun setUp() {
        server = TestSupport.startServer()
        PublicInfoManager.getPublicInfo()
        TestSupport.waitFor { PublicInfoManager.sortedMarkets.isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * A pair's last close on the server, as a plain decimal string matching the strings the
     * adapters hold; getValue throws for an unknown symbol.
     */
    private fun close(symbol: String) = server.state { it.ticker(it.markets.getValue(symbol)).close.plain() }

    /** The quotes tab's page: NewMarkFragment in an activity. */
    private fun showMarkets(): Pair<ActivityController<AppCompatActivity>, NewMarkFragment> {
        // The fragment sits in a bare AppCompatActivity's content view; commitNow makes its view
        // exist on return, and the controller is returned so a test can pause and resume the host.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val markets = NewMarkFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, markets).commitNow()
        return controller to markets
    }

    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
    }

    /**
     * The list is laid out before the lookup; a position past the laid-out height has no holder
     * and the !! then throws.
     */
    private fun row(rv: RecyclerView, position: Int): View {
        layout(rv)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The started intent must target CoinMapActivity with the given type extra, and the activity
     * is built from that same intent so that it sees the extra.
     */
    private fun coinMapFrom(intent: Intent, type: String): CoinMapActivity {
        assertEquals(CoinMapActivity::class.java.name, intent.component!!.className)
        assertEquals(type, intent.getStringExtra("type"))
        return Robolectric.buildActivity(CoinMapActivity::class.java, intent).setup().get()
    }

    @Test
    fun quotesShowTheServersPairsWithLivePricesFromTheSocket() {
        val (_, markets) = showMarkets()
        lateinit var usdt: MarketDetailFragment
        TestSupport.waitFor {
            // also stores the matching page while the expression stays non-null, so the wait ends
            // as soon as a page lists BTC/USDT.
            markets.childFragmentManager.fragments.filterIsInstance<MarketDetailFragment>()
                .firstOrNull { it.adapter.data.any { t -> t.name == "BTC/USDT" } }?.also { usdt = it } != null
        }
        assertEquals(listOf("BTC/USDT", "ETH/USDT", "LTC/USDT"), usdt.adapter.data.map { it.name })
        // prices arrive over the market socket
        val btc = close("btcusdt")
        // The rows get their prices from the market socket, so this waits until no row's close is
        // null or empty.
        TestSupport.waitFor(10000) { usdt.adapter.data.all { !it.close.isNullOrEmpty() } }
        assertEquals(btc, usdt.adapter.data[0].close)
        val rv = usdt.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
        assertEquals(BigDecimalUtils.showSNormal(btc), row(rv, 0).findViewById<TextView>(R.id.tv_close_price).text.toString())

        // a new trade on the server (a buy taking the best ask) moves the row's price live
        val ask = server.state { ex ->
            val m = ex.markets.getValue("btcusdt")
            val best = ex.depth(m, "SELL").first()
            ex.placeOrder(ex.findUser("taker@stub.local")!!, m, "BUY", 1, best.first, m.minVolume)
            best.first.plain()
        }
        // The new price must differ from the old close, otherwise the wait below would prove no
        // live update.
        assertTrue(ask != btc)
        TestSupport.waitFor(10000) { usdt.adapter.data[0].close == ask }
        assertEquals(BigDecimalUtils.showSNormal(ask), row(rv, 0).findViewById<TextView>(R.id.tv_close_price).text.toString())
    }

    @Test
    fun addAndRemoveAFavouriteShowsInLikes() {
        val (controller, markets) = showMarkets()
        lateinit var likes: LikesFragment
        // The favourites page is found among the child fragments once it exists and has a view.
        TestSupport.waitFor { markets.childFragmentManager.fragments.filterIsInstance<LikesFragment>().firstOrNull()?.also { likes = it }?.view != null }
        // The adapter's empty view appears only after the page has loaded its empty list.
        TestSupport.waitFor { likes.adapter.emptyView != null }
        assertTrue(likes.adapter.data.isEmpty())

        // the empty favourites offer the pair list; add BTC/USDT there
        likes.adapter.emptyView.findViewById<TextView>(R.id.tv_add_like).performClick()
        // Clicking the empty view's add button must start CoinMapActivity with type
        // "add_coin_map".
        var coinMap = coinMapFrom(shadowOf(controller.get()).nextStartedActivity, "add_coin_map")
        var rv = coinMap.findViewById<RecyclerView>(R.id.rv_coin_map)
        val btc = coinMap.adapter.data.indexOfFirst { it.symbol == "btcusdt" }
        row(rv, btc).findViewById<TextView>(R.id.tv_add_coin).performClick()
        // Adding takes effect in LikesManager straight after the click.
        assertTrue(LikesManager.isExisted("btcusdt"))
        coinMap.finish()

        // Pause and resume come before the wait, as the likes page is expected to show the change
        // only once its host comes back.
        controller.pause().resume()
        TestSupport.waitFor { likes.adapter.data.map { it.name } == listOf("BTC/USDT") }
        TestSupport.waitFor(10000) { likes.adapter.data[0].close == close("btcusdt") }

        // and remove it again
        coinMap = Robolectric.buildActivity(CoinMapActivity::class.java, Intent(controller.get(), CoinMapActivity::class.java).putExtra("type", "add_coin_map")).setup().get()
        rv = coinMap.findViewById(R.id.rv_coin_map)
        val button = row(rv, coinMap.adapter.data.indexOfFirst { it.symbol == "btcusdt" }).findViewById<TextView>(R.id.tv_add_coin)
        // For a pair that is already a favourite the button reads cancel_add, and clicking it
        // removes the pair.
        assertEquals(coinMap.getString(R.string.cancel_add), button.text.toString())
        button.performClick()
        assertFalse(LikesManager.isExisted("btcusdt"))
        controller.pause().resume()
        TestSupport.waitFor { likes.adapter.data.isEmpty() }
    }

    @Test
    fun searchFindsAPairWhoseDetailOpensTheTradeTab() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.bottom_navigation_bar_container.setCurrentItem(1, true)
        val markets = main.fragmentList[1] as NewMarkFragment
        TestSupport.waitFor { markets.view != null }
        markets.view!!.findViewById<View>(R.id.iv_search).performClick()
        // The search icon must start CoinMapActivity with type "search_coin_map".
        val search = coinMapFrom(shadowOf(main).nextStartedActivity, "search_coin_map")
        search.findViewById<TextView>(R.id.et_search).text = "eth"
        // Typing "eth" must narrow the list to the two pairs whose names contain it, in this
        // order.
        TestSupport.waitFor { search.adapter.data.map { it.name } == listOf("ETH/USDT", "ETH/BTC") }
        val rv = search.findViewById<RecyclerView>(R.id.rv_coin_map)
        // The search list hides the add-favourite button on its rows.
        assertEquals(View.GONE, row(rv, 0).findViewById<View>(R.id.tv_add_coin).visibility)
        // Row 1 is ETH/BTC, and clicking it must start the detail with its symbol and name as
        // extras.
        row(rv, 1).performClick()
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(QuotesDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("ethbtc", intent.getStringExtra("symbol"))
        assertEquals("ETH/BTC", intent.getStringExtra("name"))

        // opened without a result: buying there still brings up the trade tab on that pair
        val detail = Robolectric.buildActivity(QuotesDetailActivity::class.java, intent).setup().get()
        // No result is passed back here, yet the main screen must already show the trade tab
        // (index 2) after the click.
        detail.findViewById<View>(R.id.btn_buy).performClick()
        assertEquals(2, main.bottom_navigation_bar_container.currentItem)
        val trade = main.fragmentList[2] as TransactionFragment
        TestSupport.waitFor { trade.isVisible && trade.coinMapBean.symbol == "ethbtc" }
        assertEquals(main.getString(R.string.buy), trade.view!!.findViewById<TextView>(R.id.btn_confirm).text.toString())
    }

    @Test
    fun detailShowsKLineDepthAndDealsComputedByTheServer() {
        // The detail is opened straight on btcusdt, without any list, through the symbol and name
        // extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), QuotesDetailActivity::class.java)
            .putExtra("symbol", "btcusdt").putExtra("name", "BTC/USDT")
        val detail = Robolectric.buildActivity(QuotesDetailActivity::class.java, intent).setup().get()
        @Suppress("UNCHECKED_CAST")
        fun <T> rows(id: Int) = (detail.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data
        // Lambdas, not values, so each call reads the adapter's current data after later updates.
        val asks = { rows<JsonArray>(R.id.rv_depth_asks) }
        val buys = { rows<JsonArray>(R.id.rv_depth_buys) }
        val deals = { rows<JsonObject>(R.id.rv_deals) }
        // Ready means the K-line is parsed, bids and deals are listed, and the price text has
        // changed from "--".
        TestSupport.waitFor(10000) {
            detail.kLineDataPares != null && buys().isNotEmpty() && deals().isNotEmpty() &&
                detail.findViewById<TextView>(R.id.tv_close_price).text.toString() != "--"
        }
        val m = server.state { it.markets.getValue("btcusdt") }
        val bars = server.state { it.klines(m, "1min") }
        assertEquals(bars.size, detail.kLineDataPares!!.getkLineDatas().size)
        assertEquals(bars.last().close.toFloat(), detail.kLineDataPares!!.getkLineDatas().last().close)
        // The parsed date is the server's bar start in seconds, times 1000.
        assertEquals(bars.last().id * 1000, detail.kLineDataPares!!.getkLineDatas().last().date)
        // depth: best bid first; asks shown highest first, so the best ask is the last row
        val bestBuy = server.state { it.depth(m, "BUY").first().first }
        val bestAsk = server.state { it.depth(m, "SELL").first().first }
        // compareTo is used so that a difference in scale alone, such as 100 against 100.00, still
        // counts as equal.
        assertEquals(0, bestBuy.compareTo(buys().first()[0].asBigDecimal))
        assertEquals(0, bestAsk.compareTo(asks().last()[0].asBigDecimal))
        // deals: newest first
        val lastTrade = server.state { it.trades.getValue("btcusdt").last() }
        assertEquals(0, lastTrade.price.compareTo(deals().first().get("price").asBigDecimal))
        assertEquals(BigDecimalUtils.showSNormal(close("btcusdt")), detail.findViewById<TextView>(R.id.tv_close_price).text.toString())

        // another scale: its own history
        val scales = detail.findViewById<RecyclerView>(R.id.rv_kline_scale)
        val hourly = server.state { it.klines(m, "60min") }
        // Position 5 in the scale list is the 60min scale, and the click sets detail.time at once.
        row(scales, 5).performClick()
        assertEquals("60min", detail.time)
        // The reload for the new scale ends when the parsed bar count equals the server's hourly
        // history.
        TestSupport.waitFor(10000) { detail.kLineDataPares?.getkLineDatas()?.size == hourly.size }

        // favourite toggle
        detail.findViewById<View>(R.id.tv_like).performClick()
        assertTrue(LikesManager.isExisted("btcusdt"))
    }

    /** A pair's row in a market page (hosted by the app's main screen) opens its detail for result 0. */
    private fun openDetail(main: Activity, page: () -> MarketDetailFragment?, name: String): Pair<ShadowActivity.IntentForResult, QuotesDetailActivity> {
        lateinit var market: MarketDetailFragment
        // page is re-evaluated on each try until the fragment exists, has a view and lists the
        // named pair.
        TestSupport.waitFor { page()?.takeIf { it.view != null && it.adapter.data.any { t -> t.name == name } }?.also { market = it } != null }
        val rv = market.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
        row(rv, market.adapter.data.indexOfFirst { it.name == name }).performClick()
        // The row must start the detail for a result with request code 0; the caught intent is
        // returned so the caller can feed the detail's result back.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(0, started.requestCode)
        return started to Robolectric.buildActivity(QuotesDetailActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun sellInAPairsDetailOpensTheTradeTabOnThatPair() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        main.bottom_navigation_bar_container.setCurrentItem(1, true)
        val quotes = main.fragmentList[1] as NewMarkFragment
        // The page chosen is the one whose market_name argument is "USDT".
        val (started, detail) = openDetail(main, {
            quotes.childFragmentManager.fragments.filterIsInstance<MarketDetailFragment>().firstOrNull { it.arguments?.getString("market_name") == "USDT" }
        }, "ETH/USDT")
        detail.findViewById<View>(R.id.btn_sell).performClick()
        // Sell finishes the detail, leaving its result code and intent for the caller.
        assertTrue(detail.isFinishing)
        // The detail's result is handed to the main screen as the answer to the started intent,
        // which is what switches it to the trade tab.
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)

        assertEquals(2, main.bottom_navigation_bar_container.currentItem)
        val trade = main.fragmentList[2] as TransactionFragment
        TestSupport.waitFor { trade.isVisible && trade.view != null }
        assertEquals("ethusdt", trade.coinMapBean.symbol)
        // The trade tab shows the pair's display name and a confirm button labelled sell.
        assertEquals("ETH/USDT", trade.view!!.findViewById<TextView>(R.id.tv_symbol).text.toString())
        assertEquals(main.getString(R.string.sell), trade.view!!.findViewById<TextView>(R.id.btn_confirm).text.toString())

        // back to quotes, and buy another pair: the trade tab, already shown once, follows
        main.bottom_navigation_bar_container.setCurrentItem(1, true)
        // The trade tab has already been shown once, and it must still follow a second result,
        // this time a buy on BTC/USDT.
        val (again, btc) = openDetail(main, {
            quotes.childFragmentManager.fragments.filterIsInstance<MarketDetailFragment>().firstOrNull { it.arguments?.getString("market_name") == "USDT" }
        }, "BTC/USDT")
        btc.findViewById<View>(R.id.btn_buy).performClick()
        shadowOf(main).receiveResult(again.intent, shadowOf(btc).resultCode, shadowOf(btc).resultIntent)
        TestSupport.waitFor { trade.isVisible && trade.coinMapBean.symbol == "btcusdt" }
        assertEquals(main.getString(R.string.buy), trade.view!!.findViewById<TextView>(R.id.btn_confirm).text.toString())
    }

    @Test
    fun theAddressScreensMainScreenShowsTheMarketsWithLivePrices() {
        // the launcher's address screen, left as it is, opens the old main screen
        val choose = Robolectric.buildActivity(ChooseNetAddressActivity::class.java).setup().get()
        // Confirm is clicked without editing either address field.
        choose.findViewById<View>(R.id.btn_confirm).performClick()
        val next = shadowOf(choose).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Tab 0 of the older screen is its MarketFragment, and it must be visible straight after
        // the call.
        main.onTabClick(0)
        val markets = main.fragments[0] as MarketFragment
        assertTrue(markets.isVisible)
        val (started, detail) = openDetail(main, {
            markets.childFragmentManager.fragments.filterIsInstance<MarketDetailFragment>().firstOrNull { it.arguments?.getString("market_name") == "USDT" }
        }, "BTC/USDT")
        // The USDT page is looked up again to check its rows after the detail has been opened.
        val page = markets.childFragmentManager.fragments.filterIsInstance<MarketDetailFragment>().first { it.arguments?.getString("market_name") == "USDT" }
        assertEquals(listOf("BTC/USDT", "ETH/USDT", "LTC/USDT"), page.adapter.data.map { it.name })
        TestSupport.waitFor(10000) { page.adapter.data[0].close == close("btcusdt") }
        // sell returns the side and the pair, and this screen opens its trade tab on them
        detail.findViewById<View>(R.id.btn_sell).performClick()
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        val trade = main.fragments[2] as TransactionFragment
        // After the sell result the trade fragment must be the screen's currentFragment, compared
        // by identity.
        assertTrue(main.currentFragment === trade)
        TestSupport.waitFor { trade.coinMapBean.symbol == "btcusdt" }
        assertEquals(main.getString(R.string.sell), trade.view!!.findViewById<TextView>(R.id.btn_confirm).text.toString())
    }

    @Test
    fun chooseWhichPairsOfAMarketTheQuotesShow() {
        val settings = Robolectric.buildActivity(QuotesSettingActivity::class.java).setup().get()
        val markets = settings.findViewById<RecyclerView>(R.id.recycler_view)
        // one row per market, saying whether its pairs show
        assertEquals(PublicInfoManager.sortedMarkets.size, markets.adapter!!.itemCount)
        // A market's row position is its index in sortedMarkets, since the list has one row per
        // market in that order.
        val usdt = PublicInfoManager.sortedMarkets.indexOf("USDT")
        // status lays the list out again and reads the USDT row's text afresh on each call.
        fun status() = row(markets, usdt).findViewById<TextView>(R.id.tv_status).text.toString()
        assertEquals("USDT", row(markets, usdt).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(settings.getString(R.string.show), status())
        // Clicking the USDT row must start the detail for result with request code 100; the intent
        // and the built detail are returned.
        fun openUsdt(): Pair<Intent, QuotesSettingDetailActivity> {
            row(markets, usdt).performClick()
            val started = shadowOf(settings).nextStartedActivityForResult
            assertEquals(100, started.requestCode)
            return started.intent to Robolectric.buildActivity(QuotesSettingDetailActivity::class.java, started.intent).setup().get()
        }
        // Confirm finishes the detail and feeds its result back to the settings screen.
        fun confirm(intent: Intent, detail: QuotesSettingDetailActivity) {
            shadowOf(detail).clickMenuItem(R.id.menu_determine)
            assertTrue(detail.isFinishing)
            shadowOf(settings).receiveResult(intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        }

        val (intent, detail) = openUsdt()
        assertNotNull(detail.supportActionBar) // where the confirm menu shows
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // header, the market's switch, header, then one switch per pair in display order
        assertEquals(6, rows.adapter!!.itemCount)
        assertEquals("BTC/USDT", row(rows, 3).findViewById<TextView>(R.id.tv_name).text.toString())
        // Clicking flips BTC/USDT's switch; the stored values after confirm show that it was on
        // and is now off.
        row(rows, 3).findViewById<Switch>(R.id.sth).performClick()
        confirm(intent, detail)
        // isShow is 1 for a shown pair and 0 for a hidden one.
        assertEquals(mapOf("BTC/USDT" to 0, "ETH/USDT" to 1, "LTC/USDT" to 1),
            SQLManager.INSTANCE().searchSymbolsByMarket("USDT").associate { it.name to it.isShow })
        // Once the result is received, the settings screen sets RESULT_OK for whoever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // With two of three pairs still shown, the market's status stays show.
        assertEquals(settings.getString(R.string.show), status())

        // the market's switch sets all its pairs: not all shown, so it starts off; on, then off hides them all
        val (intent2, again) = openUsdt()
        val market = again.findViewById<RecyclerView>(R.id.recycler_view)
        // Row 1 is the market's own switch, and it starts off because not every pair is shown.
        assertFalse(row(market, 1).findViewById<Switch>(R.id.sth).isChecked)
        row(market, 1).findViewById<Switch>(R.id.sth).performClick()
        // The first click turns every pair on and the second turns every pair off, so after
        // confirm none of the three is shown.
        row(market, 1).findViewById<Switch>(R.id.sth).performClick()
        confirm(intent2, again)
        assertTrue(SQLManager.INSTANCE().searchSymbolsByMarket("USDT").all { it.isShow == 0 })
        // With no pair shown, the market's status reads not_show.
        assertEquals(settings.getString(R.string.not_show), status())
    }

    /** One pair switched off, then the list scrolled a row at a time and back: only that pair ends hidden. */
    @Test
    fun aPairSwitchedOffStaysTheOnlyOneHiddenAfterScrolling() {
        // every USDT pair shown to start with (an earlier test may have hidden them)
        SQLManager.INSTANCE().updateSymbolData(ArrayList(SQLManager.INSTANCE().searchSymbolsByMarket("USDT").onEach { it.isShow = 1 }))
        val settings = Robolectric.buildActivity(QuotesSettingActivity::class.java).setup().get()
        row(settings.findViewById(R.id.recycler_view), PublicInfoManager.sortedMarkets.indexOf("USDT")).performClick()
        val started = shadowOf(settings).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(QuotesSettingDetailActivity::class.java, started.intent).setup().get()
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("BTC/USDT", row(rows, 3).findViewById<TextView>(R.id.tv_name).text.toString())
        // Only BTC/USDT is switched off before the scrolling starts.
        row(rows, 3).findViewById<Switch>(R.id.sth).performClick()
        // One row's height is the scroll step, so the list moves a row at a time through the
        // listed positions, up to the top and back down.
        val height = row(rows, 3).height
        TestSupport.scrollRowByRow(rows, listOf(5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5), height)
        // Confirm writes the switches to the database; no result is passed on, since only the
        // stored isShow values are checked.
        shadowOf(detail).clickMenuItem(R.id.menu_determine)
        assertEquals(mapOf("BTC/USDT" to 0, "ETH/USDT" to 1, "LTC/USDT" to 1),
            SQLManager.INSTANCE().searchSymbolsByMarket("USDT").associate { it.name to it.isShow })
    }
}
