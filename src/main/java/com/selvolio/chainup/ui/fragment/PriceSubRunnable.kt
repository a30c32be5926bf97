/*
 * Runs the repeat behind a held price minus button. Every delayTime, while the price long-press
 * flag stays set, it subtracts unit from the fragment's price if that price is above zero, else
 * clears it, and hands the result to the handler.
 */
package com.selvolio.chainup.ui.fragment

import com.selvolio.chainup.util.BigDecimalUtils
import java.math.BigDecimal

internal class PriceSubRunnable constructor(private val listener: PriceSubTouchListener, private val unit: String) :
    Runnable {
    override fun run() {
        while (listener.fragment.isPriceLongClick) {
            Thread.sleep(listener.fragment.delayTime)
            if (listener.fragment.isStartPriceSubClick) {
                try {
                    listener.fragment.inputPrice =
                            if (BigDecimal(listener.fragment.inputPrice).toFloat() > 0) {
                                BigDecimalUtils.sub(listener.fragment.inputPrice, unit).toPlainString()
                            } else {
                                ""
                            }
                } catch (e: NumberFormatException) {
                    // An empty price fails to parse on every later step, so it stays empty until
                    // release.
                    listener.fragment.inputPrice = ""
                }

                // message 2 carries the new price to the handler
                val msg = listener.fragment.handler.obtainMessage()
                msg.what = 2
                msg.obj = listener.fragment.inputPrice
                listener.fragment.handler.sendMessage(msg)
            }
        }
    }
}
