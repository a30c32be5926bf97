package com.selvolio.chainup.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of a market pager: one fragment per tab, titled by the same index (TabLayout.setupWithViewPager reads them).
 */
class MarketPageAdapter(fm: FragmentManager, private val titles: List<String>, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
