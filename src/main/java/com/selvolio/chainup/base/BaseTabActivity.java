package com.selvolio.chainup.base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs: one fragment per class of getFragmentClasses(), shown one at a time in
 * @id/fl_content, with a bottom bar of tabs (text and icon) in @id/ll_tab. A Toolbar @id/toolbar,
 * when the layout has one, is the action bar. Subclasses override setContentView to use their own
 * layout holding those views. It opens on firstPosition().
 */
public abstract class BaseTabActivity extends BaseActivity {

    public final String TAG = getClass().getSimpleName();

    /** The tab fragments, in tab order. */
    public final List<BaseFragment> fragments = new ArrayList<>();
    /** The fragment shown. */
    public BaseFragment currentFragment;

    private final List<TextView> tabViews = new ArrayList<>();

    public abstract Class<? extends BaseFragment>[] getFragmentClasses();

    /** The tab titles, in tab order. */
    public abstract String[] getTabTitles();

    /** The tab icons (drawable ids), in tab order. */
    public abstract int[] getIcons();

    /** The tab text colour (a colour or colour-state-list id; selected tabs are state_selected). */
    public abstract int getTextColor();

    /** The tab shown first. */
    public abstract int firstPosition();

    /** Whether a tap on that tab switches to it. */
    public abstract boolean isTabCanClick(int position);

    /** Called after the tab at position was switched to. */
    public void onTabSelected(int position) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_tab);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) setSupportActionBar((Toolbar) toolbar);
        initFragments();
        initTabs();
        onTabClick(firstPosition());
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Class<? extends BaseFragment> cls : getFragmentClasses()) {
            String tag = cls.getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (!(fragment instanceof BaseFragment)) {
                try {
                    fragment = cls.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalStateException("cannot create " + tag, e);
                }
                transaction.add(R.id.fl_content, fragment, tag);
            }
            transaction.hide(fragment);
            fragments.add((BaseFragment) fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    private void initTabs() {
        LinearLayout tabBar = findViewById(R.id.ll_tab);
        if (tabBar == null) return;
        String[] titles = getTabTitles();
        int[] icons = getIcons();
        ColorStateList textColor = ContextCompat.getColorStateList(this, getTextColor());
        for (int i = 0; i < fragments.size(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(11);
            if (i < titles.length) tab.setText(titles[i]);
            if (i < icons.length) tab.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            if (textColor != null) tab.setTextColor(textColor);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
    }

    /** Switches to the tab at position (when isTabCanClick allows it). */
    public void onTabClick(int position) {
        if (position < 0 || position >= fragments.size() || !isTabCanClick(position)) return;
        BaseFragment target = fragments.get(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : fragments) {
            if (fragment != target) transaction.hide(fragment);
        }
        transaction.show(target);
        transaction.commitNowAllowingStateLoss();
        currentFragment = target;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        onTabSelected(position);
    }
}
