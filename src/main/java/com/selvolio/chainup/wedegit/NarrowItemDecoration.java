package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvolio.chainup.R;

/** A thin (0.5dp) divider below every row, inset 16dp on both sides. */
public class NarrowItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int inset;

    public NarrowItemDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.border_color));
        height = Math.max(1, DisplayUtils.dip2px(context, 0.5f));
        inset = DisplayUtils.dip2px(context, 16);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + inset, top, parent.getWidth() - parent.getPaddingRight() - inset, top + height, paint);
        }
    }
}
