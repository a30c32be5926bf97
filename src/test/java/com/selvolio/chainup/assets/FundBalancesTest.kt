/*
 * Tests the balances tab of MainActivity for AssetsFixture's user holding 2 BTC. setUp loads
 * rates, builds the shell, opens tab 1 and keeps its FundFragment in f. The tests read the
 * fragment's views through v, click and coins, and compare the shown totals with values computed
 * from the stub server's state. The shell is torn down before the server stops.
 */
package com.selvolio.chainup.assets

import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.MainActivity
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.main1.FundFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The balances tab of the legacy shell (MainActivity tab 1): FundFragment + AccountBalanceAdapter. */
@RunWith(RobolectricTestRunner::class)
class FundBalancesTest {
    private lateinit var server: ExchangeServer
    /**
     * The balances fragment shown by the shell, taken after its tab is clicked.
     */
    private lateinit var f: FundFragment
    private lateinit var shell: ActivityController<MainActivity>

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        server.credit(PHONE, "exchange", "BTC", "2")
        RateManager.loadRates()   // what RatesService does at start-up
        // "--" is what the rate lookup gives before rates have loaded, so the wait ends once a BTC
        // price exists.
        TestSupport.waitFor { RateManager.getCNYByCoinName("BTC", "1") != "--" }
        shell = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = shell.get()
        // The second child of the tab bar opens the balances tab.
        main.findViewById<LinearLayout>(R.id.ll_tab).getChildAt(1).performClick()
        f = main.currentFragment as FundFragment
        TestSupport.waitFor { coins().isNotEmpty() }
    }

    @After
    fun tearDown() {
        shell.pause().stop().destroy()   // closes the trade tab's market socket
        server.stop()
    }

    private fun v(id: Int) = f.requireView().findViewById<TextView>(id)
    private fun click(id: Int) = f.requireView().findViewById<android.view.View>(id).performClick()

    private fun coins(): List<String> {
        val rv = AssetsFixture.layout(f.requireView().findViewById<RecyclerView>(R.id.rv_fund))
        // Rows without a coin-name view are skipped, leaving only coin rows.
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_coin_name)?.text?.toString() }
    }

    @Test
    fun balancesTabShowsTheServerTotalAndCoins() {
        // The server's valuation of the exchange account; with 2 BTC and nothing else it is 2.0.
        val total = server.state { ex -> ex.valuation(ex.findUser(PHONE)!!, "exchange") }.toDouble()
        assertEquals(2.0, total, 1e-9)
        assertEquals(total, v(R.id.tv_assets).text.toString().toDouble(), 1e-9)
        assertTrue(v(R.id.tv_all_assets_title).text.endsWith("(BTC)"))
        // CNY per BTC is the BTC/USDT rate times the USDT CNY price, so the CNY total shown should
        // be 2 times that, checked to within 0.01 after stripping "≈" and " CNY".
        val cnyPerBtc = server.state { ex -> ex.rate("BTC", "USDT") * ex.coins.getValue("USDT").cny }.toDouble()
        assertEquals(total * cnyPerBtc, v(R.id.tv_assets_rmb).text.toString().removePrefix("≈").removeSuffix(" CNY").toDouble(), 0.01)
        assertEquals(listOf("BTC"), coins())   // zero balances are hidden by default
        val row = AssetsFixture.layout(f.requireView().findViewById(R.id.rv_fund)).getChildAt(0)
        assertEquals(2.0, row.findViewById<TextView>(R.id.tv_normal_balance).text.toString().toDouble(), 1e-9)
        click(R.id.btn_cash_flow)   // the cash flow opens with the extras it reads
        // Building the cash flow from the started intent checks that it sets up with the extras
        // this tab passes.
        Robolectric.buildActivity(CashFlowActivity::class.java, shadowOf(shell.get()).nextStartedActivity).setup()
    }

    @Test
    fun searchFiltersBySymbolAndTheToggleShowsZeroBalances() {
        // The toggle is saved in SymbolManager as true, which brings in the zero-balance coins.
        click(R.id.ly_hide_little_assets)   // show zero balances
        assertTrue(SymbolManager.getInstance().assetState)
        assertEquals(listOf("BTC", "ETH", "USDT", "LTC"), coins())
        val search = f.requireView().findViewById<EditText>(R.id.et_search)
        // Of the four coins, "us" matches only USDT.
        search.setText("us")
        TestSupport.waitFor { coins() == listOf("USDT") }
        search.setText("")
        TestSupport.waitFor { coins().size == 4 }
        click(R.id.ly_hide_little_assets)
        assertEquals(listOf("BTC"), coins())   // zero rows hidden again
        // With zeros hidden again only BTC is shown, so "us" matches nothing.
        search.setText("us")                   // the search runs over the list shown now
        TestSupport.waitFor { coins().isEmpty() }
    }

    @Test
    fun eyeMasksAndUnmasksTheTotals() {
        val shown = v(R.id.tv_assets).text.toString() to v(R.id.tv_assets_rmb).text.toString()
        click(R.id.iv_hide_assets)
        // While masked, both totals read "****"; the second tap restores the texts shown before.
        assertEquals("****" to "****", v(R.id.tv_assets).text.toString() to v(R.id.tv_assets_rmb).text.toString())
        click(R.id.iv_hide_assets)
        assertEquals(shown, v(R.id.tv_assets).text.toString() to v(R.id.tv_assets_rmb).text.toString())
    }
}
