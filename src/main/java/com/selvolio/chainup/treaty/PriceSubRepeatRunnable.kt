/*
 * While the price-minus button stays held, this subtracts the step unit from the owner's price
 * once per delayTime. It posts each result to the owner's handler with what 2 and stops once
 * release clears the owner's flags.
 */
package com.selvolio.chainup.treaty

import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal

 class PriceSubRepeatRunnable(private val listener: PriceSubTouchListener,private val unit:String ) : Runnable {

    override fun run() {
        while (listener.owner.isPriceLongClick) {
            Thread.sleep(listener.owner.delayTime)
            if (listener.owner.isStartPriceSubClick){
                try {
                    // Subtraction runs only while the parsed price is above zero. Zero, negatives
                    // and text BigDecimal cannot parse, such as "" or ".", all become empty.
                    listener.owner.inputPrice =
                        if (BigDecimal(listener.owner.inputPrice)!!.toFloat() > 0){ BigDecimalUtils.sub(listener.owner.inputPrice, unit).toPlainString()}
                        else ""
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
