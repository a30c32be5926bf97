/* Stand-in for MPAndroidChart's ChartTouchListener (chart renderer stand-in): only its gesture kinds, named in OnChartGestureListener. */
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE
    }
}
