package com.selvolio.chainup.klinechart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.selvolio.chainup.R;

/**
 * Marker on the x axis of the K-line chart: the date of the highlighted bar.
 */
public class XMarkerView extends MarkerView {
    private final TextView markerTv;

    public XMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markerTv = findViewById(R.id.tv_marker);
    }

    public void setData(String date) {
        markerTv.setText(date);
    }
}
