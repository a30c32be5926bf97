/*
 * Handles touches on the price-minus button. On press it checks login, picks the step unit,
 * subtracts it once, and updates the price field and the RateManager label. It then starts a
 * PriceSubRepeatRunnable that keeps subtracting while the button is held. Any touch first sets the
 * owner's two flags that the runnable polls, and release or cancel clears them, which ends the
 * runnable's loop.
 */
package com.selvolio.chainup.treaty

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils

import java.math.BigDecimal

class PriceSubTouchListener(val owner : NewTransactionFragment) : View.OnTouchListener {

    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        owner.isPriceLongClick = true
        owner.isStartPriceSubClick = true
//        点击


        if (event!!.action == MotionEvent.ACTION_DOWN) {

            if (!LoginManager.checkLogin(owner, true)) {
                return false
            }
            var unit = ""
            // The volume unit serves as the price step only when transactionType and priceType are
            // both 1; otherwise the money unit is used. An empty unit ends the press unchanged.
            unit = if (owner.transactionType == 1 && owner.priceType == 1) {
                owner.volumeUnit
            } else {
                owner.moneyUnit
            }
            if (TextUtils.isEmpty(unit)) {
                return false
            }
            //                首先减一次
            // A price that is no number (empty, or just ".") counts as zero, as in the runnable.
            if ((owner.inputPrice.toBigDecimalOrNull() ?: BigDecimal.ZERO).toFloat() > 0) {
                owner.inputPrice = BigDecimalUtils.sub(owner.inputPrice, unit).toPlainString()
                owner.view!!.findViewById<EditText>(R.id.et_price).setText(owner.inputPrice)
                owner.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb).text = RateManager.getCNYByCoinMap(owner.coinMapBean, owner.inputPrice)
            } else {
                // At zero or below nothing is subtracted, both fields are cleared and no repeat
                // thread starts, so holding the button does nothing further.
                owner.view!!.findViewById<EditText>(R.id.et_price).setText("")
                owner.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb).text =""
                return true
            }

            //                开启长按扫描线程
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(PriceSubRepeatRunnable(this,unit)).apply { start() }
            }
            return true
        }
        if (event!!.action == MotionEvent.ACTION_UP || event!!.action == MotionEvent.ACTION_CANCEL) {
//                还原初始状态
            owner.isPriceLongClick = false
            owner.isStartPriceSubClick = false
        }
        return true
    }



}
