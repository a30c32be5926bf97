package com.selvolio.chainup.ui.newi

import com.github.mikephil.charting.highlight.Highlight

/**
 * Told by KLineView when a bar is selected on its charts: x position, bar index and the highlight.
 */
interface KLineOnClickListener {
    fun refreshKLineDate(x: Int, index: Int, h: Highlight)
}
