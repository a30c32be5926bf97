/*
 * While the price-plus button stays held, this adds the step unit to the owner's price once per
 * delayTime and posts each new value to the owner's handler with what 2. The loop re-reads the
 * owner's flags after every sleep. Releasing the button clears both flags, so the loop stops
 * within one delay without a further step.
 */
package com.selvolio.chainup.treaty

import com.selvolio.chainup.util.BigDecimalUtils

 class PriceAddRepeatRunnable(private val listener: PriceAddTouchListener,private val unit:String ) : Runnable {

    override fun run() {
        while (listener.owner.isPriceLongClick) {
            Thread.sleep(listener.owner.delayTime)
            if (listener.owner.isStartPricePlusClick){
                try {
                    listener.owner.inputPrice =
                        BigDecimalUtils.add(listener.owner.inputPrice, unit).toPlainString()
                } catch (numberFormatException: NumberFormatException) {
                    listener.owner.inputPrice = ""
                }
                //             把新价格交给 handler
                listener.owner.handler.obtainMessage().run {
                    what = 2
                    obj =listener.owner.inputPrice
                    listener.owner.handler.sendMessage(this)
                }

            }
        }
    }
}
