package com.selvolio.chainup.assets

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.DepositActivity
import kotlinx.android.synthetic.main.activity_tranfer.*
import kotlinx.android.synthetic.main.fragment_my_asset.*
import kotlinx.android.synthetic.main.fragment_otctransfer.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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

    private fun btcRow(rv: RecyclerView): View = (0 until AssetsFixture.layout(rv).childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_coin_name).text.toString() == "BTC" }

    private fun page(t: OTCTransferActivity): OTCTransferFragment {
        assertEquals("BTC", t.tabTitles[t.vp_transfer.currentItem])
        return t.fragments[t.vp_transfer.currentItem] as OTCTransferFragment
    }

    @Test
    fun exchangeToOtcAndBack() {
        val assets = Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
        val spot = assets.fragments[0] as OTCAssetfragment
        TestSupport.waitFor { spot.listFund.isNotEmpty() }
        btcRow(spot.rv_fund_otc).findViewById<View>(R.id.btn_convert).performClick()
        val p = page(AssetsFixture.next(assets, OTCTransferActivity::class.java))
        TestSupport.waitFor { p.bean != null }
        assertEquals("1BTC", p.fragment_otc_transfer_first_content.text.toString())   // exchange first

        p.fragment_otc_transfer_edittext.setText("0.4")
        p.fragment_otc_transfer_btn.performClick()
        TestSupport.waitFor { p.bean!!.otcNormal?.toDouble() == 0.4 }
        assertEquals(0.6, p.bean!!.exNormal!!.toDouble(), 1e-9)

        p.fragment_otc_transfer_change_account.performClick()                        // OTC -> exchange
        p.fragment_otc_transfer_all_btn.performClick()
        p.fragment_otc_transfer_btn.performClick()
        TestSupport.waitFor { p.bean!!.otcNormal?.toDouble() == 0.0 }
        assertEquals(1.0, p.bean!!.exNormal!!.toDouble(), 1e-9)
    }

    @Test
    fun exchangeToDepositWalletAndItsRecords() {
        val controller = Robolectric.buildActivity(MyAssetActivity::class.java).setup()
        val assets = controller.get()
        val deposit = assets.fragments[2] as OTCAssetfragment
        TestSupport.waitFor { deposit.list4Deposit.isNotEmpty() }
        btcRow(deposit.rv_fund_otc).findViewById<View>(R.id.im_convert_4_bibao_layout).performClick()
        val p = page(AssetsFixture.next(assets, OTCTransferActivity::class.java))
        p.fragment_otc_transfer_edittext.setText("0.25")
        p.fragment_otc_transfer_btn.performClick()
        TestSupport.waitFor { p.exchangeBalance == 0.75 }
        assertEquals("0.25BTC", p.fragment_otc_transfer_second_content.text.toString())

        controller.pause().resume()
        TestSupport.waitFor { deposit.list4Deposit.any { it.coinSymbol == "BTC" && it.depositBalance == 0.25 } }
        btcRow(deposit.rv_fund_otc).findViewById<View>(R.id.im_trade_4_bibao_layout).performClick()
        val records = AssetsFixture.next(assets, DepositActivity::class.java)
        TestSupport.waitFor { records.list.isNotEmpty() }
        assertEquals("0.25", records.list[0].amount)
    }
}
