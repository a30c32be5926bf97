/* Stand-in for MPAndroidChart's CandleDataSet (chart renderer stand-in): keeps its candles and candle colours / styles. */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {
    private float mShadowWidth = 3f;
    private int mDecreasingColor;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private int mIncreasingColor;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private int mNeutralColor;
    private boolean mShadowColorSameAsCandle;
    private float mHighlightLineWidth = 0.5f;
    private float mBarSpace = 0.1f;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    public float getShadowWidth() {
        return mShadowWidth;
    }

    public void setShadowWidth(float width) {
        mShadowWidth = width;
    }

    public int getDecreasingColor() {
        return mDecreasingColor;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public Paint.Style getDecreasingPaintStyle() {
        return mDecreasingPaintStyle;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    public int getIncreasingColor() {
        return mIncreasingColor;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public Paint.Style getIncreasingPaintStyle() {
        return mIncreasingPaintStyle;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public int getNeutralColor() {
        return mNeutralColor;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public boolean getShadowColorSameAsCandle() {
        return mShadowColorSameAsCandle;
    }

    public void setShadowColorSameAsCandle(boolean same) {
        mShadowColorSameAsCandle = same;
    }

    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public float getBarSpace() {
        return mBarSpace;
    }

    public void setBarSpace(float space) {
        mBarSpace = space;
    }
}
