/*
 * Stand-in for MPAndroidChart's CombinedChart (chart renderer stand-in): a plain View that keeps its
 * CombinedData, axes, legend, description, listeners, highlights, zoom (in the ViewPortHandler's touch
 * matrix) and view settings, and draws nothing beyond a plain view. A touch point maps to the x value at
 * the same share of the view's width across the data's x range. Only the members the app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CombinedChart extends View {
    protected CombinedData mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected OnChartGestureListener mGestureListener;
    protected Highlight[] mIndicesToHighlight;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private float mVisibleXRangeMinimum;
    private float mVisibleXRangeMaximum;
    private float mViewX;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDrawBorders;
    private float mBorderWidth = 1f;
    private int mBorderColor = 0xFF000000;
    private boolean mDragEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private boolean mAutoScaleMinMaxEnabled;
    private boolean mHighlightPerDragEnabled = true;
    private float mMinOffset = 15f;
    private final float[] mExtraOffsets = new float[4];

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CombinedData getData() {
        return mData;
    }

    public void setData(CombinedData data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    /** Drops the data and the highlights. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    /** Sets the highlighted values (null clears them); the listener is not called. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Multiplies the current zoom by the given factors (a factor 0 leaves that direction as it is). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
        matrix.postScale(scaleX == 0f ? 1f : scaleX, scaleY == 0f ? 1f : scaleY, x, y);
        mViewPortHandler.refresh(matrix, this, true);
    }

    /**
     * Highlights h (null clears the highlights) through highlightValues; with callListener the selection
     * listener is told the entry at h's x in h's data set, or that nothing is selected.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : entryFor(h);
        if (e == null) {
            highlightValues(null);
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            highlightValues(new Highlight[]{h});
            if (callListener && mSelectionListener != null) {
                mSelectionListener.onValueSelected(e, h);
            }
        }
    }

    /**
     * The highlight at a touch point: the x value at x's share of the view width across the data's x range,
     * rounded, in the first highlight-enabled data set (line, then bar, then candle data) holding it.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || getWidth() == 0) {
            return null;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getX());
                max = Math.max(max, set.getEntryForIndex(i).getX());
            }
        }
        if (min > max) {
            return null;
        }
        float xValue = Math.round(min + Math.max(0f, Math.min(1f, x / getWidth())) * (max - min));
        ChartData<?>[] all = {mData.getLineData(), mData.getBarData(), mData.getCandleData()};
        for (int dataIndex = 0; dataIndex < all.length; dataIndex++) {
            if (all[dataIndex] == null) {
                continue;
            }
            for (int setIndex = 0; setIndex < all[dataIndex].getDataSetCount(); setIndex++) {
                IDataSet<? extends Entry> set = all[dataIndex].getDataSetByIndex(setIndex);
                Entry e = entryAt(set, xValue);
                if (set.isHighlightEnabled() && e != null) {
                    Highlight h = new Highlight(xValue, e.getY(), x, y, setIndex, set.getAxisDependency());
                    h.setDataIndex(dataIndex);
                    return h;
                }
            }
        }
        return null;
    }

    private Entry entryFor(Highlight h) {
        if (mData == null) {
            return null;
        }
        ChartData<?>[] all = {mData.getLineData(), mData.getBarData(), mData.getCandleData()};
        int dataIndex = h.getDataIndex();
        if (dataIndex < 0 || dataIndex >= all.length || all[dataIndex] == null
                || h.getDataSetIndex() >= all[dataIndex].getDataSetCount()) {
            return null;
        }
        return entryAt(all[dataIndex].getDataSetByIndex(h.getDataSetIndex()), h.getX());
    }

    private static Entry entryAt(IDataSet<? extends Entry> set, float xValue) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == xValue) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
    }

    /** Remembers the x value the view was moved to. */
    public void moveViewToX(float xValue) {
        mViewX = xValue;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragDecelerationEnabled() {
        return mDragDecelerationEnabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public float getMinOffset() {
        return mMinOffset;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    /** No animation in this stand-in. */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }
}
