package com.selvolio.chainup.treaty

import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.TAG
import com.selvolio.chainup.util.BigDecimalUtils

class PriceAddTouchListener(val owner : NewTransactionFragment) : View.OnTouchListener {
    // The last press's repeat thread; a new press while it still runs lets it go on instead of
    // starting a second one beside it.
    private var repeatThread: Thread? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Setting both flags here lets the release branch below stop the repeat loop.
        owner.isPriceLongClick = true
        owner.isStartPricePlusClick = true
//        点击
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            if (!LoginManager.checkLogin(owner, true)) {
                return false
            }


            var unit : String
            // Same unit choice as the decrement listener so both buttons move by one step size.
            unit = if (owner.transactionType == 1 && owner.priceType == 1) {
                owner.volumeUnit
            } else {
                owner.moneyUnit
            }
            Log.d(TAG, "=========unit:====$unit")
            if (TextUtils.isEmpty(unit)) {
                return false
            }
            // Added once on press, e.g. 1.4 plus 0.1 gives 1.5, then the repeat thread takes over;
            // as with the quantity, a price that is no number (such as just ".") becomes empty.
            try {
                owner.inputPrice = BigDecimalUtils.add(owner.inputPrice, unit!!).toPlainString()
            } catch (numberFormatException: NumberFormatException) {
                owner.inputPrice = ""
            }
            owner.view!!.findViewById<EditText>(R.id.et_price).setText(owner.inputPrice)
            owner.view!!.findViewById<TextView>(R.id.tv_limit_price_rmb).text = RateManager.getCNYByCoinMap(owner.coinMapBean, owner.inputPrice)

            //                开启长按扫描线程
            if (repeatThread?.isAlive != true) {
                repeatThread = Thread(PriceAddRepeatRunnable(this, unit)).apply { start() }
            }
            return true
        }
        if (event!!.action == MotionEvent.ACTION_UP || event!!.action == MotionEvent.ACTION_CANCEL) {
            //                还原初始状态
            owner.isPriceLongClick = false
            owner.isStartPricePlusClick = false

        }
        // Every other event is consumed so this view keeps receiving the gesture.
        return true
    }
}
