/*
 * A dark, semi-transparent vertical box of six small white text lines, each a label from resources
 * followed by one value of the bar passed to setData.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

/**
 * The box over the K-line chart that shows the touched bar: time, open, close, high, low and
 * volume, one per line.
 */
public class KLineChartInfoView extends LinearLayout {

    /**
     * lines, labels and the values array in setData are matched by index, so the order here is the
     * order of the rows.
     */
    private final TextView[] lines = new TextView[6];
    private final int[] labels = {R.string.kline_info_time, R.string.kline_info_open, R.string.kline_info_close,
            R.string.kline_info_high, R.string.kline_info_low, R.string.vol};
    private android.view.View chart;

    public KLineChartInfoView(Context context) {
        this(context, null);
    }

    public KLineChartInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = DisplayUtils.dip2px(context, 6);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(Color.parseColor("#CC1F2A44"));
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new TextView(context);
            lines[i].setTextColor(Color.WHITE);
            lines[i].setTextSize(10);
            addView(lines[i]);
        }
    }

    /** The chart this box belongs to. */
    public void setChart(android.view.View chart) {
        this.chart = chart;
    }

    public void setData(String open, String close, String high, String low, String vol, String date) {
        // Reordered to match labels: setData takes open first and date last, but the rows show the
        // date first, then open, close, high, low and volume.
        String[] values = {date, open, close, high, low, vol};
        for (int i = 0; i < lines.length; i++) {
            // Labels are read from resources on every call, so they follow the current locale.
            lines[i].setText(getContext().getString(labels[i]) + " " + values[i]);
        }
    }
}
