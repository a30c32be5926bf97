/*
 * Robolectric tests of the asset screens against a stub exchange server. Each test starts the
 * server and credits one user BTC in three accounts. It then drives MyAssetActivity and its three
 * OTCAssetfragment tabs, checking the summary cards, each tab's rows, the zero-balance hide switch
 * combined with search, and the row buttons that open OTCTransferActivity or move NewMainActivity
 * to its trade tab. Row contents are read out of RecyclerView children by view id.
 * TestSupport.waitFor polls until the asynchronous loads have landed, and the server is stopped
 * after every test.
 */
package com.selvolio.chainup.assets

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import kotlinx.android.synthetic.main.activity_my_asset.*
import kotlinx.android.synthetic.main.activity_new_main.*
import kotlinx.android.synthetic.main.activity_tranfer.*
import kotlinx.android.synthetic.main.fragment_otctransfer.*
import kotlinx.android.synthetic.main.fragment_my_asset.*
import kotlinx.android.synthetic.main.item_otc_my_asset_heat.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyAssetsTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        // A different amount goes to each account (exchange 2, otc 1, deposit 3), so every later
        // assertion can tell which account a shown number came from.
        server.credit(PHONE, "exchange", "BTC", "2")
        server.credit(PHONE, "otc", "BTC", "1")
        server.credit(PHONE, "deposit", "BTC", "3")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Takes the coin name of each laid-out row, in row order. mapNotNull drops children that have
     * no tv_coin_name view or no text, so those children never appear in the result.
     */
    private fun coins(rv: RecyclerView): List<String> = (0 until AssetsFixture.layout(rv).childCount)
        .mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_coin_name)?.text?.toString() }

    /**
     * Unlike coins, this walks rv.childCount directly. first throws NoSuchElementException when no
     * row carries the coin, which fails the test.
     */
    private fun rowOf(rv: RecyclerView, coin: String): View = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_coin_name).text.toString() == coin }

    /**
     * Parses the row's tv_normal_balance as a Double, so any non-numeric text throws
     * NumberFormatException.
     */
    private fun balanceOf(rv: RecyclerView, coin: String): Double =
        rowOf(rv, coin).findViewById<TextView>(R.id.tv_normal_balance).text.toString().toDouble()

    /** My assets with all three account tabs (this server's public info opens OTC and the deposit wallet). */
    private fun myAssets(): MyAssetActivity {
        // Waits before building the activity, so that it is created with both public-info flags
        // already true.
        TestSupport.waitFor { PublicInfoManager.isOTCOpen() && PublicInfoManager.isDepositOpen() }
        return Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
    }

    @Test
    fun myAssetsShowsTheExchangeOtcAndDepositAccounts() {
        val a = myAssets()
        // The deposit entry (index 2) holding a total other than "0" is taken as the sign that the
        // account totals have arrived.
        TestSupport.waitFor { a.assetlist!![2].totalBalance != "0" }
        val cards = AssetsFixture.layout(a.findViewById(R.id.activity_my_asset_rv))
        // The summary list is ordered exchange, otc, deposit, matching the credits 2, 1 and 3.
        assertEquals(listOf(2.0, 1.0, 3.0), (0 until 3).map { a.assetlist!![it].totalBalance!!.toDouble() })
        assertEquals(2.0, cards.getChildAt(0).activity_my_asset.text.toString().toDouble(), 1e-9)

        val tabs = a.fragments.map { it as OTCAssetfragment }
        // Each tab fills a different list (tab 0 listFund, tab 1 list4OTC, tab 2 list4Deposit), so
        // each tab is waited on through its own list.
        TestSupport.waitFor { tabs[0].listFund.isNotEmpty() && tabs[1].list4OTC.isNotEmpty() && tabs[2].list4Deposit.isNotEmpty() }
        assertEquals(2.0, balanceOf(AssetsFixture.layout(tabs[0].rv_fund_otc), "BTC"), 1e-9)
        assertEquals(1.0, balanceOf(AssetsFixture.layout(tabs[1].rv_fund_otc), "BTC"), 1e-9)
        assertEquals(3.0, balanceOf(AssetsFixture.layout(tabs[2].rv_fund_otc), "BTC"), 1e-9)
    }

    @Test
    fun myAssetsOpenedOnTheOtcTabShowsItsCardToo() {
        TestSupport.waitFor { PublicInfoManager.isOTCOpen() && PublicInfoManager.isDepositOpen() }
        // CHOOSE_INDEX 1 asks the activity to open on the second tab, the OTC account.
        val intent = Intent(RuntimeEnvironment.getApplication(), MyAssetActivity::class.java).putExtra(MyAssetActivity.CHOOSE_INDEX, 1)
        val a = Robolectric.buildActivity(MyAssetActivity::class.java, intent).setup().get()   // as the home page's OTC shortcut opens it
        assertEquals(1, a.vp_otc_asset.currentItem)
        val cards = a.activity_my_asset_rv.layoutManager as LinearLayoutManager      // one card a screen wide
        TestSupport.waitFor { cards.childCount > 0 }
        // The card strip must scroll along with the pager, so card 1 is the first visible item.
        assertEquals(1, cards.findFirstVisibleItemPosition())
    }

    @Test
    fun aDepositCoinsTransferWithZeroBalancesHiddenShowsThatCoinsBalances() {
        val a = myAssets()
        val deposit = a.fragments[2] as OTCAssetfragment
        // More than one coin must be loaded, or the hide switch below would have nothing to
        // remove.
        TestSupport.waitFor { deposit.list4Deposit.size > 1 }
        // Hiding zero balances leaves BTC alone, since only BTC was credited.
        deposit.fragment_my_asset_order_hide.performClick()
        assertEquals(listOf("BTC"), coins(deposit.rv_fund_otc))
        // The BTC row's transfer button starts OTCTransferActivity, which AssetsFixture.next then
        // picks up.
        deposit.rv_fund_otc.getChildAt(0).findViewById<View>(R.id.im_convert_4_bibao_layout).performClick()
        val transfer = AssetsFixture.next(a, OTCTransferActivity::class.java)
        val page = transfer.fragments[transfer.vp_transfer.currentItem] as OTCTransferFragment
        assertEquals("BTC", transfer.tabTitles[transfer.vp_transfer.currentItem])
        // The page shows the deposit balance of 3 followed by "BTC", so the suffix is stripped
        // before parsing.
        assertEquals(3.0, page.fragment_otc_transfer_second_content.text.toString().removeSuffix("BTC").toDouble(), 1e-9)
    }

    @Test
    fun eachSearchOnEveryTabRunsOverTheListThatTheHideSettingShows() {
        val a = myAssets()
        for (tab in a.fragments.map { it as OTCAssetfragment }) {
            // Only one of the three lists fills on each tab, so their sizes are summed.
            TestSupport.waitFor { tab.listFund.size + tab.list4OTC.size + tab.list4Deposit.size > 0 }
            val all = coins(tab.rv_fund_otc).toSet()
            fun search(text: String, shown: Set<String>) {
                tab.et_search.setText(text)
                TestSupport.waitFor { coins(tab.rv_fund_otc).toSet() == shown }
            }
            // The expected sets imply a case-insensitive substring match: lowercase "tc" must find
            // every name ending in "TC", and "t" must find every coin listed.
            search("tc", all.filter { it.endsWith("TC") }.toSet())
            search("t", all)
            search("", all)
            // With hiding on, only BTC is left. BTC has no E, so "e" must empty the list, and
            // clearing the text must bring BTC back.
            tab.fragment_my_asset_order_hide.performClick() // only BTC holds a balance on each tab
            search("e", emptySet())
            search("", setOf("BTC"))
            // A second click turns hiding off again, so "e" finds ETH, which holds no balance.
            tab.fragment_my_asset_order_hide.performClick()
            search("e", setOf("ETH"))
        }
    }

    @Test
    fun tradeFromTheExchangeAccountOpensTheTradeTabOnThatCoinsPair() {
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        // The trade tab is first shown on ethusdt, so that the later switch to btcusdt can be
        // observed as a change rather than a default.
        SymbolManager.getInstance().saveTradeSymbol("ethusdt", 1)
        main.changeItem(2, false)
        val trade = main.fragmentList[2] as TransactionFragment
        TestSupport.waitFor { trade.isVisible && trade.coinMapBean.symbol == "ethusdt" }
        // Going back to the home tab means the trade button must itself bring the trade tab
        // forward.
        main.changeItem(0, false)

        val assets = Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
        val exchange = assets.fragments[0] as OTCAssetfragment
        TestSupport.waitFor { exchange.listFund.isNotEmpty() }
        rowOf(AssetsFixture.layout(exchange.rv_fund_otc), "BTC").findViewById<View>(R.id.btn_trade).performClick()
        // The trade button closes the assets screen and moves the main screen to tab 2. That tab
        // then loads the BTC row's pair, btcusdt, with the confirm button labelled as buy.
        assertTrue(assets.isFinishing)
        assertEquals(2, main.bottom_navigation_bar_container.currentItem)
        TestSupport.waitFor { trade.coinMapBean.symbol == "btcusdt" }
        assertEquals(main.getString(R.string.buy), trade.view!!.findViewById<TextView>(R.id.btn_confirm).text.toString())
    }
}
