package com.selvolio.chainup.assets

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import com.selvolio.chainup.stubserver.ExchangeServer
import kotlinx.android.synthetic.main.fragment_my_asset.*
import kotlinx.android.synthetic.main.item_otc_my_asset_heat.view.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyAssetsTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        server.credit(PHONE, "exchange", "BTC", "2")
        server.credit(PHONE, "otc", "BTC", "1")
        server.credit(PHONE, "deposit", "BTC", "3")
    }

    @After
    fun tearDown() = server.stop()

    private fun coins(rv: RecyclerView): List<String> = (0 until AssetsFixture.layout(rv).childCount)
        .mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.tv_coin_name)?.text?.toString() }

    private fun balanceOf(rv: RecyclerView, coin: String): Double = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_coin_name).text.toString() == coin }
        .findViewById<TextView>(R.id.tv_normal_balance).text.toString().toDouble()

    @Test
    fun myAssetsShowsTheExchangeOtcAndDepositAccounts() {
        TestSupport.waitFor { PublicInfoManager.isOTCOpen() && PublicInfoManager.isDepositOpen() }   // this server's public info
        val a = Robolectric.buildActivity(MyAssetActivity::class.java).setup().get()
        TestSupport.waitFor { a.assetlist!![2].totalBalance != "0" }
        val cards = AssetsFixture.layout(a.findViewById(R.id.activity_my_asset_rv))
        assertEquals(listOf(2.0, 1.0, 3.0), (0 until 3).map { a.assetlist!![it].totalBalance!!.toDouble() })
        assertEquals(2.0, cards.getChildAt(0).activity_my_asset.text.toString().toDouble(), 1e-9)

        val tabs = a.fragments.map { it as OTCAssetfragment }
        TestSupport.waitFor { tabs[0].listFund.isNotEmpty() && tabs[1].list4OTC.isNotEmpty() && tabs[2].list4Deposit.isNotEmpty() }
        assertEquals(2.0, balanceOf(AssetsFixture.layout(tabs[0].rv_fund_otc), "BTC"), 1e-9)
        assertEquals(1.0, balanceOf(AssetsFixture.layout(tabs[1].rv_fund_otc), "BTC"), 1e-9)
        assertEquals(3.0, balanceOf(AssetsFixture.layout(tabs[2].rv_fund_otc), "BTC"), 1e-9)
    }
}
