/*
 * Runs the repeat behind a held quantity minus button. Every delayTime, while the volume
 * long-press flag stays set, it lowers the fragment's quantity by unit if it is above zero, else
 * clears it, and hands the result to the handler.
 */
package com.selvolio.chainup.ui.fragment

import com.selvolio.chainup.util.BigDecimalUtils
import java.math.BigDecimal

internal class VolumeSubRunnable constructor(private val listener: VolumeSubTouchListener, private val unit: String) :
    Runnable {
    override fun run() {
        while (listener.fragment.isVolumeLongClick) {
            Thread.sleep(listener.fragment.delayTime)
            if (listener.fragment.isStartVolSubClick) {
                listener.fragment.inputQuantity = try {
                    // Example with unit 1: 2 becomes 1, then 0, and the step after that clears the
                    // quantity.
                    if (BigDecimal(listener.fragment.inputQuantity).toFloat() > 0) {
                        BigDecimalUtils.sub(listener.fragment.inputQuantity, unit).toPlainString()
                    } else {
                        ""
                    }
                } catch (e: NumberFormatException) {
                    ""
                }
                // message 3 carries the new quantity to the handler
                val msg = listener.fragment.handler.obtainMessage()
                msg.what = 3
                msg.obj = listener.fragment.inputQuantity
                listener.fragment.handler.sendMessage(msg)
            }
        }
    }
}
