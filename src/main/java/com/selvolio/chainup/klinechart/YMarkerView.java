package com.selvolio.chainup.klinechart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.selvolio.chainup.R;

/**
 * Marker on the right axis of the K-line chart: the price at the highlighted bar.
 */
public class YMarkerView extends MarkerView {
    private final TextView markerTv;

    public YMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        markerTv = findViewById(R.id.tv_marker);
    }

    public void setData(String price) {
        markerTv.setText(price);
    }
}
