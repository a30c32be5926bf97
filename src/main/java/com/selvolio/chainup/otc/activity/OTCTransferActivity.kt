/*
 * Shows a transfer screen with one tab per coin, each tab hosting an OTCTransferFragment. The
 * newIntent overloads pack the symbol, two mode flags and a list of deposit balances into the
 * intent, and onCreate reads them back before initView builds the tabs. In deposit mode (isBibao)
 * coins with depositOpen "1" become tabs and each fragment gets formatted balances from
 * depositList at the same index. Otherwise coins with otcOpen 1 become tabs with empty balances.
 * symbol follows the selected tab and is passed to CashFlowActivity from the header buttons.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.fragment.OTCTransferFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils

import kotlinx.android.synthetic.main.activity_tranfer.*

/**
 * A2C转账
 * 或币宝转账
 */
class OTCTransferActivity : NewBaseActivity() {

    val TAG = OTCTransferActivity::class.java.simpleName

    lateinit var context: Context
    // Kept parallel to tabTitles: index i in both lists refers to the same coin, and the adapter
    // pairs them by that order.
    var fragments = ArrayList<Fragment>(5)
    var tabTitles = ArrayList<String>()
    var symbol: String = ""
    // In deposit mode this list is read by tab position, so its order must match the order of
    // deposit-enabled coins.
    var depositList = arrayListOf<DepositAssetBean.DepositCoinMap>()
    var totalBalance: String = ""
    var exchangeNormal: String = ""

    var curPosition = 0
    var isOTC = true

    // Set true only by the second newIntent overload, and it decides which coins become tabs.
    var isBibao = false

    companion object {

        /**
         * OTC entry point: it still puts an empty "totalBalance" list so onCreate's read of that
         * extra finds a value.
         */
        fun newIntent(context: Context, symbol: String, isOTC: Boolean) {
            val intent = Intent(context, OTCTransferActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("totalBalance", arrayListOf())
            bundle.putString("otc_transfer_otc", symbol)
            bundle.putBoolean("otc_transfer_is_otc", isOTC)
            bundle.putBoolean("otc_transfer_is_bibao", false)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Deposit entry point: isOTC is forced false and isBibao true, and bean supplies per-tab
         * balances.
         */
        fun newIntent(
            context: Context, symbol: String, bean: ArrayList<DepositAssetBean.DepositCoinMap>
        ) {
            val intent = Intent(context, OTCTransferActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("totalBalance", bean)
            bundle.putString("otc_transfer_otc", symbol)
            bundle.putBoolean("otc_transfer_is_otc", false)
            bundle.putBoolean("otc_transfer_is_bibao", true)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tranfer)
        if (intent != null) {
            symbol = intent.getStringExtra("otc_transfer_otc")
            // In deposit mode this list needs at least as many entries as there are tabs, because
            // initView indexes it by tab position.
            depositList = intent.getParcelableArrayListExtra("totalBalance")
            isOTC = intent.getBooleanExtra("otc_transfer_is_otc", true)
            isBibao = intent.getBooleanExtra("otc_transfer_is_bibao", false)
        }
        context = this

        initView()
        setOnclick()
    }

    fun setOnclick() {
        ib_back.setOnClickListener {
            finish()
        }
        // Both header controls open the same history screen; the mode picks the type key, and
        // symbol is the coin currently selected.
        iv_right2nd.setOnClickListener {
            if (isBibao) {
                CashFlowActivity.newIntent(this, "deposit_transfer", symbol)
            } else {
                CashFlowActivity.newIntent(this, "otc_transfer", symbol)
            }
        }
        tv_righttext.setOnClickListener {
            if (isBibao) {
                CashFlowActivity.newIntent(this, "deposit_transfer", symbol)
            } else {
                CashFlowActivity.newIntent(this, "otc_transfer", symbol)
            }
        }
    }

    private fun initView() {
        val coinList = ArrayList(PublicInfoManager.coinList.values)
        coinList.run {
            if (size > 1) {
                // Tabs follow ascending sort values; for example coins with sort 3, 1, 2 appear as
                // 1, 2, 3.
                sortWith(compareBy<CoinBean> { it.sort })
            }
            for (i in 0 until size) {
                if (isBibao) {
                    if (get(i).depositOpen == "1") {
                        tabTitles.add(get(i).name)
                    }
                } else {
                    if (get(i).otcOpen == 1) {
                        tabTitles.add(get(i).name)
                    }
                }
            }
            for (i in 0 until tabTitles.size) {
                if (isBibao) {
                    fragments.add(
                        OTCTransferFragment.newInstance(
                            tabTitles[i],
                            i,
                            isOTC,
                            isBibao,
                            BigDecimalUtils.showSNormal(depositList[i].totalBalance),
                            BigDecimalUtils.showSNormal(depositList[i].exchangeNormal)))
                } else {
                    fragments.add(
                        OTCTransferFragment.newInstance(
                            tabTitles[i],
                            i,
                            isOTC,
                            isBibao,
                            "",
                            ""))
                }
            }
        }

        // TabLayout与fragment链接
        tl_symbols.tabMode = TabLayout.MODE_FIXED
        tl_symbols.tabGravity = TabLayout.GRAVITY_FILL // tab的填充类型
        val adapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        vp_transfer.adapter = adapter
        vp_transfer.currentItem = 0
        vp_transfer.offscreenPageLimit = 0
        tl_symbols.setupWithViewPager(vp_transfer)

        // Opens on the tab whose title equals the launch symbol; with no match the first tab stays
        // selected, and with duplicate titles the last match wins.
        for (i in 0 until tabTitles.size) {
            if (symbol == tabTitles[i]) {
                vp_transfer.currentItem = i
            }
        }

        // Added after the initial selection, so symbol keeps its launch value until the user
        // changes page.
        vp_transfer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                curPosition = position
                // A position past the end of the titles clears symbol to an empty string.
                symbol = if (tabTitles == null || curPosition >= tabTitles.size) "" else tabTitles[curPosition]
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }
}
