/*
 * While the quantity-plus button stays held, this adds the volume unit to the owner's quantity
 * once per delayTime. It posts each value to the owner's handler with what 3, which keeps it apart
 * from price updates sent with what 2. A quantity that is no number, such as ".", becomes empty.
 */
package com.selvolio.chainup.treaty

import com.selvolio.chainup.util.BigDecimalUtils

 class VolumeAddRepeatRunnable(private val listener: VolumeAddTouchListener,private val unit:String ) : Runnable {

    override fun run() {
        while (listener.owner.isVolumeLongClick) {
            Thread.sleep(listener.owner.delayTime)
            if (listener.owner.isStartVolPlusClick){
                try {
                    listener.owner.inputQuantity =
                        BigDecimalUtils.add(listener.owner.inputQuantity, unit).toPlainString()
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
