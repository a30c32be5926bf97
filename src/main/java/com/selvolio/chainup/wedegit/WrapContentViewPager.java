/*
 * Makes a ViewPager as tall as its current page: pages are registered by position, and onMeasure
 * measures the page at current with unbounded height, then fixes the pager to exactly that height.
 * resetHeight switches current and writes the last measured height into the pager's LinearLayout
 * params, which requests a new measure.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WrapContentViewPager extends ViewPager {
    /**
     * Keyed by page position; registering a position again replaces its view.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();// 每个page所对应的view
    /**
     * Starts at 0, so the pager measures 0 tall until the current page is registered.
     */
    private int height = 0;// 保存当前高度
    private int current;// 当前页数

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // A missing key makes get return null, which is skipped and keeps the old height.
        if (mChildrenViews.size() > current) {// 已经缓存了当前view
            View child = mChildrenViews.get(current);
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void resetHeight(int current) {
        this.current = current;
        if (mChildrenViews.size() > current) {// 已经缓存了当前view
            // The cast requires LinearLayout params on the pager; other types throw
            // ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            } else {
                layoutParams.height = height;
            }
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 保存position与对应的View
     */
    public void setObjectForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }
}
