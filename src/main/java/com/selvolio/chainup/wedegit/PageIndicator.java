/*
 * Draws one dot per adapter page, centred across its width, and redraws whenever the attached
 * pager selects a page. Nothing is drawn before setViewPager or while the pager has no adapter.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is drawn in the accent colour.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // Redraws at once, so the dots appear without waiting for a page change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        int count = viewPager.getAdapter().getCount();
        // The radius is a quarter of the height, and the dots sit two diameters apart. For
        // example, a height of 16px gives a radius of 4 and a step of 16, so three dots centre at
        // mid-width −16, 0 and +16.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? 0xFF1E88E5 : 0xFFBDBDBD);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
