/* Stand-in for MPAndroidChart's IDataSet (chart renderer stand-in): what chart data needs of each of its data sets. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T e);

    boolean removeEntry(int index);

    float getXMax();

    void setValueTextColor(int color);

    boolean isHighlightEnabled();

    YAxis.AxisDependency getAxisDependency();
}
