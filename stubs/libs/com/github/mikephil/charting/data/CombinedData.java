/*
 * Stand-in for MPAndroidChart's CombinedData (chart renderer stand-in): holds one LineData, one BarData and
 * one CandleData (each setData replaces that kind); its data sets are theirs, in that order.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;
    private CandleData mCandleData;

    public CombinedData() {
        super();
    }

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(CandleData data) {
        mCandleData = data;
        notifyDataChanged();
    }

    public LineData getLineData() {
        return mLineData;
    }

    public BarData getBarData() {
        return mBarData;
    }

    public CandleData getCandleData() {
        return mCandleData;
    }

    /** Collects the data sets of the line, bar and candle data again. */
    @Override
    public void notifyDataChanged() {
        List<IDataSet<? extends Entry>> sets = new ArrayList<>();
        for (ChartData<?> data : new ChartData<?>[]{mLineData, mBarData, mCandleData}) {
            if (data != null) {
                sets.addAll(data.getDataSets());
            }
        }
        mDataSets = sets;
    }
}
