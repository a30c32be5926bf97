/* Stand-in for MPAndroidChart's CandleData (chart renderer stand-in): the candle data sets of a chart. */
package com.github.mikephil.charting.data;

public class CandleData extends ChartData<CandleDataSet> {

    public CandleData() {
        super();
    }
}
