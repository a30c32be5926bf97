package com.selvolio.chainup.klinechart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.meldebex.news.util.DateUtils;
import com.selvolio.chainup.klinechart.bean.KLineBean;
import com.selvolio.chainup.klinechart.bean.KLineDataPares;

/**
 * A CombinedChart of the K-line screen that keeps the markers of its highlighted bar: the bar's date on
 * the x marker and its close price on the y marker, taken from the K-line data it was given.
 */
public class MyCombinedChart extends CombinedChart {
    private XMarkerView xMarker;
    private YMarkerView yMarker;
    private KLineDataPares kLineData;

    public MyCombinedChart(Context context) {
        super(context);
    }

    public MyCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMarkers(XMarkerView xMarker, YMarkerView yMarker, KLineDataPares kLineData) {
        this.xMarker = xMarker;
        this.yMarker = yMarker;
        this.kLineData = kLineData;
    }

    @Override
    public void highlightValues(Highlight[] highs) {
        super.highlightValues(highs);
        if (highs == null || highs.length == 0 || kLineData == null) {
            return;
        }
        int index = (int) highs[0].getX();
        if (index < 0 || index >= kLineData.getkLineDatas().size()) {
            return;
        }
        KLineBean bar = kLineData.getkLineDatas().get(index);
        if (xMarker != null) {
            xMarker.setData(DateUtils.INSTANCE.longToString("yyyy-MM-dd HH:mm", bar.date));
        }
        if (yMarker != null) {
            yMarker.setData(String.valueOf(bar.close));
        }
    }
}
