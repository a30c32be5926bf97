/*
 * Hosts six OTCOrderFragment pages in a ViewPager with scrollable tabs, one page per order status
 * filter. The pages and titles are built in onActivityCreated, once the layout exists, and handed
 * to MarketPageAdapter on the child fragment manager. A page listener records which page is
 * selected.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import kotlinx.android.synthetic.main.fragment_otcorders.*

class OTCOrdersFragment : Fragment() {
    // Starts with room for three but grows to hold the six pages added in initView.
    var fragments = ArrayList<Fragment>(3)
    var tabTitles = ArrayList<String>()
    private var param1: String? = null
    private var param2: String? = null
    // Updated only by onPageSelected below, so it holds the last page the user moved to.
    var curPosition: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otcorders, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        toolbar.setShowBackIcon(false)
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length. A recreated view starts both again rather than adding six more of each.
        tabTitles.clear()
        fragments.clear()
        tabTitles.add(getString(R.string.otc_order_all))
        tabTitles.add(getString(R.string.otc_order_hadpay))
        tabTitles.add(getString(R.string.otc_order_nopay))
        tabTitles.add(getString(R.string.otc_order_cancel_1))
        tabTitles.add(getString(R.string.otc_order_finish))
        tabTitles.add(getString(R.string.otc_order_ss))
        fragments.apply {
            // The second argument is the page index and the third is the status filter that page
            // sends; for example the cancel page at index 3 asks for status "4" and the finish
            // page at index 4 asks for "3".
            add(OTCOrderFragment.newInstance(tabTitles[0], 0, ""))
            add(OTCOrderFragment.newInstance(tabTitles[1], 1, "2"))
            add(OTCOrderFragment.newInstance(tabTitles[2], 2, "1"))
            add(OTCOrderFragment.newInstance(tabTitles[3], 3, "4"))
            add(OTCOrderFragment.newInstance(tabTitles[4], 4, "3"))
            add(OTCOrderFragment.newInstance(tabTitles[5], 5, "5"))
        }

        tl_types.apply {
            tabMode = TabLayout.MODE_SCROLLABLE
            tabGravity = TabLayout.GRAVITY_FILL
        }

        // The adapter gets a copy of the titles but the fragments list itself.
        val marketPageAdapter = MarketPageAdapter(childFragmentManager, tabTitles.toMutableList(), fragments)
        vp_orders.apply {
            adapter = marketPageAdapter
            currentItem = 0
            // A limit of 6 covers the at most five pages on either side of any page, so ViewPager
            // never releases a page while swiping.
            offscreenPageLimit = 6
        }
        // Tabs are filled from the pager's adapter, so the adapter has to be attached first.
        tl_types.setupWithViewPager(vp_orders)

        vp_orders.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Fires when a different page becomes current, but not for the currentItem of 0 set
            // above, since this listener is added afterwards.
            override fun onPageSelected(position: Int) {
                curPosition = position
            }

        })
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCOrdersFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                OTCOrdersFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
