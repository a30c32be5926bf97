/*
 * Supplies a ViewPager with views built elsewhere. instantiateItem attaches the view and returns
 * it as its page key, isViewFromObject matches that key by identity, and destroyItem detaches it
 * again. No view is ever created here.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages of the home screen's ticker strip: one prepared view per page.
 */
class HomeQuotesAdapter(private val views: MutableList<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The same view instance is re-added each time its page comes back, so a view must not
        // still be attached to another parent when this runs.
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }
}
