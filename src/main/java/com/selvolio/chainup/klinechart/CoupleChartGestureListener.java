/*
 * Keeps a second chart's horizontal zoom and scroll equal to a first chart's. It copies two
 * entries of the source's touch matrix at gesture start and end and on every scale, drag and
 * fling. The link runs one way only: moving the destination does not move the source unless
 * another listener couples them back.
 */
package com.selvolio.chainup.klinechart;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Couples two charts: whenever the source chart is scaled or dragged, the destination chart takes the
 * same horizontal zoom and position, so their bars stay one above the other.
 */
public class CoupleChartGestureListener implements OnChartGestureListener {
    private final MyCombinedChart srcChart;
    private final MyCombinedChart dstChart;

    public CoupleChartGestureListener(MyCombinedChart srcChart, MyCombinedChart dstChart) {
        this.srcChart = srcChart;
        this.dstChart = dstChart;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        syncCharts();
    }

    /**
     * Long presses and taps change no viewport, so nothing is copied.
     */
    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        syncCharts();
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        syncCharts();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        syncCharts();
    }

    /** Copies the source's horizontal scale and translation into the destination's touch matrix. */
    public void syncCharts() {
        // An Android Matrix exposes its nine values in a flat array indexed by the Matrix
        // constants.
        float[] srcVals = new float[9];
        srcChart.getViewPortHandler().getMatrixTouch().getValues(srcVals);
        Matrix dstMatrix = dstChart.getViewPortHandler().getMatrixTouch();
        float[] dstVals = new float[9];
        dstMatrix.getValues(dstVals);
        // Only x scale and x translation are copied; the destination keeps its own vertical scale
        // and offset, so each chart fits its own value range.
        dstVals[Matrix.MSCALE_X] = srcVals[Matrix.MSCALE_X];
        dstVals[Matrix.MTRANS_X] = srcVals[Matrix.MTRANS_X];
        dstMatrix.setValues(dstVals);
        // Passing true makes the destination redraw with the new matrix at once.
        dstChart.getViewPortHandler().refresh(dstMatrix, dstChart, true);
    }
}
