/*
 * Tests OTCTransferActivity moving BTC between the exchange and OTC accounts, and from the
 * exchange into the deposit wallet, against a stub server holding 1 BTC on the exchange account.
 * Each test opens the screen from a bare host activity through newIntent and picks up the started
 * activity with AssetsFixture.next. page then returns the BTC page, after asserting that the
 * current tab is titled BTC. Balances are checked on the page's bean or exchangeBalance after each
 * transfer, and the deposit records screen is checked last.
 */
package com.selvolio.chainup.assets

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.DepositActivity
import kotlinx.android.synthetic.main.activity_tranfer.*
import kotlinx.android.synthetic.main.fragment_otctransfer.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        server.credit(PHONE, "exchange", "BTC", "1")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the first laid-out row named BTC; first throws NoSuchElementException when there is
     * none.
     */
    private fun btcRow(rv: RecyclerView): View = (0 until AssetsFixture.layout(rv).childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_coin_name).text.toString() == "BTC" }

    private fun page(t: OTCTransferActivity): OTCTransferFragment {
        // Fails at once if the activity opened on a tab other than BTC, so the fragment returned
        // always belongs to the BTC tab.
        assertEquals("BTC", t.tabTitles[t.vp_transfer.currentItem])
        return t.fragments[t.vp_transfer.currentItem] as OTCTransferFragment
    }

    @Test
    fun exchangeToOtcAndBack() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        OTCTransferActivity.newIntent(host, "BTC", false)                             // as the spot row's transfer button does
        val p = page(AssetsFixture.next(host, OTCTransferActivity::class.java))
        // The page's bean stays null until its balances load, and the first content is read from
        // them.
        TestSupport.waitFor { p.bean != null }
        assertEquals("1BTC", p.fragment_otc_transfer_first_content.text.toString())   // exchange first

        p.fragment_otc_transfer_edittext.setText("0.4")
        p.fragment_otc_transfer_btn.performClick()
        // After moving 0.4, the OTC account holds 0.4 and the exchange account holds 1 - 0.4 =
        // 0.6.
        TestSupport.waitFor { p.bean!!.otcNormal?.toDouble() == 0.4 }
        assertEquals(0.6, p.bean!!.exNormal!!.toDouble(), 1e-9)

        p.fragment_otc_transfer_change_account.performClick()                        // OTC -> exchange
        // The all button fills in the whole OTC balance of 0.4, so OTC returns to 0 and the
        // exchange account to 1.0.
        p.fragment_otc_transfer_all_btn.performClick()
        p.fragment_otc_transfer_btn.performClick()
        TestSupport.waitFor { p.bean!!.otcNormal?.toDouble() == 0.0 }
        assertEquals(1.0, p.bean!!.exNormal!!.toDouble(), 1e-9)
    }

    @Test
    fun exchangeToDepositWalletAndItsRecords() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The deposit wallet's coin map is fetched synchronously with blockingFirst and passed as
        // the intent argument, as the wallet row passes it.
        val wallet = HttpClient.instance.getAccount4Deposit().blockingFirst().data!!.allCoinMap!!
        OTCTransferActivity.newIntent(host, "BTC", wallet)                          // as the deposit-wallet row's transfer does
        val p = page(AssetsFixture.next(host, OTCTransferActivity::class.java))
        p.fragment_otc_transfer_edittext.setText(".")                              // no number: the server says so
        p.fragment_otc_transfer_btn.performClick()
        // The toast text comes from the server's refusal, not from a check in the client.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Amount is not a number" }
        p.fragment_otc_transfer_edittext.setText("0.25")
        p.fragment_otc_transfer_btn.performClick()
        // 1 - 0.25 leaves 0.75 on the exchange account, and the second content line shows the 0.25
        // now in the wallet.
        TestSupport.waitFor { p.exchangeBalance == 0.75 }
        assertEquals(0.25, p.fragment_otc_transfer_second_content.text.toString().removeSuffix("BTC").toDouble(), 1e-9)

        DepositActivity.newIntent(host, "BTC")                                       // the row's detail button
        val records = AssetsFixture.next(host, DepositActivity::class.java)
        TestSupport.waitFor { records.list.isNotEmpty() }
        // The newest deposit record is at index 0 and carries the amount exactly as the server
        // stores it.
        assertEquals("0.25", records.list[0].amount)
    }
}
