/*
 * Feeds a ViewPager with ready-made fragments and gives each position the title at the same index,
 * for a TabLayout.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of a ViewPager: the fragments, titled (for a TabLayout) in the same order. */
public class MarketPageAdapter extends FragmentPagerAdapter {

    private final List<String> titles;
    private final List<? extends Fragment> fragments;

    public MarketPageAdapter(FragmentManager fm, List<String> titles, List<? extends Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments alone, so a titles list longer than the
        // fragments list never adds pages.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A shorter titles list gives an empty title instead of an IndexOutOfBoundsException. For
        // example, with 3 fragments and 2 titles, page 2 is untitled.
        return position < titles.size() ? titles.get(position) : "";
    }
}
