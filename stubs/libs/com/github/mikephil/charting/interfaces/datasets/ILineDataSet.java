/* Stand-in for MPAndroidChart's ILineDataSet (chart renderer stand-in): the line data sets LineData holds. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
