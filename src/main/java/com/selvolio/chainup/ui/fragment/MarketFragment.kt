/*
 * Builds the market screen with one tab per market name from PublicInfoManager.getSortedMarkets().
 * Each tab holds a MarketDetailFragment created with its name and position. Tabs and pages share
 * the same titles list and order, and the TabLayout is tied to the ViewPager. The search icon
 * opens CoinMapActivity.
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_market.*

class MarketFragment : BaseFragment(){
    val TAG = MarketFragment::class.java.simpleName
    override fun setLayoutId(): Int {
        return R.layout.fragment_market
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG,"===onViewCreated====")
        // Both steps use synthetic view references, so they must run after the view exists.
        initTab()
        initOnClicker()

    }

    private fun initOnClicker() {
        iv_search.setOnClickListener {
            // context!! assumes the fragment is attached when the icon is tapped.
            CoinMapActivity.Companion.enter2(context!!,"search_coin_map")
        }
    }

    private var titles = listOf<String>()
    private val fragments = ArrayList<Fragment>()
    private fun initTab() {
        titles = PublicInfoManager.getSortedMarkets()
        Log.d(TAG, "==titles====" + titles)
        // Fragments are created in title order, so tab position i, page i and fragments[i] all
        // refer to the same market.
        for (i in 0 until titles.size) {
            fragments.add(MarketDetailFragment.newInstance(titles[i], i))
        }
        // Up to five tabs fit in fixed mode. From six tabs on, the bar scrolls.
        if (titles.size > 5) {
            tl_market.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_market.tabMode = TabLayout.MODE_FIXED
        }
        for (i in 0 until titles.size) {
            tl_market.addTab(tl_market.newTab().setText(titles[i]))
        }

        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_market.adapter = adapter
        // This takes effect only when this fragment was given an arguments bundle.
        arguments?.putInt("cur_index", 0)
        vp_market.currentItem = 0
        // The support ViewPager raises limits below 1 to 1, so neighbouring market pages are still
        // created and their sockets opened.
        vp_market.offscreenPageLimit = 0
        tl_market.setupWithViewPager(vp_market)

        vp_market.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                vp_market.currentItem = position
                // Writes the selected position into the page's arguments. MarketDetailFragment
                // reads it back into curIndex in setUserVisibleHint.
                fragments[position]?.arguments?.putInt("cur_index", position)
             }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

}
