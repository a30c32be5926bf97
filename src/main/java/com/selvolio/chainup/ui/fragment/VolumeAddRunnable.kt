/*
 * Runs the repeat behind a held quantity plus button: while the fragment's volume long-press flag
 * stays set, it sleeps delayTime, adds unit to the fragment's quantity and hands the result to the
 * handler.
 */
package com.selvolio.chainup.ui.fragment

import com.selvolio.chainup.util.BigDecimalUtils

internal class VolumeAddRunnable constructor(private val listener: VolumeAddTouchListener, private val unit: String) :
    Runnable {
    override fun run() {
        while (listener.fragment.isVolumeLongClick) {
            Thread.sleep(listener.fragment.delayTime)
            // This is checked after the sleep, so a release during the wait adds nothing more.
            if (listener.fragment.isStartVolPlusClick) {
                listener.fragment.inputQuantity = try {
                    BigDecimalUtils.add(listener.fragment.inputQuantity, unit).toPlainString()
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
