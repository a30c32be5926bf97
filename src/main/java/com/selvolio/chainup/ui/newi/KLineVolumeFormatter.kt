/*
 * MPAndroidChart axis formatter for K-line volume. It passes each axis value as a Float string to
 * SymbolInterceptUtils, together with the trading symbol and the "volume" mode.
 */
package com.selvolio.chainup.ui.newi

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.selvolio.chainup.util.SymbolInterceptUtils

class KLineVolumeFormatter(private var symbol: String) : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return SymbolInterceptUtils.interceptData(value.toString(), symbol, "volume")
    }
}
