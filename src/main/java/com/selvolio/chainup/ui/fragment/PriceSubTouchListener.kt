/*
 * Drives the price minus button. On press it checks login and picks the step unit. From a positive
 * price it subtracts one unit, shows the result and starts PriceSubRunnable to keep subtracting
 * while held. For a price at or below zero it clears the price field and its converted label
 * instead. Release or cancel clears the shared flags that end the runnable's loop.
 */
package com.selvolio.chainup.ui.fragment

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

internal class PriceSubTouchListener constructor(val fragment: TransactionFragment) :
    View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // These are set on every event, moves included; only up or cancel clears them.
        fragment.isPriceLongClick = true
        fragment.isStartPriceSubClick = true

        if (event.action == MotionEvent.ACTION_DOWN) {
            if (!LoginManager.checkLogin(fragment, true)) {
                return false
            }
            val unit =
                if (fragment.transactionType == 1 && fragment.priceType == 1) {
                    fragment.volumeUnit
                } else {
                    fragment.moneyUnit
                }

            if (TextUtils.isEmpty(unit)) return false
            // A price that is no number (empty, or just ".") counts as zero, as in the runnable.
            if ((fragment.inputPrice.toBigDecimalOrNull() ?: BigDecimal.ZERO).toFloat() > 0) {
                // The first step runs here on the UI thread, so a short tap still lowers the price
                // by one unit.
                fragment.inputPrice = BigDecimalUtils.sub(fragment.inputPrice, unit).toPlainString()

                fragment.view!!.findViewById<EditText>(R.id.et_price)
                    .setText(fragment.inputPrice)

                val tvInputPrice = fragment.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb)
                tvInputPrice?.run {
                    tvInputPrice.text =
                            RateManager.getCNYByCoinMap(fragment.coinMapBean, fragment.inputPrice)
                }

                // A repeat thread starts only from a positive price; at zero, holding the button
                // does nothing more.
                if (repeatThread?.isAlive != true) {
                    repeatThread = Thread(PriceSubRunnable(this, unit)).apply { start() }
                }
            } else {
                // The inputPrice value itself is left as it was; only the two views are cleared.
                fragment.view!!.findViewById<EditText>(R.id.et_price).setText("")
                val tvInputPrice = fragment.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb)
                tvInputPrice?.run {
                    tvInputPrice.text = ""
                }
            }

        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            fragment.isPriceLongClick = false
            fragment.isStartPriceSubClick = false
        }
        return true
    }
}
