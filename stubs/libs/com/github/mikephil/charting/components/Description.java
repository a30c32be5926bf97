/* Stand-in for MPAndroidChart's Description (chart renderer stand-in): a chart component that keeps what it is given. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
