/*
 * Shows one OTCRechargeFragment page per OTC market name returned by
 * PublicInfoManager.getOTCMarkets(), in a ViewPager tied to a fixed-width tab strip. It opens on
 * the page whose title equals the coinName extra. newIntent starts the activity with that extra,
 * and onCreate reads it before initView builds the pages so the first selection can use it.
 * curPosition follows the selected page through the page-change listener.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.fragment.OTCRechargeFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_otcrecharge.*

class OTCRechargeActivity : NewBaseActivity() {


    lateinit var context: Context
    // Filled in initView in the same order as tabTitles, so index i of both lists refers to the
    // same market; the 5 is only the starting capacity.
    var fragments = ArrayList<Fragment>(5)
    var tabTitles = ArrayList<String>()
    var curPosition = 0
    // Coin name passed in under COINNAME; if it matches no tab title, page 0 stays selected.
    var coinName = ""
    var selectedCoin = ""
    companion object {
        val COINNAME = "coinName"

        fun newIntent(context: Context, coinName: String){
            val intent = Intent(context, OTCRechargeActivity::class.java)
            intent.putExtra(COINNAME,coinName)
            context.startActivity(intent)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcrecharge)

        if (intent != null) {
            coinName = intent.getStringExtra(COINNAME)
        }

        context = this

        initView()
    }


    private fun initView() {

        tabTitles = PublicInfoManager.getOTCMarkets()
        val size = tabTitles.size
        for (i in 0 until size) {
            // Each page fragment receives its market title and its index i.
            fragments.add(OTCRechargeFragment.newInstance(tabTitles[i], i))
        }

        tl_symbols.tabMode = TabLayout.MODE_FIXED
        tl_symbols.tabGravity = TabLayout.GRAVITY_FILL

        val adapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        vp_recharge.adapter = adapter
        vp_recharge.currentItem = 0
        vp_recharge.offscreenPageLimit = 0
        // setupWithViewPager builds the tabs from the adapter's pages, so it must run after the
        // adapter is set.
        tl_symbols.setupWithViewPager(vp_recharge)
        vp_recharge.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                curPosition = position
            }

        })

        // Selects the tab whose title equals coinName; with markets [A, B, C] and coinName B the
        // pager moves to index 1. With repeated titles the last match wins.
        for (i in 0 until tabTitles.size){
            if (coinName == tabTitles[i]){
                vp_recharge.currentItem = i
            }
        }
    }
}
