/*
 * Hosts a tabbed list of OTC orders with one OTCOrderFragment per tab, each given its title, its
 * index and a status filter string. initView builds the titles, then the fragments in the same
 * order. It hands both to a MarketPageAdapter on the ViewPager and links the TabLayout to it. Page
 * selection is tracked in curPosition.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager

import com.selvolio.chainup.R
import com.selvolio.chainup.otc.fragment.OTCOrderFragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

class OTCOrdersActivity : NewBaseActivity() {
    /**
     * Holds six pages once initView runs. The index of each entry must match its title in
     * tabTitles.
     */
    var fragments: ArrayList<Fragment> = ArrayList(3)
    var tabTitles: ArrayList<String> = ArrayList()
    /**
     * Updated by onPageSelected; it starts at 0 to match the pager's first page.
     */
    var curPosition: Int = 0
    lateinit var context: Context

    companion object {
        fun enter2(context: Context) {
            var intent = Intent(context, OTCOrdersActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcorders)
        context = this
        initView()
    }

    private fun initView() {
        // The order of these titles fixes the tab order, and the fragments below are indexed
        // against it.
        tabTitles.add(getString(R.string.all))
        tabTitles.add(getString(R.string.otc_order_nopay))
        tabTitles.add(getString(R.string.otc_order_hadpay))
        tabTitles.add(getString(R.string.otc_order_ss))
        tabTitles.add(getString(R.string.otc_order_cancel_1))
        tabTitles.add(getString(R.string.otc_order_finish))

        // The third argument is a comma-separated status list. The first tab passes an empty
        // string, and two tabs combine two codes each, as in "4,9".
        fragments.add(OTCOrderFragment.newInstance(tabTitles[0], 0, ""))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[1], 1, "1"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[2], 2, "2"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[3], 3, "5"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[4], 4, "4,9"))
        fragments.add(OTCOrderFragment.newInstance(tabTitles[5], 5, "3,8"))
        // Scrollable mode lets all six tabs keep their width instead of being squeezed into the
        // screen.
        findViewById<TabLayout>(R.id.tl_types)!!.setTabMode(TabLayout.MODE_SCROLLABLE)
        findViewById<TabLayout>(R.id.tl_types)!!.setTabGravity(TabLayout.GRAVITY_FILL)

        val adapter = MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        findViewById<ViewPager>(R.id.vp_orders)!!.adapter = adapter
        findViewById<ViewPager>(R.id.vp_orders)!!.currentItem = 0
        // With six pages, a limit of 6 keeps every other page alive, so switching tabs does not
        // rebuild fragments.
        findViewById<ViewPager>(R.id.vp_orders)!!.offscreenPageLimit = 6
        // Called after the adapter is set, because the TabLayout builds its tabs from the pager's
        // adapter.
        findViewById<TabLayout>(R.id.tl_types)!!.setupWithViewPager(
            findViewById<ViewPager>(
                R.id.vp_orders
            )
        )
        findViewById<ViewPager>(R.id.vp_orders)!!.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    curPosition = position

                }

            })
    }
}
