/*
 * While the quantity-minus button stays held, this subtracts the volume unit from the owner's
 * quantity once per delayTime. It posts each value to the owner's handler with what 3 until
 * release clears the owner's volume flags.
 */
package com.selvolio.chainup.treaty

import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal

 class VolumeSubRepeatRunnable(private val listener: VolumeSubTouchListener,private val unit:String ) : Runnable {

    override fun run() {
        while (listener.owner.isVolumeLongClick) {
            Thread.sleep(listener.owner.delayTime)
            if (listener.owner.isStartVolSubClick){
                try {
                    listener.owner.inputQuantity =
                        if (BigDecimal(listener.owner.inputQuantity)!!.toFloat() > 0)
                            BigDecimalUtils.sub(listener.owner.inputQuantity, unit).toPlainString()
                        else ""
                } catch (numberFormatException: NumberFormatException) {
                    listener.owner.inputQuantity = ""
                }
                //             把新数量交给 handler
                listener.owner.handler.obtainMessage().run {
                    what = 3
                    obj =listener.owner.inputQuantity
                    listener.owner.handler.sendMessage(this)
                }

            }
        }
    }
}
