/*
 * Shows a tabbed picker of market groups, with one CoinMapFragment page per market title, each
 * built with the symbol passed in the intent. onCreate reads "curSymbol", then initTab builds the
 * titles, the fragments, the tabs and the pager adapter in one shared order. Titles and fragments
 * must stay index-aligned, because the page listener looks up a fragment by its page position.
 */
package com.selvolio.chainup.ui.newi.main1

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.fragment.CoinMapFragment
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_select_coin_map.*

class SelectCoinMapActivity : NewBaseActivity() {

    val TAG = SelectCoinMapActivity::class.java.simpleName
    lateinit var curSymbol: String
    val fragments: ArrayList<Fragment> = ArrayList()
    var titles = ArrayList<String>()

    companion object {
        val CODE_CHOOSE_SYMBOL = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coin_map)
        // Without a "curSymbol" extra, the method returns before initTab, so no tabs or pages are
        // built and curSymbol stays uninitialized.
        curSymbol = intent.getStringExtra("curSymbol")?: return
        Log.d(TAG, "=======当前选中的币种：====$curSymbol" + "size:" + LikesManager.likes.size)
        initTab()
    }

    //初始化tab布局
    private fun initTab() {
        Log.d(TAG, "==marketName====" + SymbolManager.getInstance().marketNames)
        titles = PublicInfoManager.getSortedMarkets()
        //判断是否包含自选
        if (!titles.contains(getString(R.string.title_favorite))) {
            titles.add(0, getString(R.string.title_favorite))
        }
        Log.d(TAG, "==titles====" + titles)
        titles.forEachIndexed { index, _ ->
            fragments.add(CoinMapFragment.newInstance(titles[index],curSymbol))
        }

        // With six titles the tabs scroll; with five or fewer they share the width equally.
        if (titles.size > 5) {
            tl_market.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_market.tabMode = TabLayout.MODE_FIXED
        }
        for (j in titles.indices) {
            tl_market.addTab(tl_market.newTab().setText(titles[j]))
        }
        val pagerAdapter = MarketPageAdapter(supportFragmentManager, titles, fragments)
        vp_market.adapter = pagerAdapter

        // With no likes, the pager opens on page 1, the first entry after favorites, instead of on
        // favorites.
        if (LikesManager.likes.isEmpty()){
            vp_market.currentItem = 1
        }else{
            vp_market.currentItem = 0
        }

        vp_market.offscreenPageLimit = 0
        tl_market.setupWithViewPager(vp_market)
        vp_market.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(postion: Int) {
                vp_market.currentItem = postion
                // Records the selected position in that fragment's arguments under "cur_index".
                // Nothing is stored when the fragment has no arguments bundle.
                fragments[postion].arguments?.putInt("cur_index", postion)
            }
        })
    }
}
