/*
 * Drives the price plus button. On press it checks login, picks the step unit, adds it to the
 * fragment's price once and shows the result in the price field and its converted label. It then
 * starts PriceAddRunnable to keep adding while the finger stays down. Release or cancel clears the
 * fragment flags that the runnable's loop and step test read, which stops it.
 */
package com.selvolio.chainup.ui.fragment

import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils

internal class PriceAddTouchListener constructor(val fragment: TransactionFragment) :
    View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Each event, moves included, sets both flags; only up or cancel clears them.
        fragment.isPriceLongClick = true
        fragment.isStartPricePlusClick = true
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

            Log.d(fragment.TAG, "=========unit:====$unit")
            if (TextUtils.isEmpty(unit)) return false
            // As in the volume listener, an unparseable price (such as just ".") becomes empty.
            fragment.inputPrice = try {
                BigDecimalUtils.add(fragment.inputPrice, unit).toPlainString()
            } catch (e: NumberFormatException) {
                ""
            }
            // The first step lands here on the UI thread, so a short tap still moves the price by
            // one unit.
            fragment.view!!.findViewById<EditText>(R.id.et_price)
                .setText(fragment.inputPrice)

            val tvInputPrice = fragment.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb)
            tvInputPrice?.run {
                tvInputPrice.text =
                        RateManager.getCNYByCoinMap(fragment.coinMapBean, fragment.inputPrice)
            }
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(PriceAddRunnable(this, unit)).apply { start() }
            }
        } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // The runnable sees these after its current sleep and exits without a further step.
            fragment.isPriceLongClick = false
            fragment.isStartPricePlusClick = false
        }
        return true
    }
}
