package com.selvolio.chainup.klinechart;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.highlight.Highlight;

/**
 * Touch handler of the K-line chart: a long press highlights the bar under the finger (which shows its
 * info panel through the chart's value-selected listener) and the highlight follows the finger, with
 * dragging off, until the finger is lifted, which clears it. Other touches go on to the chart.
 */
public class ChartInfoViewHandler implements View.OnTouchListener {
    private final MyCombinedChart mChart;
    private final GestureDetector mDetector;
    private boolean mIsLongPress = false;

    public ChartInfoViewHandler(MyCombinedChart chart) {
        mChart = chart;
        mDetector = new GestureDetector(chart.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                mIsLongPress = true;
                mChart.setDragEnabled(false);
                highlight(e);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mDetector.onTouchEvent(event);
        int action = event.getAction();
        if (mIsLongPress && action == MotionEvent.ACTION_MOVE) {
            highlight(event);
        }
        if (mIsLongPress && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mIsLongPress = false;
            mChart.setDragEnabled(true);
            mChart.highlightValue(null, true);
        }
        return mIsLongPress;
    }

    private void highlight(MotionEvent e) {
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        if (h != null) {
            mChart.highlightValue(h, true);
        }
    }
}
