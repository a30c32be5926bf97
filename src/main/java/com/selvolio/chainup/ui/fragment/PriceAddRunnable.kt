/*
 * Runs the repeat behind a held price plus button: while the fragment's price long-press flag
 * stays set, it sleeps delayTime, adds unit to the fragment's price and hands the new text to the
 * fragment's handler, since this background thread must not touch views itself.
 */
package com.selvolio.chainup.ui.fragment

import com.selvolio.chainup.util.BigDecimalUtils

internal class PriceAddRunnable constructor(private val listener: PriceAddTouchListener, private val unit: String) :
    Runnable {
    override fun run() {
        while (listener.fragment.isPriceLongClick) {
            Thread.sleep(listener.fragment.delayTime)
            // This is read after the sleep, so a release during the wait ends the loop without a
            // further step.
            if (listener.fragment.isStartPricePlusClick) {
                try {
                    listener.fragment.inputPrice =
                            BigDecimalUtils.add(listener.fragment.inputPrice, unit).toPlainString()
                } catch (e: NumberFormatException) {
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
