/*
 * Reserves a strip height pixels high under every row through the item offsets, then paints that
 * strip in the border colour on each draw. The strip is narrowed by inset on both sides and by the
 * list's horizontal padding.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvolio.chainup.R;

/** A full-width 1dp divider below every row. */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int inset;

    public DefaultItemDecoration(Context context) {
        this(context, 1, 0);
    }

    /** A divider heightDp high (at least 1px), inset insetDp on both sides; NarrowItemDecoration uses it. */
    DefaultItemDecoration(Context context, float heightDp, int insetDp) {
        paint.setColor(ContextCompat.getColor(context, R.color.border_color));
        // Rounding can give 0 for a half-dp line on a low-density screen (0.5 × 0.75 + 0.5 is cut
        // to 0), so the height is kept at 1px or more.
        height = Math.max(1, DisplayUtils.dip2px(context, heightDp));
        inset = DisplayUtils.dip2px(context, insetDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn from each child's bottom edge into the space that getItemOffsets left below
            // it.
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight() - inset, top + height, paint);
        }
    }
}
